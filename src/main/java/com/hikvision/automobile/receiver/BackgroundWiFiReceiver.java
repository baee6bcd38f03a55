/*
 * Listens for Wi-Fi network-state broadcasts and reacts only to completed connections to networks
 * that NetworkUtils.isDeviceSsid rejects. On such a connection it checks the preferences for a
 * stored "suggestion_model" record and the "auto_upload" flag. If both are present, it starts
 * UploadFeedbackService three seconds later. Disconnects are only logged, and every other
 * broadcast action is ignored.
 */
package com.hikvision.automobile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.hikvision.automobile.model.SuggestionModel;
import com.hikvision.automobile.service.UploadFeedbackService;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.NetworkUtils;
import com.hikvision.automobile.utils.PreferenceUtils;

public class BackgroundWiFiReceiver extends BroadcastReceiver {
    public static final String TAG = BackgroundWiFiReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equalsIgnoreCase(intent.getAction())) {
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // Without the NetworkInfo extra, the connection state cannot be judged, so the
            // broadcast is dropped after logging.
            if (networkInfo == null) {
                Logger.error("feedback", "NetworkInfo == null");
                return;
            }

            if (NetworkInfo.State.DISCONNECTED.equals(networkInfo.getState())) {
                Logger.info("feedback", "onWifiDisconnected");
            } else if (NetworkInfo.State.CONNECTED.equals(networkInfo.getState())) {
                // A connection whose extra info reports the SSID as unknown is skipped before
                // querying WifiManager, since its name cannot be checked.
                if("<unknown ssid>".equalsIgnoreCase(networkInfo.getExtraInfo())){
                    return;
                }

                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                // CONNECTED can arrive before the supplicant has finished, so only COMPLETED goes
                // on to read the SSID.
                if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                    // The platform wraps the SSID in double quotes, for example "\"Home\"", so
                    // they are stripped to give Home before the check.
                    final String ssid = wifiInfo.getSSID().replace("\"", "");
                    Logger.info("feedback", "onWifiConnected " + ssid);
                    if (!NetworkUtils.isDeviceSsid(ssid)) {
                        Logger.info("feedback", "onWifiConnected not device wifi");
                        // 存有反馈记录且开启自动上传时，延迟启动上传服务
                        SuggestionModel recordModel = (SuggestionModel) PreferenceUtils.getObject(context, "suggestion_model");
                        if (recordModel == null)
                            return;

                        // Auto upload defaults to false, so an unset preference never starts the
                        // service.
                        boolean uploadAuto = PreferenceUtils.getBoolean(context, "auto_upload", false);
                        if (!uploadAuto) {
                            return;
                        }

                        Logger.info("feedback", "onWifiConnected start service");
                        // Created inside onReceive, this Handler posts to the receiver's thread;
                        // the 3000 ms delay runs after onReceive has returned.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                Intent in = new Intent(context, UploadFeedbackService.class);
                                context.startService(in);
                            }
                        }, 3000);
                    }
                }
            }
        }
    }
}

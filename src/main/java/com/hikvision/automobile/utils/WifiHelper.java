/*
 * Wraps the system WifiManager for forgetting networks. getInstance lazily builds one instance
 * from the application context, and its constructor fills the static wifiManager that every method
 * shares. forgetCurrentNetwork acts on the connected network only when NetworkUtils.isDeviceSsid
 * accepts its SSID. removeSavedNetwork looks an SSID up among the saved configurations through
 * findConfiguredNetwork. In both, removeNetwork runs before saveConfiguration so that the removal
 * is stored, and every result is logged.
 */
package com.hikvision.automobile.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.hikvision.automobile.MyApplication;

import java.util.List;
import java.util.Locale;

public class WifiHelper {
    private static WifiHelper instance;
    private static WifiManager wifiManager;

    private WifiHelper(Context context) {
        wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
    }

    public static WifiHelper getInstance() {
        if (instance == null) {
            instance = new WifiHelper(MyApplication.getContext());
        }
        return instance;
    }

    public void forgetCurrentNetwork() {
        WifiInfo info = getCurrentConnectionInfo();
        if (info != null) {
            // getSSID wraps the name in double quotes, so they are stripped and the name is
            // uppercased before the check; the quoted Cam_1 becomes CAM_1.
            String ssid = info.getSSID().toUpperCase(Locale.US)
                    .replace("\"", "");
            if (NetworkUtils.isDeviceSsid(ssid)) {
                // The four results are only logged: a failed step does not stop the later ones and
                // gives callers no outcome.
                boolean result1 = wifiManager.removeNetwork(info.getNetworkId());
                boolean result2 = wifiManager.saveConfiguration();
                boolean result3 = wifiManager.disableNetwork(info.getNetworkId());
                boolean result4 = wifiManager.disconnect();
                Logger.info(
                        "wifi",
                        ssid
                                + "\nremove result is "
                                + result1
                                + "\nsave result is "
                                + result2
                                + "\ndisable result is "
                                + result3
                                + "\ndisconnect result is "
                                + result4);
            }
        }

    }

    private WifiInfo getCurrentConnectionInfo() {
        return wifiManager.getConnectionInfo();
    }

    /**
     * Returns true when no saved network matches, so "not found" counts as success. It returns
     * false only if a found entry's remove or save fails. The disable that follows
     * fails once the id is gone, so its result is only logged.
     */
    public boolean removeSavedNetwork(String ssid) {
        boolean result = true;
        WifiConfiguration tempConfig = findConfiguredNetwork(ssid);
        if (tempConfig != null) {
            boolean removeResult = wifiManager.removeNetwork(tempConfig.networkId);
            boolean saveResult = wifiManager.saveConfiguration();
            boolean disableResult = wifiManager
                    .disableNetwork(tempConfig.networkId);
            Logger.debug(
                    "wifi",
                    ssid + " " + tempConfig.networkId
                            + "\nremove result is " + removeResult
                            + "\nsave result is " + saveResult
                            + "\ndisable result is " + disableResult);
            if (!(removeResult && saveResult))
                result = false;
        } else {
            Logger.debug("WifiConnectActivity", "tempConfig == null");
        }

        return result;
    }

    private WifiConfiguration findConfiguredNetwork(String ssid) {
        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
        if (list != null)
            for (WifiConfiguration wifiConfiguration : list) {
                // Saved SSIDs are stored inside double quotes, so the argument is wrapped before
                // an exact, case-sensitive comparison. The first match wins, and a null list from
                // getConfiguredNetworks yields null.
                if (wifiConfiguration.SSID.equals("\"" + ssid + "\"")) {
                    return wifiConfiguration;
                }
            }

        return null;
    }
}

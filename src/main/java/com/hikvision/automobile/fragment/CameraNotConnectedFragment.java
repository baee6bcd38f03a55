/*
 * Shows a not-connected screen with its own layout, fragment_camera_not_connected. It lists three
 * SSIDs and has a connect button. The lookups in initViews fill the fields that initData then
 * reads, so the order matters. A click checks whether the phone is already on a device Wi-Fi that
 * has no stored device info for its SSID. In that case it saves the SSID, shows a timed loading
 * indicator and brings up the HTTP network. Otherwise it forgets the current network and opens
 * Wi-Fi settings.
 */
package com.hikvision.automobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hikvision.automobile.activity.MainActivity;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.callback.ActionListener;
import com.hikvision.automobile.config.AppConfig;
import com.hikvision.automobile.config.AppConfig2;
import com.hikvision.automobile.utils.NetworkUtils;
import com.hikvision.automobile.utils.PreferenceUtils;
import com.hikvision.automobile.utils.WifiHelper;
import com.hikvision.automobileblack.R;

public class CameraNotConnectedFragment extends BaseFragment implements View.OnClickListener ,ActionListener {
  /**
   * The tag is the simple class name, "CameraNotConnectedFragment".
   */
  public static final String TAG_NOT_CONNECTED = CameraNotConnectedFragment.class.getSimpleName();

  private TextView ssidText1;
  private TextView ssidText2;
  private TextView ssidText3;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return super.createView(inflater, container, R.layout.fragment_camera_not_connected);
  }

  @Override public void initViews(View view) {
    view.findViewById(R.id.btn_connect_wifi).setOnClickListener(this);

    ssidText1 = (TextView) view.findViewById(R.id.tv_ssid_1);
    ssidText2 = (TextView) view.findViewById(R.id.tv_ssid_2);
    ssidText3 = (TextView) view.findViewById(R.id.tv_ssid_3);
  }

  @Override public void initData(View view) {
    // Indexes 0, 1 and 2 are read directly, so an array shorter than three throws
    // ArrayIndexOutOfBoundsException.
    ssidText1.setText(AppConfig.CAR_WIFI_SSIDS[0]);
    ssidText2.setText(AppConfig.CAR_WIFI_SSIDS[1]);
    ssidText3.setText(AppConfig.CAR_WIFI_SSIDS[2]);
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_connect_wifi:
        final String ssid = NetworkUtils.getWifiSsid(activity);
        // Both conditions must hold. If the phone is on another network, or device info already
        // exists for this SSID, the else branch runs.
        if (NetworkUtils.isConnectedToDeviceWifi(activity) && !NetworkUtils.hasDeviceInfoForSsid(activity, ssid)) {
          // Saves the current SSID under the key "last_wifi" before the connection attempt starts.
          PreferenceUtils.putString(activity, "last_wifi", ssid);
          // The loading timeout is 15 * 1000 = 15000 ms.
          activity.showLoadingWithTimeout(getString(R.string.connect_to_device), 15 * 1000);
          // This fragment is passed as the listener, so onHttpNetworkReady asks MainActivity to connect to
          // the device.
          NetworkUtils.bringUpHttpNetwork(activity,this);
        } else {
          // Sets the flag first, then drops the current network, then leaves for the settings
          // screen.
          AppConfig2.returningFromWifiSettings = true;
          WifiHelper.getInstance().forgetCurrentNetwork();
          openWifiSettings();
        }
        break;
    }
  }
  /**
   * No action when the internet network is ready.
   */
  @Override
  public void onInternetNetworkReady() {
  }
  /**
   * Casts activity to MainActivity, so any other host activity throws ClassCastException here.
   */
  @Override
  public void onHttpNetworkReady() {
    ((MainActivity)activity).onDisconnectCalverel();
  }
}

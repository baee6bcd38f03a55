/*
 * Shows the screen for when no camera is connected. It lists three Wi-Fi SSIDs from
 * AppConfig.CAR_WIFI_SSIDS and offers one connect button. initViews binds the button and the text
 * views, and initData fills the text views, so initData must run after initViews. A click takes
 * one of two paths: it brings up the HTTP network on the current device Wi-Fi, with this fragment
 * as the ActionListener, or it sends the user to Wi-Fi settings.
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

public class CameraNotConnected2Fragment extends BaseFragment
    implements View.OnClickListener ,ActionListener{
  public static final String TAG = CameraNotConnected2Fragment.class.getSimpleName();

  private TextView ssidText1;
  private TextView ssidText2;
  private TextView ssidText3;


  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return super.createView(inflater, container, R.layout.fragment_camera_not_connected_2);
  }

  @Override public void initViews(View view) {
    view.findViewById(R.id.btn_connect_wifi).setOnClickListener(this);
    ssidText1 = (TextView) view.findViewById(R.id.tv_ssid_1);
    ssidText2 = (TextView) view.findViewById(R.id.tv_ssid_2);
    ssidText3 = (TextView) view.findViewById(R.id.tv_ssid_3);
  }

  @Override public void initData(View view) {
    // This reads indexes 0 to 2, so CAR_WIFI_SSIDS must hold at least three entries or this throws
    // ArrayIndexOutOfBoundsException.
    ssidText1.setText(AppConfig.CAR_WIFI_SSIDS[0]);
    ssidText2.setText(AppConfig.CAR_WIFI_SSIDS[1]);
    ssidText3.setText(AppConfig.CAR_WIFI_SSIDS[2]);
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_connect_wifi:
        final String ssid = NetworkUtils.getWifiSsid(activity);
        // The HTTP path runs only when the phone is on a device Wi-Fi and no device info is stored
        // for its SSID. Every other case goes to the settings branch.
        if (NetworkUtils.isConnectedToDeviceWifi(activity) && !NetworkUtils.hasDeviceInfoForSsid(activity, ssid)) {
          PreferenceUtils.putString(activity, "last_wifi", ssid);
          // The timeout is given in milliseconds: 15 * 1000 = 15000, or fifteen seconds.
          activity.showLoadingWithTimeout(getString(R.string.connect_to_device), 15 * 1000);
          NetworkUtils.bringUpHttpNetwork(activity,this);
        } else {
          // Sets the AppConfig2 flag and forgets the current network before opening Wi-Fi
          // settings.
          AppConfig2.returningFromWifiSettings = true;
          WifiHelper.getInstance().forgetCurrentNetwork();
          openWifiSettings();
        }
        break;
    }
  }

  /**
   * Left empty, because only the HTTP-ready callback acts in this fragment.
   */
  @Override
  public void onInternetNetworkReady() {

  }
  /**
   * Called back through the listener passed to bringUpHttpNetwork. The cast means the host must be
   * a MainActivity, or this throws ClassCastException.
   */
  @Override
  public void onHttpNetworkReady() {
    ((MainActivity)activity).onDisconnectCalverel();
  }
}

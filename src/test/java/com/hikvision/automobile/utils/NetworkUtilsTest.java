package com.hikvision.automobile.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.hikvision.automobile.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    @Test
    public void onlyAJoinedWifiNamedLikeADashCamIsTheDevicesWifi() {
        Context context = RuntimeEnvironment.getApplication();
        String last = AppConfig.CAR_WIFI_SSIDS[AppConfig.CAR_WIFI_SSIDS.length - 1];
        join(context, last.toLowerCase() + "01A2", SupplicantState.COMPLETED);
        assertTrue(NetworkUtils.isConnectedToDeviceWifi(context));
        join(context, "Home-" + AppConfig.CAR_WIFI_SSIDS[0], SupplicantState.COMPLETED);
        assertFalse(NetworkUtils.isConnectedToDeviceWifi(context));
        join(context, AppConfig.CAR_WIFI_SSIDS[0] + "01A2", SupplicantState.ASSOCIATING);
        assertFalse(NetworkUtils.isConnectedToDeviceWifi(context));
    }

    private static void join(Context context, String ssid, SupplicantState state) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setSupplicantState(state);
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }
}

package com.hikvision.automobile.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.hikvision.automobile.Phone;
import com.hikvision.automobile.activity.WifiConnectActivity;
import com.hikvision.automobile.activity.WifiListActivity;
import com.hikvision.automobile.model.DeviceInfoDBModel;
import com.hikvision.automobile.utils.AESUtil;
import com.hikvision.automobile.utils.DbHelper;
import com.hikvision.automobile.utils.PreferenceUtils;
import com.hikvision.automobileblack.R;
import com.hikvision.secretkey.SecretKeyUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;

import java.util.Arrays;

import standin.DashCam;

/** The Wi-Fi list, joining with a password kept encrypted, and the device's AP in device-AP mode. */
public class CameraWifiTest extends CameraTest {
    private static final String HOME = "Home-5G";

    @Test
    public void listOpensTheNetworkAndJoiningKeepsItsPasswordEncrypted() throws Exception {
        Phone.joinWifi(app, "Cafe");
        WifiConnectActivity screen = pickFromList(-1, SSID).get();
        ((EditText) screen.findViewById(R.id.et_wifi_password)).setText("abcd1234");
        click(screen.findViewById(R.id.btn_save));
        await("network added", () -> configured(SSID));

        Phone.joinWifi(app, SSID);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        info.setExtraInfo("\"" + SSID + "\"");
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        await("joined", screen::isFinishing);
        String saved = PreferenceUtils.getString(app, SSID + "_AES");
        assertNotEquals("abcd1234", saved);
        assertEquals("abcd1234", AESUtil.decrypt(SecretKeyUtil.getAESKey(), saved));
    }

    @Test
    public void passwordKeptInPlainIsEncryptedIntoTheDeviceCard() throws Exception {
        PreferenceUtils.putString(app, SSID, "abcd1234");
        connect();
        String saved = PreferenceUtils.getString(app, SSID + "_AES");
        assertEquals("abcd1234", AESUtil.decrypt(SecretKeyUtil.getAESKey(), saved));
        assertNull(PreferenceUtils.getString(app, SSID));
        DeviceInfoDBModel device = DbHelper.getDbManager().selector(DeviceInfoDBModel.class).findFirst();
        assertEquals(saved, device.getPassword());
    }

    @Test
    public void deviceApModeGivesTheDeviceTheNetworkAndSwitchesIt() throws Exception {
        dashCam.setKind(DashCam.Kind.PLAIN);
        connect();
        try {
            WifiConnectActivity screen = pickFromList(1, HOME).get();
            ((EditText) screen.findViewById(R.id.et_wifi_password)).setText("home5678");
            click(screen.findViewById(R.id.btn_save));
            await("switch question", () -> find(screen, HikDialogFragment.class) != null);
            assertEquals(HOME, dashCam.getGroup("sta").get("ssid"));
            assertEquals("home5678", dashCam.getGroup("sta").get("passwd"));
            click(find(screen, HikDialogFragment.class).getView().findViewById(R.id.dialog_confirm));
            await("switched", screen::isFinishing);
            assertEquals("STA", dashCam.getPlainSetting("wifi_mode"));

            // Saved, then left before the device answers: the late question finds no screen.
            ActivityController<WifiConnectActivity> left = pickFromList(1, HOME);
            synchronized (dashCam) {
                click(left.get().findViewById(R.id.btn_save));
                left.pause().stop().destroy();
            }
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            dashCam.setPlainSetting("wifi_mode", "AP");
        }
    }

    /** The scan lists the strongest first; tapping the network opens its password screen. */
    private ActivityController<WifiConnectActivity> pickFromList(int wifiMode, String ssid) {
        shadowOf(wifi()).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Cafe", "02:00:00:00:00:01", "[ESS]", -80, 2412),
                ShadowScanResult.newInstance(ssid, "02:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -40, 2412)));
        WifiListActivity list = Robolectric.buildActivity(WifiListActivity.class,
                new Intent(app, WifiListActivity.class).putExtra(WifiListActivity.EXTRA_WIFI_MODE, wifiMode)).setup().get();
        ListView rows = list.findViewById(R.id.lv_wifi);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals(ssid, rows.getAdapter().getItem(0));
        shadowOf(rows).performItemClick(0);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(3, next.getIntExtra(WifiConnectActivity.EXTRA_CIPHER, 0));
        return Robolectric.buildActivity(WifiConnectActivity.class, next).setup();
    }

    private WifiManager wifi() {
        return (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    }

    private boolean configured(String ssid) {
        for (WifiConfiguration config : wifi().getConfiguredNetworks()) {
            if (("\"" + ssid + "\"").equals(config.SSID)) {
                return true;
            }
        }
        return false;
    }
}

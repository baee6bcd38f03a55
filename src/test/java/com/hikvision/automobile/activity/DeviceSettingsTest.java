package com.hikvision.automobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.hikvision.automobile.Phone;
import com.hikvision.automobile.utils.PreferenceUtils;
import com.hikvision.automobileblack.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.DashCam;

/** Device info, reserved parameters, platform settings, the Wi-Fi AP password and station mode, reset and reboot. */
public class DeviceSettingsTest extends SettingsScreenTest {

    @Test
    public void plainDevice() throws Exception {
        plain();
        Phone.setUp(RuntimeEnvironment.getApplication());
        deviceInfo();

        dashCam.setPlainSetting("resv", "name:Speed,param:60");
        dashCam.setPlainSetting("resv1", "abc");
        SettingActivity screen = settings();
        View resvRow = screen.findViewById(R.id.rl_resv);
        await(() -> resvRow.getVisibility() == View.VISIBLE);
        resvRow.performClick();
        ResvActivity resv = next(screen, ResvActivity.class);
        assertEquals("Speed", text(resv, R.id.tv_resv_title_1));
        assertEquals("60", text(resv, R.id.tv_resv_1));
        assertEquals("abc", text(resv, R.id.tv_resv_2));
        assertEquals(View.GONE, resv.findViewById(R.id.rl_resv_3).getVisibility());
        resv.findViewById(R.id.rl_resv_1).performClick();
        EditText content = dialog().findViewById(R.id.resv_cotent);
        content.setText("012345678901234567890123456789012");
        dialog().findViewById(R.id.dialog_confirm).performClick();
        assertEquals(resv.getString(R.string.resv_toomuch), ShadowToast.getTextOfLatestToast());
        content.setText(" 80 ");
        dialog().findViewById(R.id.dialog_confirm).performClick();
        await(() -> "80".equals(dashCam.getPlainSetting("resv")) && "80".equals(text(resv, R.id.tv_resv_1)));

        ParamsMultiInputActivity platform = platform(screen);
        await(() -> "0".equals(text(platform, R.id.platform_port)));
        savePlatform(platform);
        await(platform::isFinishing);
        assertEquals("on", dashCam.getPlainSetting("platform_enable"));
        assertEquals("10.0.0.2", dashCam.getPlainSetting("platform_ip"));
        assertEquals("7660", dashCam.getPlainSetting("platform_port"));

        int restarts = dashCam.received(1537);
        apPassword(screen);
        await(() -> dashCam.received(1537) > restarts);
        assertEquals("abcd1234", dashCam.getGroup("ap").get("passwd"));

        resetAndReboot();
    }

    @Test
    public void throughTheLibrary() throws Exception {
        Phone.setUp(RuntimeEnvironment.getApplication());
        cacheCapabilities();
        deviceInfo();

        SettingActivity screen = settings();
        View staRow = screen.findViewById(R.id.rl_wifi_sta_config);
        await(() -> staRow.getVisibility() == View.VISIBLE);
        staRow.performClick();
        Intent stationMode = shadowOf(screen).getNextStartedActivity();
        assertEquals(WifiListActivity.class.getName(), stationMode.getComponent().getClassName());
        assertEquals(1, stationMode.getIntExtra("wifiMode", 0));

        // saved while the device, busy, has not answered the platform read; a new screen reads it back
        ParamsMultiInputActivity early;
        synchronized (dashCam) {
            early = platform(screen);
            savePlatform(early);
        }
        await(early::isFinishing);
        Map<String, Object> saved = dashCam.getGroup("platform");
        assertEquals("1", String.valueOf(saved.get("enable")));
        assertEquals("10.0.0.2", saved.get("ip"));
        assertEquals("7660", String.valueOf(saved.get("port")));
        ParamsMultiInputActivity platform = platform(screen);
        await(() -> "7660".equals(text(platform, R.id.platform_port)));

        apPassword(screen);
        assertEquals("abcd1234", dashCam.getGroup("ap").get("passwd"));

        resetAndReboot();
    }

    private void deviceInfo() {
        DeviceInfoActivity info = start(DeviceInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), DeviceInfoActivity.class));
        await(() -> DashCam.MODEL.equals(text(info, R.id.tv_camera_type)));
        assertEquals(DashCam.VERSION, text(info, R.id.tv_firm_ver));
        assertEquals("000123456789", text(info, R.id.tv_serial_num));
        assertEquals("ABCDEF", text(info, R.id.tv_verify_code));
    }

    private SettingActivity settings() {
        SettingActivity screen = start(SettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        View other = screen.findViewById(R.id.tv_other);
        await(() -> other.getVisibility() == View.VISIBLE);
        return screen;
    }

    /** The intent the settings screen builds for the platform row. */
    private ParamsMultiInputActivity platform(SettingActivity screen) {
        return start(ParamsMultiInputActivity.class, new Intent(screen, ParamsMultiInputActivity.class)
                .putExtra("param_type", "set_platform_info").putExtra("param_title", screen.getString(R.string.platform_info)));
    }

    private void savePlatform(ParamsMultiInputActivity platform) {
        platform.findViewById(R.id.platform_enable).performClick();
        ((EditText) platform.findViewById(R.id.platform_ip)).setText("10.0.0.2");
        ((EditText) platform.findViewById(R.id.platform_port)).setText("");
        platform.findViewById(R.id.btn_commit).performClick();
        assertEquals(platform.getString(R.string.input_port), ShadowToast.getTextOfLatestToast());
        ((EditText) platform.findViewById(R.id.platform_port)).setText("7660");
        ((EditText) platform.findViewById(R.id.platform_id)).setText("DEV1");
        platform.findViewById(R.id.btn_commit).performClick();
    }

    /** The AP password from the settings screen's Wi-Fi row: eight characters or more, twice. */
    private void apPassword(SettingActivity screen) {
        screen.findViewById(R.id.rl_wifi_config).performClick();
        ParamsMultiInputActivity wifi = next(screen, ParamsMultiInputActivity.class);
        String ssid = text(wifi, R.id.tv_wifi_name);
        assertEquals(Phone.DASH_CAM_SSID, ssid);
        ((EditText) wifi.findViewById(R.id.et_wifi_password)).setText("abc123");
        wifi.findViewById(R.id.btn_commit).performClick();
        assertEquals(wifi.getString(R.string.toast_password_less), ShadowToast.getTextOfLatestToast());
        ((EditText) wifi.findViewById(R.id.et_wifi_password)).setText("abcd1234");
        ((EditText) wifi.findViewById(R.id.et_wifi_password_second)).setText("abcd1234");
        wifi.findViewById(R.id.btn_commit).performClick();
        await(wifi::isFinishing);
        assertTrue(!PreferenceUtils.getString(wifi, ssid + "_AES", "").isEmpty());
    }

    /** Reboot from its row; then reset, which reboots the camera too. Each closes the screen. */
    private void resetAndReboot() {
        int resets = dashCam.getResetCount();
        int reboots = dashCam.getRebootCount();
        SettingActivity screen = settings();
        screen.findViewById(R.id.rl_reboot).performClick();
        confirm(screen);
        assertTrue(screen.isFinishing());
        await(() -> dashCam.getRebootCount() == reboots + 1);

        SettingActivity again = settings();
        again.findViewById(R.id.rl_reset).performClick();
        confirm(again);
        await(() -> dashCam.getResetCount() == resets + 1 && dashCam.getRebootCount() == reboots + 2 && again.isFinishing());
    }
}

package com.hikvision.automobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.hikvision.automobile.utils.FormatUtils;
import com.hikvision.automobile.utils.PreferenceUtils;
import com.hikvision.automobileblack.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The settings screen loads every group, and its toggles, lists, entries and pickers set the device. */
public class SettingActivityTest extends SettingsScreenTest {

    @Test
    public void plainDeviceSettingsAreShownAndChanged() {
        plain();
        dashCam.setPlainSetting("car_plate_num", "AB12345");
        SettingActivity screen = start(SettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        TextView plate = screen.findViewById(R.id.tv_car_plate_num);
        await(() -> "AB12345".contentEquals(plate.getText()));
        // each group's header and values
        assertGroupsShown(screen);
        assertEquals(FormatUtils.localizeLabel("PAL", screen), text(screen, R.id.tv_video_standard));
        assertEquals("120", text(screen, R.id.tv_overspeed_alarm));
        assertTrue(((ToggleButton) screen.findViewById(R.id.tb_gps)).isChecked());

        // a toggle
        screen.findViewById(R.id.tb_gps).performClick();
        await(() -> "off".equals(dashCam.getPlainSetting("gps")));

        // an option list that reloads everything: the video standard
        int loads = dashCam.received(3);
        screen.findViewById(R.id.rl_video_standard).performClick();
        ParamsListActivity list = next(screen, ParamsListActivity.class);
        ListView options = list.findViewById(R.id.lv_param);
        options.performItemClick(null, 0, 0);
        await(() -> "NTSC".equals(dashCam.getPlainSetting("video_standard")) && list.isFinishing());
        returnResult(screen, list);
        await(() -> dashCam.received(3) > loads);

        // a text entry with its check
        screen.findViewById(R.id.rl_car_plate_num).performClick();
        ParamsInputActivity input = next(screen, ParamsInputActivity.class);
        ((EditText) input.findViewById(R.id.et_input)).setText("AB123");
        input.findViewById(R.id.btn_commit).performClick();
        assertEquals(screen.getString(R.string.car_plate_num_error), ShadowToast.getTextOfLatestToast());
        ((EditText) input.findViewById(R.id.et_input)).setText("CD67890");
        input.findViewById(R.id.btn_commit).performClick();
        await(input::isFinishing);
        assertEquals("CD67890", dashCam.getPlainSetting("car_plate_num"));
        returnResult(screen, input);
        assertEquals("CD67890", text(screen, R.id.tv_car_plate_num));

        // a number picker
        screen.findViewById(R.id.rl_overspeed_alarm).performClick();
        Dialog picker90 = dialog();
        ((NumberPicker) picker90.findViewById(R.id.number_picker)).setValue(90);
        picker90.findViewById(R.id.dialog_confirm).performClick();
        // the device's reply closes the picker
        await(() -> !picker90.isShowing());
        assertEquals("90", dashCam.getPlainSetting("overspeed_alarm"));
        ParamsInputActivity threshold = start(ParamsInputActivity.class, entry(screen, ParamsInputActivity.TYPE_PARK_MONITOR_THRESHOLD, "200"));
        ((EditText) threshold.findViewById(R.id.et_input)).setText("170");
        threshold.findViewById(R.id.btn_commit).performClick();
        await(threshold::isFinishing);
        assertEquals("170", dashCam.getPlainSetting("park_monitor_threshold"));

        // the date and time, where the phone does not set the camera's clock itself
        PreferenceUtils.putBoolean(screen, "time_capabilities", false);
        dashCam.setClockOffset(-86400000L);
        screen.findViewById(R.id.rl_date_time).performClick();
        dialog().findViewById(R.id.btn_sure).performClick();
        await(() -> Math.abs(dashCam.getClock() - System.currentTimeMillis()) < 5000);
    }

    @Test
    public void deviceSettingsAreShownAndChangedThroughTheLibrary() {
        cacheCapabilities();
        dashCam.setSetting("plateNumber", "AB12345");
        SettingActivity screen = start(SettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        TextView plate = screen.findViewById(R.id.tv_car_plate_num);
        await(() -> "AB12345".contentEquals(plate.getText()));
        assertGroupsShown(screen);
        assertTrue(((ToggleButton) screen.findViewById(R.id.tb_gps)).isChecked());
        assertEquals("200", text(screen, R.id.tv_park_monitor_threshold));
        TextView zone = screen.findViewById(R.id.tv_timezone);
        await(() -> String.valueOf(dashCam.getSetting("timeZone")).contentEquals(zone.getText()));

        screen.findViewById(R.id.tb_gps).performClick();
        await(() -> "0".equals(String.valueOf(dashCam.getSetting("gps"))));

        // the resolution from the cached capability list; the video standard is read again
        int reads = dashCam.received(2205);
        screen.findViewById(R.id.rl_video_resolution).performClick();
        ParamsListActivity list = next(screen, ParamsListActivity.class);
        ((ListView) list.findViewById(R.id.lv_param)).performItemClick(null, 1, 1);
        await(list::isFinishing);
        assertEquals("1", String.valueOf(dashCam.getSetting("resolution")));
        returnResult(screen, list);
        await(() -> dashCam.received(2205) > reads);

        screen.findViewById(R.id.rl_train_info).performClick();
        ParamsInputActivity input = next(screen, ParamsInputActivity.class);
        ((EditText) input.findViewById(R.id.et_input)).setText("K123");
        input.findViewById(R.id.btn_commit).performClick();
        assertEquals(screen.getString(R.string.train_info_num_error), ShadowToast.getTextOfLatestToast());
        ((EditText) input.findViewById(R.id.et_input)).setText("K123/01-02-03");
        input.findViewById(R.id.btn_commit).performClick();
        await(input::isFinishing);
        assertEquals("K123/01-02-03", dashCam.getSetting("trainInfo"));
        ParamsInputActivity speed = start(ParamsInputActivity.class, entry(screen, ParamsInputActivity.TYPE_OVERSPEED_ALARM, "0"));
        ((EditText) speed.findViewById(R.id.et_input)).setText("300");
        speed.findViewById(R.id.btn_commit).performClick();
        assertFalse(speed.isFinishing());
        ((EditText) speed.findViewById(R.id.et_input)).setText("80");
        speed.findViewById(R.id.btn_commit).performClick();
        await(speed::isFinishing);
        assertEquals("80", dashCam.getSetting("speedingPrompt"));

        screen.findViewById(R.id.rl_park_monitor_threshold).performClick();
        Dialog picker190 = dialog();
        ((NumberPicker) picker190.findViewById(R.id.number_picker)).setValue(190);
        picker190.findViewById(R.id.dialog_confirm).performClick();
        // the device's reply closes the picker
        await(() -> !picker190.isShowing());
        assertEquals("190", dashCam.getSetting("partMontorThreshold"));

        PreferenceUtils.putBoolean(screen, "time_capabilities", false);
        dashCam.setClockOffset(-86400000L);
        screen.findViewById(R.id.rl_date_time).performClick();
        dialog().findViewById(R.id.btn_sure).performClick();
        await(() -> Math.abs(dashCam.getClock() - System.currentTimeMillis()) < 5000);
    }

    private static void assertGroupsShown(SettingActivity screen) {
        for (int id : new int[]{R.id.tv_basic, R.id.tv_screen, R.id.tv_voice, R.id.tv_network, R.id.tv_image, R.id.tv_storage, R.id.tv_drive, R.id.tv_other}) {
            assertEquals(View.VISIBLE, screen.findViewById(id).getVisibility());
        }
    }

    /** The intent the settings screen builds for a text entry. */
    private static Intent entry(SettingActivity screen, String type, String value) {
        return new Intent(screen, ParamsInputActivity.class).putExtra("param_type", type).putExtra("param_title", type).putExtra("param_param", value);
    }
}

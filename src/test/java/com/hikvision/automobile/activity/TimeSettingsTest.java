package com.hikvision.automobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.hikvision.automobile.utils.TimeZoneUtils;
import com.hikvision.automobileblack.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The time zone (from xml/timezones) and daylight saving, read from and written to the device. */
public class TimeSettingsTest extends SettingsScreenTest {

    @Test
    public void plainDeviceTimeZoneAndDaylightSaving() {
        plain();
        TimezoneActivity zones = start(TimezoneActivity.class, new Intent(RuntimeEnvironment.getApplication(), TimezoneActivity.class));
        ListView list = zones.findViewById(R.id.lv_timezone);
        TimezoneActivity.TimezoneAdapter adapter = (TimezoneActivity.TimezoneAdapter) list.getAdapter();
        // a fresh camera's zone, GMT+08:00
        await(() -> adapter.getSelected() == 32);
        assertEquals("GMT+08:00", TimeZoneUtils.getTimeZoneList(zones).get(32).get("gmt"));
        list.performItemClick(null, 5, 5);
        await(zones::isFinishing);
        assertEquals(TimeZoneUtils.getTimeZoneList(zones).get(5).get("gmt") + ",5", dashCam.getPlainSetting("time_zone"));

        // the zone the camera checks, committed without a tap, comes back by its own name
        TimezoneActivity again = start(TimezoneActivity.class, new Intent(RuntimeEnvironment.getApplication(), TimezoneActivity.class));
        TimezoneActivity.TimezoneAdapter checked = (TimezoneActivity.TimezoneAdapter) ((ListView) again.findViewById(R.id.lv_timezone)).getAdapter();
        await(() -> checked.getSelected() == 5);
        again.findViewById(R.id.btn_commit).performClick();
        await(again::isFinishing);
        assertEquals(TimeZoneUtils.getTimeZoneNames(again).get(5), shadowOf(again).getResultIntent().getStringExtra(TimezoneActivity.PARAM_PARAM));

        // the camera's own start and end dates
        dashCam.setPlainSetting("daylight_saving", "1");
        SummerTimeActivity dst = start(SummerTimeActivity.class, new Intent(RuntimeEnvironment.getApplication(), SummerTimeActivity.class));
        ToggleButton enable = dst.findViewById(R.id.tb_summer_enable);
        await(enable::isChecked);
        assertEquals(dst.getString(R.string.minute_60), ((TextView) dst.findViewById(R.id.tv_bias)).getText().toString());
        assertTrue(((TextView) dst.findViewById(R.id.tv_start_date)).getText().toString().startsWith(dst.getString(R.string.march)));
        changeDaylightSaving(dst);
        await(dst::isFinishing);
        assertEquals("0", dashCam.getPlainSetting("daylight_saving"));
        assertEquals("m4.2.0", dashCam.getPlainSetting("start_date"));
        assertEquals("120", dashCam.getPlainSetting("DST_Bias"));
    }

    @Test
    public void timeZoneAndDaylightSavingThroughTheLibrary() {
        TimezoneActivity zones = start(TimezoneActivity.class, new Intent(RuntimeEnvironment.getApplication(), TimezoneActivity.class));
        ListView list = zones.findViewById(R.id.lv_timezone);
        list.performItemClick(null, 5, 5);
        zones.findViewById(R.id.btn_commit).performClick();
        await(zones::isFinishing);
        assertEquals(TimeZoneUtils.getTimeZoneList(zones).get(5).get("gmt"), dashCam.getSetting("timeZone"));

        dashCam.setSetting("DST", 1);
        SummerTimeActivity dst = start(SummerTimeActivity.class, new Intent(RuntimeEnvironment.getApplication(), SummerTimeActivity.class));
        ToggleButton enable = dst.findViewById(R.id.tb_summer_enable);
        await(enable::isChecked);
        assertTrue(((TextView) dst.findViewById(R.id.tv_start_date)).getText().toString().startsWith(dst.getString(R.string.march)));
        changeDaylightSaving(dst);
        await(dst::isFinishing);
        assertEquals("0", String.valueOf(dashCam.getSetting("DST")));
        assertEquals("m4.2.7", dashCam.getSetting("startDate"));
        assertEquals("120", String.valueOf(dashCam.getSetting("DSTBias")));
    }

    /** Off, starting a month later, with a two-hour bias. */
    private static void changeDaylightSaving(SummerTimeActivity dst) {
        dst.findViewById(R.id.rl_bias).performClick();
        ((NumberPicker) dialog().findViewById(R.id.number_picker)).setValue(4);
        dialog().findViewById(R.id.dialog_confirm).performClick();
        assertEquals(dst.getString(R.string.minute_120), ((TextView) dst.findViewById(R.id.tv_bias)).getText().toString());
        dst.findViewById(R.id.rl_start_date).performClick();
        ((NumberPicker) dialog().findViewById(R.id.number_picker_1)).setValue(4);
        dialog().findViewById(R.id.dialog_confirm).performClick();
        assertFalse(dialog().isShowing());
        dst.findViewById(R.id.tb_summer_enable).performClick();
        dst.findViewById(R.id.btn_commit).performClick();
    }
}

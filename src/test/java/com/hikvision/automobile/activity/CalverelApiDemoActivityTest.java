package com.hikvision.automobile.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.calverel.library.DeviceTest;
import com.hikvision.automobileblack.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.DashCam;

public class CalverelApiDemoActivityTest extends DeviceTest {

    @Test
    public void buttonsShowTheDeviceReplies() {
        CalverelApiDemoActivity activity = Robolectric.setupActivity(CalverelApiDemoActivity.class);
        TextView battery = activity.findViewById(R.id.tv_get_battery_level);
        TextView deviceInfo = activity.findViewById(R.id.tv_get_device_info);

        activity.findViewById(R.id.btn_get_battery_level).performClick();
        activity.findViewById(R.id.btn_get_device_info).performClick();
        await(() -> battery.length() > 0 && deviceInfo.length() > 0);

        assertEquals("100", battery.getText().toString());
        assertEquals(DashCam.MODEL, deviceInfo.getText().toString());
    }
}

package com.hikvision.automobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.TextView;

import com.hikvision.automobile.fragment.CameraPreviewFragment;
import com.hikvision.automobile.fragment.HorizontalLineHintDialogFragment;
import com.hikvision.automobile.utils.PreferenceUtils;
import com.hikvision.automobileblack.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The ADAS horizontal line moves within its limits (45–75), is sent to the device and kept. */
public class HorizontalLineActivityTest extends SettingsScreenTest {

    @Test
    public void plainDeviceLineMovesWithinItsLimitsAndIsSent() {
        plain();
        HorizontalLineActivity line = calibrate(74, 3);
        assertEquals(line.getString(R.string.progress_number_with_percent, 75), value(line));
        line.findViewById(R.id.btn_commit).performClick();
        await(line::isFinishing);
        assertEquals("75", dashCam.getPlainSetting("horizonline"));
        assertEquals(75, PreferenceUtils.getInt(line, "horizontal_line_ratio", 0));
    }

    @Test
    public void lineIsSentThroughTheLibrary() {
        HorizontalLineActivity line = calibrate(46, -3);
        assertEquals(line.getString(R.string.progress_number_with_percent, 45), value(line));
        line.findViewById(R.id.btn_commit).performClick();
        await(line::isFinishing);
        assertEquals("45", dashCam.getSetting("horizonVanishLine"));
        assertEquals(45, PreferenceUtils.getInt(line, "horizontal_line_ratio", 0));
    }

    /** Opens the screen at the kept ratio, with its hint and preview, and taps plus or minus. */
    private HorizontalLineActivity calibrate(int kept, int taps) {
        PreferenceUtils.putInt(RuntimeEnvironment.getApplication(), "horizontal_line_ratio", kept);
        HorizontalLineActivity line = start(HorizontalLineActivity.class, new Intent(RuntimeEnvironment.getApplication(), HorizontalLineActivity.class));
        assertEquals(line.getString(R.string.progress_number_with_percent, kept), value(line));
        assertNotNull(line.getSupportFragmentManager().findFragmentByTag(CameraPreviewFragment.TAG));
        HorizontalLineHintDialogFragment hint = (HorizontalLineHintDialogFragment) line.getSupportFragmentManager()
                .findFragmentByTag(HorizontalLineHintDialogFragment.class.getSimpleName());
        hint.getView().findViewById(R.id.btn_confirm).performClick();
        for (int i = 0; i < Math.abs(taps); i++) {
            line.findViewById(taps > 0 ? R.id.ib_plus : R.id.ib_minus).performClick();
        }
        return line;
    }

    private static String value(HorizontalLineActivity line) {
        return ((TextView) line.findViewById(R.id.tv_value)).getText().toString();
    }
}

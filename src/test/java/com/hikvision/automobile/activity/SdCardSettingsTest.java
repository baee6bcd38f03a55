package com.hikvision.automobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.hikvision.automobile.utils.FormatUtils;
import com.hikvision.automobileblack.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The SD card locked with a password and unlocked, reset, and formatted, from the settings screen. */
public class SdCardSettingsTest extends SettingsScreenTest {

    @Test
    public void plainDeviceSdCard() {
        plain();
        sdCard();
    }

    @Test
    public void sdCardThroughTheLibrary() {
        cacheCapabilities();
        sdCard();
    }

    private void sdCard() {
        SettingActivity screen = start(SettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        TextView state = screen.findViewById(R.id.tv_sd_lock);
        await(() -> FormatUtils.localizeLabel("unlocked", screen).contentEquals(state.getText()));

        lock(screen, state);
        assertEquals(FormatUtils.computeCode("123456"), dashCam.getSdPassword());
        screen.findViewById(R.id.rl_sd_lock).performClick();
        ParamsMultiInputActivity unlock = next(screen, ParamsMultiInputActivity.class);
        if (!tokenValid()) {
            // without the library the screen checks the password against the device's code
            ((EditText) unlock.findViewById(R.id.et_psd)).setText("654321");
            unlock.findViewById(R.id.btn_commit).performClick();
            assertEquals(unlock.getString(R.string.psd_error_hint), ShadowToast.getTextOfLatestToast());
        }
        ((EditText) unlock.findViewById(R.id.et_psd)).setText("123456");
        unlock.findViewById(R.id.btn_commit).performClick();
        await(unlock::isFinishing);
        returnResult(screen, unlock);
        await(() -> FormatUtils.localizeLabel("unlocked", screen).contentEquals(state.getText()));
        assertFalse(dashCam.isSdLocked());

        // a locked card is formatted after its password
        lock(screen, state);
        int formats = dashCam.getFormatCount();
        screen.findViewById(R.id.rl_sd_format).performClick();
        ParamsMultiInputActivity password = next(screen, ParamsMultiInputActivity.class);
        ((EditText) password.findViewById(R.id.et_psd)).setText("123456");
        password.findViewById(R.id.btn_commit).performClick();
        returnResult(screen, password);
        confirm(screen);
        await(() -> screen.getString(R.string.sd_clean_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(formats + 1, dashCam.getFormatCount());

        int reboots = dashCam.getRebootCount();
        screen.findViewById(R.id.rl_sd_reset).performClick();
        confirm(screen);
        await(() -> !dashCam.isSdLocked() && dashCam.getSdPassword().isEmpty());
        if (tokenValid()) {
            // the library's reset asks to restart the camera
            confirm(screen);
            await(() -> dashCam.getRebootCount() > reboots && screen.isFinishing());
        } else {
            await(() -> FormatUtils.localizeLabel("unlocked", screen).contentEquals(state.getText()));
        }
    }

    private void lock(SettingActivity screen, TextView state) {
        screen.findViewById(R.id.rl_sd_lock).performClick();
        ParamsMultiInputActivity lock = next(screen, ParamsMultiInputActivity.class);
        ((EditText) lock.findViewById(R.id.et_psd)).setText("12345");
        lock.findViewById(R.id.btn_commit).performClick();
        assertEquals(lock.getString(R.string.psd_enter_hint), ShadowToast.getTextOfLatestToast());
        ((EditText) lock.findViewById(R.id.et_psd)).setText("123456");
        ((EditText) lock.findViewById(R.id.et_psd_2)).setText("123456");
        lock.findViewById(R.id.btn_commit).performClick();
        await(lock::isFinishing);
        returnResult(screen, lock);
        await(() -> FormatUtils.localizeLabel("locked", screen).contentEquals(state.getText()));
        assertTrue(dashCam.isSdLocked());
        // the screen keeps the card's code for the unlock screen
        settle();
    }
}

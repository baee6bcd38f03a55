package com.hikvision.automobile.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.hikvision.automobile.activity.SDInfoActivity;
import com.hikvision.automobile.utils.FormatUtils;
import com.hikvision.automobileblack.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.DashCam;

/** The SD card's health on the camera screen, the SD info screen, and no card. */
public class CameraSdTest extends CameraTest {

    @Test
    public void healthShowsOnTheCameraScreenAndTheInfoScreen() {
        connect();
        CameraBottomTwoFragment bottom = awaitHealth();
        assertEquals(main.getString(R.string.good), text(bottom.getView(), R.id.tv_health_status));
        SDInfoActivity screen = openInfo(bottom);
        View info = screen.getWindow().getDecorView();
        await("sd info", () -> "95%".equals(text(info, R.id.tv_residual_life)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_sd_info).getVisibility());
        assertEquals(FormatUtils.mbToGbString(DashCam.SD_SPACE_MB), text(info, R.id.tv_total_space));
        assertEquals(main.getString(R.string.good), text(info, R.id.tv_health_status));
    }

    @Test
    public void noCardShowsUnknownAndTheNoCardScreen() {
        connect();
        CameraBottomTwoFragment bottom = awaitHealth();
        dashCam.setSdPresent(false);
        try {
            await("unknown", () -> main.getString(R.string.unknown).equals(text(bottom.getView(), R.id.tv_residual_life)));
            View sdStatus = find(main, CameraPreviewFragment.class).getView().findViewById(R.id.tv_sd_status);
            await("abnormal on the preview", () -> sdStatus.getVisibility() == View.VISIBLE);
            SDInfoActivity screen = openInfo(bottom);
            await("no card", () -> screen.findViewById(R.id.ll_no_card).getVisibility() == View.VISIBLE);
        } finally {
            dashCam.setSdPresent(true);
        }
    }

    private CameraBottomTwoFragment awaitHealth() {
        CameraBottomTwoFragment bottom = find(main, CameraBottomTwoFragment.class);
        await("residual life", () -> "95%".equals(text(bottom.getView(), R.id.tv_residual_life)));
        return bottom;
    }

    private SDInfoActivity openInfo(CameraBottomTwoFragment bottom) {
        click(bottom.getView().findViewById(R.id.rl_main));
        return Robolectric.buildActivity(SDInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}

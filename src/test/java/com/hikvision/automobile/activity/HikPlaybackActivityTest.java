package com.hikvision.automobile.activity;

import static com.hikvision.automobile.activity.PlayerHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.support.v4.app.FragmentActivity;
import android.view.TextureView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calverel.library.DeviceTest;
import com.hikvision.automobile.config.AppConfig2;
import com.hikvision.automobile.fragment.HikPlayerFragment;
import com.hikvision.automobileblack.R;

import org.junit.After;
import org.junit.Test;

import java.util.List;

import standin.DashCam;

/** The playback list of the device's normal videos, as the camera screen opens it, on the library's session. */
public class HikPlaybackActivityTest extends DeviceTest {

    @After
    public void close() {
        PlayerHost.closeAll();
        AppConfig2.sdCardStatus = "";
    }

    private static int seconds(View parent, int id) {
        String time = ((TextView) parent.findViewById(id)).getText().toString();
        return Integer.parseInt(time.substring(time.length() - 2));
    }

    /** A new video is the first row; it plays in place, and full screen hands its time over to the player. */
    @Test
    public void visibleRowPlaysAndFullScreenHandsOverToThePlayer() throws Exception {
        AppConfig2.sdCardStatus = "normal";
        PlayerHost.write(dashCam.getLocalFile(dashCam.addFile(DashCam.NORMAL_VIDEO)), DashCam.mp4(20));
        List<String> videos = dashCam.getFiles(DashCam.NORMAL_VIDEO);
        final Activity activity = PlayerHost.open(HikPlaybackActivity.class,
                new Intent(PlayerHost.phoneOnDashCamWifi(), HikPlaybackActivity.class));
        final ListView list = (ListView) activity.findViewById(R.id.lv_video);
        await(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals(Math.min(videos.size(), 20) + 1, list.getAdapter().getCount());
        final View row = list.getChildAt(0);
        assertEquals(View.GONE, row.findViewById(R.id.iv_mask).getVisibility());

        tap(row.findViewById(R.id.ib_center_play));
        await(() -> "00:00:20".equals(((TextView) row.findViewById(R.id.tv_total_time)).getText().toString())
                && seconds(row, R.id.tv_current_time) >= 2);
        int inline = seconds(row, R.id.tv_current_time);
        tap(row.findViewById(R.id.ib_zoom));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        final HikPlayerFragment player = (HikPlayerFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag(HikPlayerFragment.TAG);
        await(() -> player != null && player.getView() != null);
        assertTrue(player.getArguments().getInt("param_played_time") >= inline);
        // the system hands the player its surface
        TextureView surface = (TextureView) player.getView().findViewById(R.id.tv_player);
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        await(() -> seconds(player.getView(), R.id.tv_current_time) >= inline);

        activity.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(View.VISIBLE, list.getVisibility());
    }
}

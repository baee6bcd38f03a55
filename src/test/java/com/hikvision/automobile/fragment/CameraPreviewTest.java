package com.hikvision.automobile.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.hikvision.automobile.activity.HorizontalLineActivity;
import com.hikvision.automobileblack.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.DashCam;

/** Live preview of one and two channels, full screen, the audio switch, the horizontal line. */
public class CameraPreviewTest extends CameraTest {

    @Test
    public void oneChannelPlaysGoesFullScreenAndSwitchesAudio() {
        CameraConnectedFragment connected = connect();
        CameraPreviewFragment preview = find(main, CameraPreviewFragment.class);
        play(preview, "/ch1/sub/av_stream");

        click(preview.getView().findViewById(R.id.ib_zoom_switch));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        assertEquals(View.GONE, connected.getView().findViewById(R.id.rl_camera_title).getVisibility());
        click(preview.getView().findViewById(R.id.ib_full_back));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        assertEquals(View.VISIBLE, connected.getView().findViewById(R.id.rl_camera_title).getVisibility());

        Object microphone = dashCam.getSetting("microphone");
        click(preview.getView().findViewById(R.id.ib_voice_switch));
        await("audio switched", () -> !String.valueOf(microphone).equals(String.valueOf(dashCam.getSetting("microphone"))));
        dashCam.setSetting("microphone", microphone);
    }

    @Test
    public void twoChannelsGetTwoPages() {
        dashCam.setKind(DashCam.Kind.PLAIN);
        dashCam.setPlainSetting("stream_num", "2");
        dashCam.setPlainSetting("sec_camera_alive", "on");
        try {
            CameraConnectedFragment connected = connect();
            ViewPager pages = connected.getView().findViewById(R.id.vp_preview);
            await("two pages", () -> pages.getAdapter().getCount() == 2);
            assertEquals(View.VISIBLE, connected.getView().findViewById(R.id.rg_preview).getVisibility());
            pages.setCurrentItem(1);
            run(300);
            CameraPreviewFragment second = (CameraPreviewFragment) pages.getAdapter().instantiateItem(pages, 1);
            play(second, "/ch2/sub/av_stream");
        } finally {
            dashCam.setPlainSetting("stream_num", "1");
            dashCam.setPlainSetting("sec_camera_alive", "off");
        }
    }

    @Test
    public void horizontalLineShowsOverThePreview() {
        connect();
        HorizontalLineActivity screen = Robolectric.buildActivity(HorizontalLineActivity.class).setup().get();
        CameraPreviewFragment preview = find(screen, CameraPreviewFragment.class);
        play(preview, "/ch1/sub/av_stream");
        TextView line = preview.getView().findViewById(R.id.tv_horizontal_line);
        await("line", () -> line.getVisibility() == View.VISIBLE);
        assertEquals(dashCam.getSetting("horizonVanishLine") + "%", line.getText().toString());
        click(screen.findViewById(R.id.ib_plus));
        assertNotEquals(dashCam.getSetting("horizonVanishLine") + "%", line.getText().toString());
    }

    /** Taps play and waits for the stream's frames to replace the cover. */
    private void play(CameraPreviewFragment preview, String stream) {
        int played = dashCam.getStreamsPlayed().size();
        click(preview.getView().findViewById(R.id.ib_play));
        await("frames of " + stream, () -> preview.getView().findViewById(R.id.iv_cover).getVisibility() != View.VISIBLE);
        assertTrue(dashCam.getStreamsPlayed().subList(played, dashCam.getStreamsPlayed().size()).contains(stream));
    }
}

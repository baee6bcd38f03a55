package com.hikvision.automobile.activity;

import static com.hikvision.automobile.activity.PlayerHost.await;
import static com.hikvision.automobile.activity.PlayerHost.tap;
import static com.hikvision.automobile.activity.PlayerHost.tapInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.hikvision.automobile.model.MediaFileDBModel;
import com.hikvision.automobile.utils.DbHelper;
import com.hikvision.automobile.utils.PreferenceUtils;
import com.hikvision.automobileblack.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HikPlayActivityTest {

    @After
    public void close() {
        PlayerHost.closeAll();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * With no row of its type the player just closes. A local video plays from its file:
     * its length and the played time show, pause holds the time, a seek moves it, a screenshot
     * becomes a local photo row, full screen comes and goes, and delete removes the file and row.
     */
    @Test
    public void localVideoPlaysPausesSeeksCapturesAndIsDeleted() throws Exception {
        PlayerHost.phoneOnDashCamWifi();
        Intent intent = PlayerHost.localVideo("ch1_20240601_120000", 60);
        File video = new File(intent.getStringExtra("param_file_path"));
        Intent noRows = new Intent(intent).putExtra("param_type", 2);
        assertTrue(Robolectric.buildActivity(HikPlayActivity.class, noRows).create().get().isFinishing());
        final Activity activity = PlayerHost.open(HikPlayActivity.class, intent);

        tap(activity.findViewById(R.id.ib_center_play));
        await(() -> "00:01:00".equals(text(activity, R.id.tv_total_time))
                && !"00:00:00".equals(text(activity, R.id.tv_current_time)));
        tap(activity.findViewById(R.id.ib_pause));
        String paused = text(activity, R.id.tv_current_time);
        PlayerHost.pass(1200);
        assertEquals(paused, text(activity, R.id.tv_current_time));

        PlayerHost.seek(activity, 40);
        await(() -> text(activity, R.id.tv_current_time).startsWith("00:00:4"));

        tap(activity.findViewById(R.id.ib_shot));
        await(() -> activity.getString(R.string.video_screenshot_success).equals(ShadowToast.getTextOfLatestToast()));
        List<MediaFileDBModel> photos = DbHelper.getDbManager().selector(MediaFileDBModel.class)
                .where("type", "=", "4").findAll();
        assertEquals(1, photos.size());
        assertTrue(new File(photos.get(0).getFilePath()).length() > 0);

        tap(activity.findViewById(R.id.ib_zoom));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_title_bar).getVisibility());
        activity.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_title_bar).getVisibility());

        tap(activity.findViewById(R.id.ib_delete));
        tapInDialog(R.id.dialog_confirm);
        assertFalse(video.exists());
        List<MediaFileDBModel> videos = DbHelper.getDbManager().selector(MediaFileDBModel.class)
                .where("type", "=", "5").findAll();
        assertTrue(videos == null || videos.isEmpty());
        assertTrue(activity.isFinishing());
    }

    /** With a feedback plan the player shows its guide once, and its feedback button hands the video to FeedbackActivity. */
    @Test
    public void feedbackFromThePlayerTakesTheVideo() throws Exception {
        Application app = PlayerHost.phoneOnDashCamWifi();
        PreferenceUtils.putBoolean(app, "feedback_plan", true);
        Intent intent = PlayerHost.localVideo("ch1_20240601_130000", 10);
        Activity player = PlayerHost.open(HikPlayActivity.class, intent);
        assertTrue(PreferenceUtils.getBoolean(app, "feedback_guide_1"));

        tap(player.findViewById(R.id.ib_feedback));
        Intent feedback = shadowOf(app).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals(Collections.singletonList(intent.getStringExtra("param_file_path")),
                feedback.getStringArrayListExtra("param_path_list"));
        GridView grid = (GridView) PlayerHost.open(FeedbackActivity.class, feedback).findViewById(R.id.gridview_image_upload);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_play).getVisibility());
    }
}

package com.hikvision.automobile.activity;

import static com.hikvision.automobile.activity.PlayerHost.await;
import static com.hikvision.automobile.activity.PlayerHost.dialogWith;
import static com.hikvision.automobile.activity.PlayerHost.tap;
import static com.hikvision.automobile.activity.PlayerHost.tapInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.hikvision.automobile.config.AppConfig;
import com.hikvision.automobile.model.MediaFileDBModel;
import com.hikvision.automobile.utils.DbHelper;
import com.hikvision.automobileblack.R;

import org.MediaPlayer.PlayM4.Player;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** Clipping and sharing from the player: thumbnails, the span, the clip saved or uploaded, a screenshot shared to a platform. */
@RunWith(RobolectricTestRunner.class)
public class HikPlayClipActivityTest {

    @After
    public void close() {
        PlayerHost.closeAll();
    }

    /** A local 60 s video with a frame every second for the thumbnails, opened in the player; returns the clip screen its button opens. */
    private static Activity clipFromPlayer(int button) throws Exception {
        Application app = PlayerHost.phoneOnDashCamWifi();
        Intent intent = PlayerHost.localVideo("ch1_20240601_140000", 60);
        String video = intent.getStringExtra("param_file_path");
        for (int second = 0; second < 60; second++) {
            ShadowMediaMetadataRetriever.addFrame(video, second * 1000000L, Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        }
        final Activity player = PlayerHost.open(HikPlayActivity.class, intent);
        if (button == R.id.ib_edit) {
            tap(player.findViewById(R.id.ib_center_play));
            await(() -> player.findViewById(R.id.ib_edit).isShown());
        }
        tap(player.findViewById(button));
        Intent clip = shadowOf(app).getNextStartedActivity();
        assertEquals(video, clip.getStringExtra("param_clip_path"));
        final Activity activity = PlayerHost.open(HikPlayClipActivity.class, clip);
        tap(activity.findViewById(R.id.ib_center_play));
        return activity;
    }

    private static boolean toasted(Activity activity, int text) {
        return activity.getString(text).equals(ShadowToast.getTextOfLatestToast());
    }

    /** Thumbnails of the video, a 30 s span picked, the clip saved into ROOT_DIR as a local video row that plays for 30 s. */
    @Test
    public void clipOfThePickedSpanIsSavedAsALocalVideo() throws Exception {
        final Activity activity = clipFromPlayer(R.id.ib_edit);
        final RecyclerView thumbs = (RecyclerView) activity.findViewById(R.id.rv_video_thumbs);
        await(() -> thumbs.getAdapter().getItemCount() == 20 + 2);
        tap(activity.findViewById(R.id.tv_clip_duration));
        tapInDialog(R.id.rl_30s);
        assertEquals(activity.getString(R.string.time_second, 30),
                ((TextView) activity.findViewById(R.id.tv_clip_duration)).getText().toString());
        await(() -> thumbs.getAdapter().getItemCount() == 10 + 2
                && new File(AppConfig.CACHE_DIR + "ch1_20240601_140000/30_9.jpg").length() > 0);

        tap(activity.findViewById(R.id.btn_share_clip));
        await(() -> toasted(activity, R.string.video_cut_success));
        List<MediaFileDBModel> rows = DbHelper.getDbManager().selector(MediaFileDBModel.class)
                .where("type", "=", "5").findAll();
        assertEquals(2, rows.size());
        File clip = new File(rows.get(1).getFilePath());
        assertTrue(clip.getName().startsWith("VC_") && clip.getParent().equals(AppConfig.ROOT_DIR) && clip.length() > 0);
        Player player = Player.getInstance();
        int port = player.getPort();
        assertTrue(player.openFile(port, clip.getPath()));
        assertEquals(30, player.getFileTime(port));
        player.freePort(port);
    }

    /** The span's length is asked for before the player has read the video's length: the picker still opens. */
    @Test
    public void spanPickerOpensBeforeTheVideoLengthIsKnown() throws Exception {
        Application app = PlayerHost.phoneOnDashCamWifi();
        final Activity player = PlayerHost.open(HikPlayActivity.class, PlayerHost.localVideo("ch1_20240601_160000", 10));
        tap(player.findViewById(R.id.ib_share));
        final Activity activity = PlayerHost.open(HikPlayClipActivity.class, shadowOf(app).getNextStartedActivity());
        tap(activity.findViewById(R.id.tv_clip_duration));
        assertTrue(dialogWith(R.id.rl_30s) != null);
    }

    /** Share: the clip goes to the share file, the upload asks first on the device's Wi-Fi, then shows its progress and succeeds. */
    @Test
    public void sharedClipIsUploadedAfterTheDeviceWifiQuestion() throws Exception {
        final Activity activity = clipFromPlayer(R.id.ib_share);
        tap(activity.findViewById(R.id.btn_share_clip));
        await(() -> new File(AppConfig.CACHE_DIR, "TMP_VC.mp4").length() > 0 && dialogWith(R.id.btn_youku_share) != null);
        tapInDialog(R.id.btn_youku_share);
        await(() -> dialogWith(R.id.dialog_confirm) != null);
        dialogWith(R.id.dialog_confirm).findViewById(R.id.dialog_confirm).performClick();
        // one main-looper task at a time, to read the progress dialog while it shows
        String progress = null;
        long end = System.currentTimeMillis() + 15000;
        while (!toasted(activity, R.string.youku_upload_success) && System.currentTimeMillis() < end) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            Dialog uploading = dialogWith(R.id.tv_download_value);
            if (uploading != null) {
                progress = ((TextView) uploading.findViewById(R.id.tv_download_value)).getText().toString();
            }
        }
        assertTrue(toasted(activity, R.string.youku_upload_success));
        assertEquals(activity.getString(R.string.progress_number_with_percent, 100), progress);
        assertNull(dialogWith(R.id.tv_download_value));
    }

    /** A screenshot's share button opens it for sharing: on the device's Wi-Fi the question first, then a platform through Umeng. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenshotIsSharedToAPlatformAfterTheDeviceWifiQuestion() throws Exception {
        Application app = PlayerHost.phoneOnDashCamWifi();
        ShadowSettings.setCanDrawOverlays(true);
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(app.getPackageManager()).installPackage(qq);
        final Activity player = PlayerHost.open(HikPlayActivity.class, PlayerHost.localVideo("ch1_20240601_150000", 10));
        tap(player.findViewById(R.id.ib_center_play));
        await(() -> player.findViewById(R.id.ib_shot).isEnabled() && player.findViewById(R.id.ib_shot).isShown());
        tap(player.findViewById(R.id.ib_shot));
        final WindowManager windows = (WindowManager) player.getSystemService(Context.WINDOW_SERVICE);
        await(() -> overlayButton(windows) != null);
        tap(overlayButton(windows));

        Intent preview = shadowOf(app).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), preview.getComponent().getClassName());
        PlayerHost.open(ImageViewActivity.class, preview);
        tapInDialog(R.id.dialog_confirm);
        tapInDialog(R.id.btn_qq_friend);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(preview.getStringExtra("param_file_path"), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    private static View overlayButton(WindowManager windows) {
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (view.findViewById(R.id.btn_share) != null) {
                return view.findViewById(R.id.btn_share);
            }
        }
        return null;
    }
}

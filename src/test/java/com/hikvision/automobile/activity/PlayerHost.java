package com.hikvision.automobile.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.calverel.library.DeviceTest;
import com.hikvision.automobile.Phone;
import com.hikvision.automobile.config.AppConfig;
import com.hikvision.automobile.model.MediaFileDBModel;
import com.hikvision.automobile.utils.DbHelper;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobileblack.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.DashCam;

/** The host's part for the player tests: the phone on the dash-cam's Wi-Fi, storage, files, waits and taps. */
final class PlayerHost {
    private static final long TIMEOUT_MS = 15000;
    private static final List<ActivityController<? extends Activity>> OPEN = new ArrayList<>();

    private PlayerHost() {
    }

    /** Starts an activity as the system does for this intent; closeAll ends it. */
    static <A extends Activity> A open(Class<A> type, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(type, intent);
        OPEN.add(controller);
        return controller.setup().get();
    }

    /**
     * Pauses and destroys what open started, so no player or timer runs on. Not stopped: a stop
     * would send the whole app to the background, which ends the device session (BaseActivity).
     */
    static void closeAll() {
        for (ActivityController<? extends Activity> controller : OPEN) {
            if (!controller.get().isDestroyed()) {
                controller.pause().destroy();
            }
        }
        OPEN.clear();
    }

    /** Storage mounted, granted and with room, an empty media table, the phone on the dash-cam's Wi-Fi (Phone). */
    static Application phoneOnDashCamWifi() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new File(AppConfig.CACHE_DIR).mkdirs();
        DbHelper.dropMediaTable();
        ShadowStatFs.registerStats(AppConfig.ROOT_DIR, 1000000, 500000, 500000);
        Phone.setUp(app);
        return app;
    }

    /** A local video with its row (as the downloader and the scan keep it), and the intent BaseFragment.openVideoPlayer builds for it. */
    static Intent localVideo(String name, int seconds) throws Exception {
        File video = write(new File(AppConfig.ROOT_DIR, name + ".mp4"), DashCam.mp4(seconds));
        saveRow(video.getAbsolutePath(), video.getAbsolutePath(), "", FileUtil.getStartTimeText(video.getName()), 5);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HikPlayActivity.class);
        intent.putExtra("param_file_path", video.getAbsolutePath());
        intent.putExtra("param_type", 5);
        return intent;
    }

    /** A media row as the app keeps it. */
    static MediaFileDBModel saveRow(String path, String thumb, String gps, String startTime, int type) throws Exception {
        MediaFileDBModel row = new MediaFileDBModel();
        row.setFilePath(path);
        row.setThumbPath(thumb);
        row.setGpsPath(gps);
        row.setStartTime(startTime);
        row.setType(type);
        DbHelper.getDbManager().save(row);
        return row;
    }

    static File write(File file, byte[] data) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return file;
    }

    static void await(DeviceTest.Condition condition) {
        DeviceTest.await(TIMEOUT_MS, condition);
    }

    /** Runs the main looper for a while, as time passes for the user. */
    static void pass(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static void tap(View view) {
        if (!view.isEnabled() || !view.isShown()) {
            fail("cannot tap " + view);
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags the player's seek bar to this progress and lets go. */
    static void seek(Activity activity, int progress) {
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.sb_play);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(progress);
        listener.onStopTrackingTouch(seekBar);
    }

    /** Taps the view with this id in the newest showing dialog that has one. */
    static void tapInDialog(int id) {
        Dialog dialog = dialogWith(id);
        if (dialog == null) {
            fail("no dialog shows " + id);
        }
        tap(dialog.findViewById(id));
    }

    /** The newest showing dialog with this view, or null. */
    static Dialog dialogWith(int id) {
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(i);
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog;
            }
        }
        return null;
    }

    interface Probe<T> {
        T get();
    }

    /** Runs the main looper one message at a time, so the probe sees every step, until it gives something. */
    static <T> T until(long timeoutMs, Probe<T> probe) {
        long end = System.currentTimeMillis() + timeoutMs;
        T value;
        while ((value = probe.get()) == null) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    fail("interrupted");
                }
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        return value;
    }
}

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

import com.calverel.library.DeviceTest;
import com.hikvision.automobile.Phone;
import com.hikvision.automobile.config.AppConfig;
import com.hikvision.automobile.model.MediaFileDBModel;
import com.hikvision.automobile.utils.DbHelper;
import com.hikvision.automobile.utils.FileUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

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

    /** An MP4 whose movie header says it lasts this long, with a media box of one byte a millisecond. */
    static byte[] mp4(int seconds) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        box(out, "ftyp", "isom\0\0\2\0isommp41".getBytes(StandardCharsets.ISO_8859_1));
        byte[] mvhd = new byte[100];
        putInt(mvhd, 12, 1000);
        putInt(mvhd, 16, seconds * 1000);
        ByteArrayOutputStream moov = new ByteArrayOutputStream();
        box(moov, "mvhd", mvhd);
        box(out, "moov", moov.toByteArray());
        box(out, "mdat", new byte[seconds * 1000]);
        return out.toByteArray();
    }

    /** A local video with its row (as the downloader and the scan keep it), and the intent BaseFragment.openVideoPlayer builds for it. */
    static Intent localVideo(String name, int seconds) throws Exception {
        File video = write(new File(AppConfig.ROOT_DIR, name + ".mp4"), mp4(seconds));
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

    private static void box(ByteArrayOutputStream out, String type, byte[] body) {
        byte[] head = new byte[8];
        putInt(head, 0, body.length + 8);
        System.arraycopy(type.getBytes(StandardCharsets.ISO_8859_1), 0, head, 4, 4);
        out.write(head, 0, 8);
        out.write(body, 0, body.length);
    }

    private static void putInt(byte[] b, int at, int value) {
        b[at] = (byte) (value >> 24);
        b[at + 1] = (byte) (value >> 16);
        b[at + 2] = (byte) (value >> 8);
        b[at + 3] = (byte) value;
    }
}

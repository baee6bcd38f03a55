package com.hikvision.automobile.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.OpenableColumns;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.hikvision.automobile.Phone;
import com.hikvision.automobile.config.AppConfig;
import com.hikvision.automobile.config.AppConfig2;
import com.hikvision.automobile.fragment.HikDialogFragment;
import com.hikvision.automobile.service.DownloadApkService;
import com.hikvision.automobile.utils.AppUpdateManager;
import com.hikvision.automobile.utils.ErrorReasonUtils;
import com.hikvision.automobileblack.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Random;

import standin.MakerServer;
import standin.StandIns;

/**
 * The start check, the Me tab's red dot and the version screen ask the server for a newer
 * app; a newer one is downloaded by DownloadApkService and handed to the installer through the
 * app's FileProvider. The installed version is 1.0 (manifest).
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    private static final long TIMEOUT_MS = 20000;
    private MakerServer server;
    private Application app;

    @Before
    public void freshStart() throws Exception {
        server = StandIns.server();
        server.clearReleases();
        app = RuntimeEnvironment.getApplication();
        AppConfig2.SERVER_IP = MakerServer.HOST;
        AppConfig2.BASE_URL_8090 = "https://" + MakerServer.HOST + ":8090/";
        // the phone's storage stays where the app's paths first found it
        File storage = new File(AppConfig.ROOT_DIR).getParentFile();
        storage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        Phone.forgetFileProviderRoots();
        // a new process holds no earlier check result
        Field latest = AppUpdateManager.class.getDeclaredField("latestVersion");
        latest.setAccessible(true);
        latest.set(AppUpdateManager.getInstance(), null);
    }

    /** Chinese phone: the check asks for language CN, which nothing else here releases. */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void serverErrorNoUpdateCodesAndAForcedUpdateReachTheirBranches() throws Exception {
        // a build without a version name: the server answers 400
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "";
        VersionActivity activity = checkOnVersionScreen();
        assertEquals(app.getString(R.string.update_version_get_failed), text(activity, R.id.update_version_text));
        assertEquals(ErrorReasonUtils.getHttpReasonByCode(MakerServer.CODE_BAD_REQUEST, app), ShadowToast.getTextOfLatestToast());
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";

        // no release for CN (120001), then 1.0 itself (120002)
        for (String release : new String[]{null, "1.0"}) {
            if (release != null) {
                server.addAppRelease("CN", release, new byte[]{1}, "", false, null);
            }
            freshStart();
            activity = checkOnVersionScreen();
            assertEquals(app.getString(R.string.update_version_latest), text(activity, R.id.update_version_text));
            assertEquals(View.GONE, activity.findViewById(R.id.newversion_reddot).getVisibility());
        }

        // 1.2 must be installed by anyone below 1.1: the start check asks at once
        server.addAppRelease("CN", "1.2", new byte[]{2}, "Faster start", true, "1.1");
        MainActivity main = startMainActivity();
        DialogFragment dialog = until(() -> dialog(main));
        assertTrue(text(dialog, R.id.confirm_content).contains(app.getString(R.string.dialog_content_update, "1.2")));
        dialog.getDialog().findViewById(R.id.dialog_cancel).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aNewerVersionIsShownDownloadedAndHandedToTheInstaller() throws Exception {
        byte[] apk = new byte[300 * 1024];
        new Random(21).nextBytes(apk);
        server.addAppRelease("EN", "1.1", apk, "<b>Faster</b> start", false, null);

        MainActivity main = startMainActivity();
        until(() -> {
            View meDot = main.findViewById(R.id.version_reddot);
            return meDot != null && meDot.getVisibility() == View.VISIBLE ? meDot : null;
        });

        VersionActivity activity = Robolectric.setupActivity(VersionActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.newversion_reddot).getVisibility());
        assertEquals(app.getString(R.string.update_version_not_latest), text(activity, R.id.update_version_text));
        activity.findViewById(R.id.v_version_update).performClick();
        DialogFragment dialog = until(() -> dialog(activity));
        assertTrue(text(dialog, R.id.confirm_content).endsWith("Faster start"));
        dialog.getDialog().findViewById(R.id.dialog_confirm).performClick();

        Intent start = until(() -> {
            Intent started = shadowOf(app).getNextStartedService();
            return started != null && DownloadApkService.class.getName().equals(started.getComponent().getClassName())
                    ? started : null;
        });
        // started by hand, not through the controller, which would run the looper past the notification
        Robolectric.buildService(DownloadApkService.class, start).create().get().onStartCommand(start, 0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        final boolean[] notified = {false};
        Intent installer = until(() -> {
            notified[0] |= shadowOf(notifications).size() > 0;
            Intent started = shadowOf(app).getNextStartedActivity();
            return started != null && Intent.ACTION_VIEW.equals(started.getAction()) ? started : null;
        });

        assertTrue(notified[0]);
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("com.hikvision.automobileblack.fileprovider", installer.getData().getAuthority());
        assertArrayEquals(apk, Files.readAllBytes(new File(AppConfig.ROOT_DIR, "app-release.apk").toPath()));
        try (Cursor file = app.getContentResolver().query(installer.getData(), null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals("app-release.apk", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(apk.length, file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    private VersionActivity checkOnVersionScreen() {
        ShadowToast.reset();
        VersionActivity activity = Robolectric.setupActivity(VersionActivity.class);
        View progress = activity.findViewById(R.id.getting_version_progressbar);
        until(() -> progress.getVisibility() == View.GONE ? progress : null);
        return activity;
    }

    /** The main screen; the user comes back from the overlay setting, and the start check runs. */
    private MainActivity startMainActivity() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ShadowActivity.IntentForResult overlay = until(() -> shadowOf(main).getNextStartedActivityForResult());
        shadowOf(main).receiveResult(overlay.intent, Activity.RESULT_OK, null);
        return main;
    }

    private static DialogFragment dialog(FragmentActivity activity) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(HikDialogFragment.TAG);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(DialogFragment dialog, int id) {
        return ((TextView) dialog.getDialog().findViewById(id)).getText().toString();
    }

    private static <T> T until(PlayerHost.Probe<T> probe) {
        return PlayerHost.until(TIMEOUT_MS, probe);
    }
}

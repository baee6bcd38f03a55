package com.hikvision.automobile.fragment;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.calverel.library.DeviceTest;
import com.hikvision.automobile.Phone;
import com.hikvision.automobile.activity.MainActivity;
import com.hikvision.automobile.activity.SplashActivity;
import com.hikvision.automobile.config.AppConfig2;
import com.hikvision.automobile.utils.DbHelper;
import com.hikvision.automobile.utils.DeviceClient;
import com.hikvision.automobile.utils.PreferenceUtils;
import com.hikvision.automobileblack.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

import standin.DashCam;
import standin.MakerServer;
import standin.StandIns;

/**
 * The phone as the host sets it up (see StartApp): the server's address in the config file, the
 * phone on the dash-cam's Wi-Fi with the permissions granted; then the app from its launcher, and
 * a tap on "Connect" as the user would. The main looper runs with the clock while tests wait.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CameraTest {
    protected static final String SSID = Phone.DASH_CAM_SSID;
    protected static final String PHONE_ID = "phone-1";
    private static final long TIMEOUT_MS = 20000;

    protected DashCam dashCam;
    protected MakerServer server;
    protected Application app;
    protected ActivityController<MainActivity> mainController;
    protected MainActivity main;
    /** An error a background thread did not catch: reported by the test, not by ending the JVM. */
    private volatile Throwable uncaught;
    private Thread.UncaughtExceptionHandler appHandler;

    public interface Condition {
        boolean met();
    }

    @Before
    public void setUpPhone() throws Exception {
        dashCam = StandIns.dashCam();
        server = StandIns.server();
        app = RuntimeEnvironment.getApplication();
        appHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            error.printStackTrace();
            uncaught = error;
        });
        Phone.setUp(app);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, PHONE_ID);
        PreferenceUtils.putBoolean(app, "isFirst", false);
        PreferenceUtils.putBoolean(app, "feedback_dialog", true);
        // a new process: no saved devices, nothing uploaded yet
        DbHelper.dropDatabase();
        AppConfig2.deviceInfoUploaded = false;
        MainActivity.launched = false;
    }

    @After
    public void disconnect() {
        if (main != null) {
            CameraConnectedFragment connected = find(main, CameraConnectedFragment.class);
            if (connected != null && connected.getView() != null) {
                connected.getView().findViewById(R.id.btn_disconnect).performClick();
                await("disconnected", () -> find(main, CameraCardListFragment.class) != null);
            }
            mainController.pause().stop().destroy();
        }
        // the next test finds both clients closed and the device as it was
        DeviceClient.getInstance().stopClient();
        DeviceTest.disconnect();
        run(500);
        dashCam.setKind(DashCam.Kind.ENCRYPTED);
        dashCam.setForeignKey(false);
        dashCam.setClockOffset(0);
        Thread.setDefaultUncaughtExceptionHandler(appHandler);
        assertNull("uncaught " + uncaught, uncaught);
    }

    /** Splash, then the main screen it opens. */
    protected MainActivity startApp() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        run(2000);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertTrue(String.valueOf(next), next != null && MainActivity.class.getName().equals(next.getComponent().getClassName()));
        mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        main = mainController.get();
        run(500);
        return main;
    }

    /** From the start to the camera screen: "Connect" on the camera tab, then the session and its first queries. */
    protected CameraConnectedFragment connect() {
        startApp();
        CameraNotConnected2Fragment notConnected = find(main, CameraNotConnected2Fragment.class);
        assertTrue("not-connected page", notConnected != null);
        click(notConnected.getView().findViewById(R.id.btn_connect_wifi));
        return awaitConnected();
    }

    protected CameraConnectedFragment awaitConnected() {
        await("camera screen", () -> {
            CameraConnectedFragment connected = find(main, CameraConnectedFragment.class);
            return connected != null && connected.getView() != null
                    && connected.getView().findViewById(R.id.btn_disconnect).isEnabled();
        });
        return find(main, CameraConnectedFragment.class);
    }

    protected static void click(View view) {
        assertTrue("enabled", view.isEnabled());
        view.performClick();
    }

    /** The first added fragment of this type under the activity, at any depth. */
    protected static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment == null || !fragment.isAdded()) {
                continue;
            }
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            T child = find(fragment.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** Runs the main looper for about this long, its clock moving with the real one. */
    protected static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    protected static void await(String what, Condition condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.met()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            step();
        }
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

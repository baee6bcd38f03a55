package com.hikvision.automobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calverel.library.DeviceTest;
import com.hikvision.automobile.activity.CalverelApiDemoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.DashCam;
import standin.StandIns;

/**
 * The host's part of a start, run by the README's start command (not by the tests): the dash-cam
 * and the server stand-ins on loopback, the phone as Phone sets it up (the config file with
 * 127.0.0.1, the dash-cam's Wi-Fi); then the launcher activity (or -Dstart.activity), twice (a
 * first start, then a later one), following each activity the app starts, printing each screen's
 * texts and writing its PNG under target/screens/. -Dstart.device=PLAIN makes the dash-cam one
 * that answers without a key. -Dstart.tap=<view id name> plays the user's part once: the first
 * screen showing that view gets a tap on it, and is shown again after. Given the library's demo
 * screen, it first opens the library's session with the dash-cam, as a caller of the library does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    private static final long SCREEN_MS = 4000;
    private static final int MAX_SCREENS = 6;
    private int shot;
    private String tap = System.getProperty("start.tap", "");

    @Test
    public void start() throws Exception {
        StandIns.dashCam().setKind(DashCam.Kind.valueOf(System.getProperty("start.device", "ENCRYPTED")));
        StandIns.server();
        Application app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
        String name = System.getProperty("start.activity", "");
        if (CalverelApiDemoActivity.class.getName().equals(name)) {
            openLibrarySession();
        }
        for (int start = 0; start < 2; start++) {
            Intent intent = name.isEmpty()
                    ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                    : new Intent().setClassName(app, name);
            follow(app, intent);
        }
    }

    /** The library's connect, then its session once the link is up, as a caller of the library does. */
    private static void openLibrarySession() throws InterruptedException {
        DeviceTest.connect();
        for (int i = 0; DeviceTest.session.value == null && DeviceTest.session.error == null && i < 100; i++) {
            settle(100);
        }
        System.out.println("-- library session: " + (DeviceTest.session.value != null ? "open"
                : DeviceTest.session.error != null ? "refused: " + DeviceTest.session.error.getErrorMsg() : "no answer"));
    }

    /** Starts the intent's activity and each one it starts in turn, showing every screen. */
    private void follow(Application app, Intent intent) throws Exception {
        for (int i = 0; intent != null && i < MAX_SCREENS; i++) {
            if (intent.getComponent() == null) {
                // a system screen (settings, permissions): the host shows none
                System.out.println("-- system screen: " + intent.getAction());
                intent = shadowOf(app).getNextStartedActivity();
                continue;
            }
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            settle(SCREEN_MS);
            show(activity);
            View shown = tap.isEmpty() ? null
                    : findShown(activity.getWindow().getDecorView(), app.getResources().getIdentifier(tap, "id", app.getPackageName()));
            if (shown != null) {
                System.out.println("-- tap: " + tap);
                tap = "";
                shown.performClick();
                settle(3 * SCREEN_MS);
                show(activity);
            }
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    /** Runs the main looper for about this long, its clock moving with the real one. */
    private static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private static View findShown(View view, int id) {
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findShown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, (++shot) + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   " + png.getPath());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

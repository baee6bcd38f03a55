package com.hikvision.automobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hikvision.automobile.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.DashCam;
import standin.MakerServer;

/**
 * The host's part of a start, run by the README's start command (not by the tests): the dash-cam
 * and the server stand-ins on loopback, the config file with 127.0.0.1, the phone on the dash-cam's
 * Wi-Fi; then the launcher activity (or -Dstart.activity), twice (a first start, then a later one),
 * following each activity the app starts, printing each screen's texts and writing its PNG under
 * target/screens/. -Dstart.device=PLAIN makes the dash-cam one that answers without a key.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    private static final long SCREEN_MS = 4000;
    private static final int MAX_SCREENS = 6;
    private int shot;

    @Test
    public void start() throws Exception {
        DashCam dashCam = new DashCam(DashCam.Kind.valueOf(System.getProperty("start.device", "ENCRYPTED")));
        dashCam.start();
        MakerServer server = MakerServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            File config = new File(AppConfig.CONFIG_FILE_PATH);
            config.getParentFile().mkdirs();
            Files.write(config.toPath(), MakerServer.HOST.getBytes(StandardCharsets.UTF_8));
            joinDashCamWifi(app);
            String name = System.getProperty("start.activity", "");
            for (int start = 0; start < 2; start++) {
                Intent intent = name.isEmpty()
                        ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                        : new Intent().setClassName(app, name);
                follow(app, intent);
            }
        } finally {
            server.stop();
            dashCam.stop();
        }
    }

    private static void joinDashCamWifi(Application app) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"" + AppConfig.CAR_WIFI_SSIDS[0] + "0001\"");
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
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
            long end = System.currentTimeMillis() + SCREEN_MS;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                Thread.sleep(50);
            }
            show(activity);
            intent = shadowOf(app).getNextStartedActivity();
        }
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

package com.hikvision.automobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.calverel.library.CalverelClient;
import com.calverel.library.DeviceTest;
import com.calverel.library.api.CapabilityCommands;
import com.hikvision.automobile.fragment.HikDialogFragment;
import com.hikvision.automobile.model.GetTokenNumberJson;
import com.hikvision.automobile.utils.DeviceClient;
import com.hikvision.automobile.utils.FirmwareUtil;
import com.hikvision.automobile.utils.PreferenceUtils;
import com.hikvision.automobileblack.R;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.DashCam;

/**
 * The settings screens against the dash-cam stand-in. By default through the library session that
 * DeviceTest opens, with the capabilities cached per model and language as the camera screen
 * caches them; after plain(), through a DeviceClient session on a device that answers without a
 * key, with the library session closed, as the app falls back to it. Screens are started with
 * the intents their callers build; each started screen is destroyed after the test.
 */
public abstract class SettingsScreenTest extends DeviceTest {
    private final List<ActivityController<?>> started = new ArrayList<>();
    private final Map<Integer, String> replies = new ConcurrentHashMap<>();
    private boolean plain;

    /** A device that answers the library's session without a key: the app then talks to it through DeviceClient. */
    protected void plain() {
        disconnect();
        plain = true;
        dashCam.setKind(DashCam.Kind.PLAIN);
        connect();
        await(() -> session.error != null && !CalverelClient.getInstance().isTokenValid());
        // a fresh client, as at the app's start: screens of earlier tests may still listen to the old one
        DeviceClient stale = DeviceClient.getInstance();
        stale.reset();
        await(() -> DeviceClient.getInstance() != stale);
        DeviceClient.getInstance().registerListener("test", Arrays.asList(257, 258), (msgId, message) -> replies.put(msgId, message));
        DeviceClient.getInstance().initClient(RuntimeEnvironment.getApplication());
        await(() -> replies.containsKey(257));
        DeviceClient.getInstance().setToken(JSON.parseObject(replies.get(257), GetTokenNumberJson.class).getParam());
    }

    /** What the camera screen keeps after connecting: the device's model and its capabilities. */
    protected void cacheCapabilities() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        FirmwareUtil.getInstance(app).setDeviceInfo(DashCam.MODEL, DashCam.VERSION, "EN", DashCam.VERSION);
        String key = FirmwareUtil.getInstance(app).getModelLanguageKey();
        PreferenceUtils.saveObject(app, ok(CapabilityCommands::getImageCapabilities), key, "image_capabilities");
        PreferenceUtils.saveObject(app, ok(CapabilityCommands::getDeviceCapabilities), key, "device_capabilities");
        PreferenceUtils.saveObject(app, ok(CapabilityCommands::getNetworkCapabilities), key, "network_capabilities");
        PreferenceUtils.saveObject(app, ok(CapabilityCommands::getStorageCapabilities), key, "storage_capabilities");
        PreferenceUtils.saveObject(app, ok(CapabilityCommands::getPromptCapabilities), key, "prompt_capabilities");
        PreferenceUtils.saveObject(app, ok(CapabilityCommands::getAlertCapabilities), key, "alert_capabilities");
        PreferenceUtils.saveObject(app, ok(CapabilityCommands::getSensorCapabilities), key, "sensor_capabilities");
        PreferenceUtils.saveObject(app, ok(CapabilityCommands::getTimeCapabilities), key, "time_capabilities");
    }

    /**
     * Starts a screen. The library's heartbeat counts its replies on the main looper, which stands
     * still while Robolectric builds a screen, so it is held over the build as a running looper
     * would keep it.
     */
    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        boolean beating = CalverelClient.getInstance().isTokenValid();
        if (beating) {
            CalverelClient.getInstance().stopHeartbeat();
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        if (beating) {
            CalverelClient.getInstance().startHeartbeat();
        }
        return controller.get();
    }

    /** Starts the screen the activity asks for, with its intent. */
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** Hands a finished screen's result back to the one that started it. */
    protected static void returnResult(Activity from, Activity child) {
        assertTrue("still open", child.isFinishing());
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    protected static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    /** Waits for the screen's confirmation and taps its confirm button. */
    protected static void confirm(FragmentActivity screen) {
        View[] button = new View[1];
        await(() -> (button[0] = confirmButton(screen)) != null);
        button[0].performClick();
    }

    private static View confirmButton(FragmentActivity screen) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HikDialogFragment && fragment.getView() != null && !fragment.isRemoving()) {
                return fragment.getView().findViewById(R.id.dialog_confirm);
            }
        }
        return null;
    }

    /** Lets replies already under way arrive. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > end);
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static boolean tokenValid() {
        return CalverelClient.getInstance().isTokenValid();
    }

    @After
    public void closeScreensAndSession() {
        for (ActivityController<?> controller : started) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        if (plain) {
            DeviceClient.getInstance().stopClient();
            await(() -> replies.containsKey(258));
            DeviceClient.getInstance().unregisterListener("test");
            dashCam.setKind(DashCam.Kind.ENCRYPTED);
        }
    }
}

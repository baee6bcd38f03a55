package com.hikvision.automobile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.calverel.library.DeviceTest;
import com.hikvision.automobile.activity.SplashActivity;
import com.hikvision.automobile.config.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import standin.MakerServer;
import standin.StandIns;

/**
 * Points the app at the server stand-in as a start does: the config file holds 127.0.0.1 and
 * SplashActivity reads it into the server addresses. Replies arrive on the main looper, which
 * await runs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    private static final long TIMEOUT_MS = 15000;

    protected static MakerServer server;

    @Before
    public void pointAppAtServer() throws Exception {
        server = StandIns.server();
        File config = new File(AppConfig.CONFIG_FILE_PATH);
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), MakerServer.HOST.getBytes(StandardCharsets.UTF_8));
        Robolectric.buildActivity(SplashActivity.class).create();
    }

    /** What a test left queued runs while its application still stands, not in the next test's set-up. */
    @After
    public void runWhatIsLeft() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void await(BooleanSupplier condition) {
        DeviceTest.await(TIMEOUT_MS, condition::getAsBoolean);
    }

    /** The first view of this type in the tree under view, depth first. */
    protected static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

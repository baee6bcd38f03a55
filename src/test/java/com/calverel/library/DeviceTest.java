package com.calverel.library;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calverel.library.api.SessionApi;
import com.calverel.library.callback.ModelCallback;
import com.calverel.library.callback.ModelObserver;
import com.calverel.library.callback.TypedCallback;
import com.calverel.library.model.StatusInfo;
import com.calverel.library.model.param.AesKeyParam;
import com.calverel.library.model.param.BaseBO;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.DashCam;
import standin.StandIns;

/**
 * Runs the library against the dash-cam stand-in on 127.0.0.1 (surefire sets device.host). One
 * device and one session serve all tests; a test that ends the session leaves the next to connect.
 * Replies arrive on the main looper, which the waits run. The phone is in China, as the library's
 * default country assumes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public abstract class DeviceTest {
    private static final long TIMEOUT_MS = 15000;

    protected static DashCam dashCam;
    public static Reply<AesKeyParam> session;
    /** What the status listener last got through onRemoved. */
    protected static StatusInfo removed;

    public interface Request<B extends BaseBO> {
        int send(TypedCallback<B> callback);
    }

    public interface Condition {
        boolean met();
    }

    public static class Reply<B extends BaseBO> implements TypedCallback<B> {
        public volatile B value;
        public volatile BaseBO error;

        @Override
        public void onError(BaseBO info) {
            error = info;
        }

        @Override
        public void onSuccess(B info) {
            value = info;
        }
    }

    @Before
    public void connectToDashCam() throws Exception {
        // a new device when another sandbox's tests have restarted the stand-ins
        boolean sameDevice = dashCam == StandIns.dashCam();
        dashCam = StandIns.dashCam();
        dashCam.setKind(DashCam.Kind.ENCRYPTED);
        dashCam.setForeignKey(false);
        if (!sameDevice || !CalverelClient.getInstance().isRtspConnected() || session == null || session.value == null) {
            connect();
            await(() -> session.value != null && CalverelClient.getInstance().isTokenValid());
        }
    }

    /** Connects as the app does: once the link is up, the status listener starts the session. */
    public static void connect() {
        final Reply<AesKeyParam> reply = new Reply<>();
        session = reply;
        CalverelClient.getInstance().connect(RuntimeEnvironment.getApplication(), "127.0.0.1", new ModelCallback() {
            @Override
            public void onAdded(StatusInfo info) {
                SessionApi.startSession(reply);
            }

            @Override
            public void onRemoved(StatusInfo info) {
                removed = info;
            }
        });
    }

    public static void disconnect() {
        final boolean[] closed = {false};
        CalverelClient.getInstance().disconnect(new ModelObserver() {
            @Override
            public void onAdded(StatusInfo info) {
                closed[0] = true;
            }

            @Override
            public void onRemoved(StatusInfo info) {
            }
        });
        await(() -> closed[0]);
    }

    /** Sends a request and waits for its reply, whichever way it comes. */
    protected static <B extends BaseBO> Reply<B> call(Request<B> request) {
        final Reply<B> reply = new Reply<>();
        assertTrue("not sent", request.send(reply) > 0);
        await(() -> reply.value != null || reply.error != null);
        return reply;
    }

    /** Sends a request and returns its successful reply. */
    protected static <B extends BaseBO> B ok(Request<B> request) {
        Reply<B> reply = call(request);
        assertNull(reply.error == null ? null : reply.error.getErrorMsg(), reply.error);
        return reply.value;
    }

    protected static void await(Condition condition) {
        await(TIMEOUT_MS, condition);
    }

    /** Runs the main looper until the condition holds; the test fails after timeoutMs. */
    public static void await(long timeoutMs, Condition condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.met()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                fail("interrupted");
            }
        }
    }
}

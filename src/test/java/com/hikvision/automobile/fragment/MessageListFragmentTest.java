package com.hikvision.automobile.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.hikvision.automobile.ServerTest;
import com.hikvision.automobile.activity.MapBroadcastActivity;
import com.hikvision.automobile.activity.MessageCenterActivity;
import com.hikvision.automobile.activity.SplashActivity;
import com.hikvision.automobile.config.AppConfig;
import com.hikvision.automobile.config.AppConfig2;
import com.hikvision.automobile.model.BroadcastBO;
import com.hikvision.automobile.utils.BroadcastTypeUtils;
import com.hikvision.automobile.utils.SslUtils;
import com.hikvision.automobileblack.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class MessageListFragmentTest extends ServerTest {

    /**
     * Without broadcasts the message center shows the empty page. With the server out of reach it
     * shows the error page, whose retry loads the first page; pulling up at the end loads the
     * next; a tapped broadcast opens on the map.
     */
    @Test
    public void emptyAndErrorPagesThenMoreLoadAndABroadcastOpensOnTheMap() throws Throwable {
        server.clearBroadcasts();
        FragmentManager empty = Robolectric.setupActivity(MessageCenterActivity.class).getSupportFragmentManager();
        await(() -> empty.findFragmentByTag("AlbumEmptyFragment") != null);
        for (int i = 0; i < 25; i++) {
            publish(i % 8 + 1, "Road " + i);
        }
        pointAppAt("127.0.0.2");
        MessageCenterActivity activity = Robolectric.setupActivity(MessageCenterActivity.class);
        FragmentManager fragments = activity.getSupportFragmentManager();
        await(() -> fragments.findFragmentByTag("AlbumErrorFragment") != null);
        pointAppAt("127.0.0.1");
        activity.findViewById(R.id.btn_retry).performClick();
        await(() -> fragments.findFragmentByTag("MessageListFragment") != null);
        RecyclerView list = activity.findViewById(R.id.rv_broadcast);
        assertEquals(20, list.getAdapter().getItemCount());

        list.scrollToPosition(19);
        shadowOf(Looper.getMainLooper()).idle();
        pullUp(activity.findViewById(R.id.srl_broadcast));
        await(() -> list.getAdapter().getItemCount() == 25);

        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        BroadcastBO newest = (BroadcastBO) intent.getSerializableExtra(MapBroadcastActivity.PARAM_BROADCAST);
        assertEquals("Road 24", newest.getLocation());
        MapBroadcastActivity map = Robolectric.buildActivity(MapBroadcastActivity.class, intent).setup().get();
        assertEquals(BroadcastTypeUtils.getBroadcastType(map, newest.getType()),
                ((TextView) map.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("#" + newest.getLocation() + "#" + BroadcastTypeUtils.getBroadcastTypeContent(map, newest.getType()),
                ((TextView) map.findViewById(R.id.tv_message)).getText().toString());
        assertEquals(View.VISIBLE, map.findViewById(R.id.map_view).getVisibility());
    }

    /**
     * A reply that reaches a stopped message center still shows its page, and a request cancelled
     * by a rotation's destroy is dropped without a crash.
     */
    @Test
    public void pagesChangeSafelyAfterTheStateIsSaved() throws Throwable {
        server.clearBroadcasts();
        ActivityController<MessageCenterActivity> stopped = Robolectric.buildActivity(MessageCenterActivity.class).setup();
        stopped.pause().saveInstanceState(new Bundle()).stop();
        FragmentManager fragments = stopped.get().getSupportFragmentManager();
        await(() -> fragments.findFragmentByTag("AlbumEmptyFragment") != null);

        Robolectric.buildActivity(MessageCenterActivity.class).setup().pause().saveInstanceState(new Bundle()).stop().destroy();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The config file names the server, as at a start. */
    private static void pointAppAt(String ip) throws Exception {
        Files.write(new File(AppConfig.CONFIG_FILE_PATH).toPath(), ip.getBytes(StandardCharsets.UTF_8));
        Robolectric.buildActivity(SplashActivity.class).create();
    }

    /** A broadcast from another phone, posted as BroadcastPublishActivity does. */
    private static void publish(int type, String location) throws Throwable {
        RequestParams params = new RequestParams(AppConfig2.BASE_URL_8090 + "app/broadcast/broadcast.go");
        params.setSslSocketFactory(SslUtils.createSocketFactory(RuntimeEnvironment.getApplication()));
        params.addBodyParameter("gtId", "another-phone");
        params.addBodyParameter("type", String.valueOf(type));
        params.addBodyParameter("longitude", "120.2");
        params.addBodyParameter("latitude", "30.3");
        params.addBodyParameter("location", location);
        x.http().postSync(params, String.class);
    }

    private static void pullUp(View layout) {
        long time = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        float y = layout.getHeight() * 0.8f;
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 4; step++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 20, MotionEvent.ACTION_MOVE, x, y - step * 150, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x, y - 600, 0));
    }
}

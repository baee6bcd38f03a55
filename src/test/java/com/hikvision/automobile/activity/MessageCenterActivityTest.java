package com.hikvision.automobile.activity;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.hikvision.automobile.ServerTest;
import com.hikvision.automobile.config.AppConfig2;
import com.hikvision.automobile.fragment.MessageListFragment;
import com.hikvision.automobile.model.BroadcastBO;
import com.hikvision.automobile.utils.SslUtils;
import com.hikvision.automobileblack.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.List;

public class MessageCenterActivityTest extends ServerTest {

    @Test
    public void firstPageOfKeptBroadcastsIsListedNewestFirst() throws Throwable {
        for (int i = 1; i <= 21; i++) {
            publish("Street " + i);
        }
        MessageCenterActivity activity = Robolectric.setupActivity(MessageCenterActivity.class);
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("MessageListFragment") != null);
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("MessageListFragment");
        List<?> page = (List<?>) fragment.getArguments().getSerializable(MessageListFragment.messageListKey);
        assertEquals(20, page.size());
        assertEquals("Street 21", ((BroadcastBO) page.get(0)).getLocation());
        RecyclerView list = activity.findViewById(R.id.rv_broadcast);
        assertEquals(20, list.getAdapter().getItemCount());
    }

    /** Posts a broadcast as BroadcastPublishActivity does. */
    private static void publish(String location) throws Throwable {
        RequestParams params = new RequestParams(AppConfig2.BASE_URL_8090 + "app/broadcast/broadcast.go");
        params.setSslSocketFactory(SslUtils.createSocketFactory(RuntimeEnvironment.getApplication()));
        params.addBodyParameter("gtId", "another-phone");
        params.addBodyParameter("mac", "");
        params.addBodyParameter("type", "1");
        params.addBodyParameter("longitude", "120.2");
        params.addBodyParameter("latitude", "30.3");
        params.addBodyParameter("location", location);
        x.http().postSync(params, String.class);
    }
}

package com.hikvision.automobile.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.hikvision.automobile.ServerTest;
import com.hikvision.automobile.activity.MainActivity;
import com.hikvision.automobile.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

public class PushTest extends ServerTest {

    /**
     * The splash screen (run by ServerTest) starts the push client: its client id is kept as
     * getui_id; a pushed payload reaches HikIntentService and becomes a notification that opens
     * MainActivity.
     */
    @Test
    public void clientIdIsKeptAndAPushBecomesANotification() {
        Application app = RuntimeEnvironment.getApplication();
        Intent pushService = shadowOf(app).getNextStartedService();
        assertEquals(HikPushService.class.getName(), pushService.getComponent().getClassName());
        Intent registration = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(HikIntentService.class, registration).create().handleIntent();
        String clientId = PreferenceUtils.getString(app, "getui_id");
        assertFalse(clientId.isEmpty());

        // a message arrives at the push service
        byte[] payload = "[{\"model\":\"DC-1\",\"version\":\"V2.0\",\"serialNumber\":\"SN42\"}]".getBytes(StandardCharsets.UTF_8);
        Robolectric.buildService(HikPushService.class, new Intent(app, HikPushService.class).putExtra("gt_payload", payload))
                .create().startCommand(0, 1);
        Robolectric.buildIntentService(HikIntentService.class, shadowOf(app).getNextStartedService()).create().handleIntent();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification("SN42", 1);
        assertEquals(app.getString(com.hikvision.automobileblack.R.string.notifaction_title, "DC-1"),
                shadowOf(notification).getContentTitle().toString());
        assertEquals(app.getString(com.hikvision.automobileblack.R.string.notifaction_content, "V2.0"),
                shadowOf(notification).getContentText().toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}

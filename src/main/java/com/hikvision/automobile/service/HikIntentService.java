/*
 * Receives callbacks from the push SDK's GTIntentService. A transmitted message payload is decoded
 * as UTF-8 JSON, and its first array element becomes a notification showing the model and version.
 * Tapping that notification opens MainActivity. The client ID the SDK reports is saved to
 * preferences under "getui_id". The pid, online-state and command callbacks only log.
 */
package com.hikvision.automobile.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.activity.MainActivity;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.PreferenceUtils;
import com.hikvision.automobileblack.R;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.nio.charset.Charset;

public class HikIntentService extends GTIntentService {

    private int pendingCount;
    private static final int NOTIFICATION_ID = 1;

    public HikIntentService() {
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Logger.info("getui", "HikIntentService onReceiveServicePid = " + pid);

    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        // The raw payload bytes are decoded as UTF-8 before logging and parsing.
        String message = new String(msg.getPayload(), Charset.forName("UTF-8"));
        Logger.info("getui", "HikIntentService onReceiveMessageData = " + message);

        JSONArray array = JSON.parseArray(message);
        // A null or empty array produces no notification.
        if (array == null || array.size() == 0) {
            return;
        }

        // Only the first element is used; any further elements are ignored.
        JSONObject object = array.getJSONObject(0);

        Intent mainIntent = new Intent(MyApplication.getContext(), MainActivity.class);
        // Built from the application context with request code 0, so every notification opens
        // MainActivity with the same PendingIntent.
        PendingIntent mainPendingIntent = PendingIntent.getActivity(MyApplication.getContext(), 0, mainIntent, 0);

        NotificationManager nm = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        // The "model" value is formatted into both the title and the ticker; "version" goes into
        // the content text.
        notificationBuilder.setContentTitle(getString(R.string.notifaction_title, object.getString("model")));
        notificationBuilder.setTicker(getString(R.string.notifaction_title, object.getString("model")));
        notificationBuilder.setContentText(getString(R.string.notifaction_content, object.getString("version")));
        notificationBuilder.setContentIntent(mainPendingIntent);
        notificationBuilder.setNumber(0);
        notificationBuilder.setAutoCancel(true);
        // The tag is the "serialNumber" value with the fixed ID 1. Messages for different serial
        // numbers each get their own notification, while a repeat for the same serial replaces the
        // earlier one.
        nm.notify(object.getString("serialNumber"), NOTIFICATION_ID, notificationBuilder.build());
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Logger.info("getui", "HikIntentService clientId = " + clientid);
        // Overwrites any ID stored earlier under the same key.
        PreferenceUtils.putString(context, "getui_id", clientid);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Logger.info("getui", "HikIntentService onReceiveOnlineState = " + online);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        Logger.info("getui", "HikIntentService onReceiveCommandResult = " + cmdMessage);

    }

}

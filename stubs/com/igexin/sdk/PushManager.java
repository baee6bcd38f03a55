// Stand-in for the Getui push SDK (not served): starts the app's push service and hands its intent service a client id kept in preferences.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static final PushManager instance = new PushManager();
    private Class<? extends GTIntentService> intentServiceClass;

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context, Class<?> serviceClass) {
        context.startService(new Intent(context, serviceClass));
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        intentServiceClass = serviceClass;
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId(context));
        intent.putExtra(GTIntentService.EXTRA_ONLINE, true);
        context.startService(intent);
    }

    Class<? extends GTIntentService> getIntentServiceClass() {
        return intentServiceClass;
    }

    /** One id per installation, made on first use. */
    private static synchronized String clientId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("gt_push", Context.MODE_PRIVATE);
        String id = preferences.getString("client_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("client_id", id).apply();
        }
        return id;
    }
}

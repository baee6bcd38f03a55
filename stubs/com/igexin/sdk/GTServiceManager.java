// Stand-in for the Getui push SDK (not served): runs inside the app's push service; a payload sent to that service goes on to the registered intent service.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class GTServiceManager {
    private static final GTServiceManager instance = new GTServiceManager();

    public static GTServiceManager getInstance() {
        return instance;
    }

    public void onCreate(Service service) {
    }

    /** An intent carrying a payload (extra "gt_payload", bytes) is handed on as message data. */
    public int onStartCommand(Service service, Intent intent, int flags, int startId) {
        Class<? extends GTIntentService> target = PushManager.getInstance().getIntentServiceClass();
        if (intent != null && intent.hasExtra(GTIntentService.EXTRA_PAYLOAD) && target != null) {
            Intent message = new Intent(service, target);
            message.putExtra(GTIntentService.EXTRA_PAYLOAD, intent.getByteArrayExtra(GTIntentService.EXTRA_PAYLOAD));
            service.startService(message);
        }
        return Service.START_STICKY;
    }

    /** No binding: the app hears the push client through its intent service. */
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }
}

/*
 * Acts as a Service shell that hands each lifecycle callback to the push SDK's GTServiceManager
 * singleton, logging each call first. The start result and the binder come from the manager rather
 * than the base Service.
 */
package com.hikvision.automobile.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.hikvision.automobile.utils.Logger;
import com.igexin.sdk.GTServiceManager;

public class HikPushService extends Service {
    public HikPushService() {
    }

    @Override
    public void onCreate() {
        Logger.info("getui", "HikPushService onCreate");
        super.onCreate();
        // The superclass runs before forwarding here and in onDestroy and onLowMemory.
        GTServiceManager.getInstance().onCreate(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info("getui", "HikPushService onStartCommand");
        // The superclass result is discarded, so the restart behaviour is whatever
        // GTServiceManager returns.
        super.onStartCommand(intent, flags, startId);
        return GTServiceManager.getInstance().onStartCommand(this, intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.info("getui", "HikPushService onBind");
        // Binding is delegated entirely, so clients receive the manager's binder.
        return GTServiceManager.getInstance().onBind(intent);
    }

    @Override
    public void onDestroy() {
        Logger.info("getui", "HikPushService onDestroy");
        super.onDestroy();
        GTServiceManager.getInstance().onDestroy();
    }

    @Override
    public void onLowMemory() {
        Logger.info("getui", "HikPushService onLowMemory");
        super.onLowMemory();
        GTServiceManager.getInstance().onLowMemory();
    }
}

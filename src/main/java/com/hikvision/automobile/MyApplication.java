package com.hikvision.automobile;

import android.app.Application;
import android.content.Context;

import com.hikvision.automobile.utils.CrashHandler;

import org.xutils.x;

/**
 * 应用入口：初始化xUtils与崩溃日志
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        x.Ext.init(this);
        CrashHandler.getInstance().init(this);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }
}

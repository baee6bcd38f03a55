package com.hikvision.automobile.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Date;

/**
 * 应用信息工具类
 */
public class AppUtils {

    private static final String TAG = AppUtils.class.getSimpleName();

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * The time this build was installed or last updated; null when unknown.
     */
    public static Date getBuildDate(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        return info == null || info.lastUpdateTime <= 0 ? null : new Date(info.lastUpdateTime);
    }

    public static boolean isWeChatInstalled(Context context) {
        return getPackageInfo(context, "com.tencent.mm") != null;
    }

    public static boolean isQQInstalled(Context context) {
        return getPackageInfo(context, "com.tencent.mobileqq") != null;
    }

    public static boolean isWeiboInstalled(Context context) {
        return getPackageInfo(context, "com.sina.weibo") != null;
    }

    private static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.debug(TAG, packageName + " not installed");
            return null;
        }
    }
}

/*
 * Checks a remote update endpoint for a newer app version and, when one is offered, starts
 * DownloadApkService to fetch the APK. checkUpdate posts the installed version name, fixed device
 * type and model codes, the server IP and a CN/EN language code, then parses the JSON reply in the
 * xUtils callback and stores the latest version, download URL and update text in the singleton's
 * fields. isNeedUpdate, getUpdateInfo and updateIfNeeded read those fields, so they only have
 * results after a check has succeeded. Each outcome is reported through at most one UpdateListener
 * method, and a null listener hears nothing.
 */
package com.hikvision.automobile.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.config.AppConfig;
import com.hikvision.automobile.config.AppConfig2;
import com.hikvision.automobile.service.DownloadApkService;

import java.io.File;
import java.util.Locale;

import javax.net.ssl.SSLSocketFactory;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import permission.PermissionHelper;

/**
 * apk在线升级相关业务管理
 */
public class AppUpdateManager {

    public static final String TAG = AppUpdateManager.class.getSimpleName();
    /** 应用更新接口返回的成功码 */
    private static final String successCode = "200";
    /** 应用无需更新的返回码A */
    private static final String noUpdateCodeA = "120001";
    /** 应用无需更新的返回码B */
    private static final String noUpdateCodeB = "120002";
    /** 应用无需更新的返回码C */
    private static final String noUpdateCodeC = "120014";
    /** 强制升级 */
    private static final int forceFlag = 1;
    /** 设备类型码 */
    private static final String deviceTypeCode = "1";
    /** 型号标识码 */
    private static final String modelCode = "1";
    /** apk存储路径 */
    private static final String apkSavePath = AppConfig.ROOT_DIR + File.separator + "app-release.apk";

    /** 最新版本 */
    private String latestVersion;
    /** 更新信息 */
    private String updateInfo;
    /** 下载路径 */
    private String downloadUrl;

    /**
     * The instance is created when getInstance first touches InstanceHolder, and JVM class
     * initialization makes that creation happen once even with concurrent callers.
     */
    private static class InstanceHolder {
        static AppUpdateManager instance = new AppUpdateManager();
    }

    /**
     * 单例模式,创建AppUpdateManager对象
     *
     * @return AppUpdateManager
     */
    @NonNull
    public static AppUpdateManager getInstance() {
        return AppUpdateManager.InstanceHolder.instance;
    }

    /**
     * Results of one checkUpdate call: onSuccess reports through exactly one of these methods,
     * onError reports through onRequestFailed, and a cancelled request reports through none.
     */
    public interface UpdateListener {
        /**
         * APP更新检查结果
         *
         * @param isNeed 是否需要更新
         */
        void onCheckResult(boolean isNeed);

        /**
         * 请求APP更新接口失败回调
         *
         * @param ex {@link Throwable}
         */
        void onRequestFailed(Throwable ex);

        /**
         * 请求APP更新检查返回码为200且isForceUpdate字段为1时,强制更新处理
         *
         * @param version 最新版本
         * @param updateInfo 更新信息
         */
        void onForceUpdate(String version, String updateInfo);

        /**
         * 服务器程序异常
         *
         * @param retCode 返回码非200
         * @param retMsg 后台程序异常提示信息
         */
        void onServerError(String retCode, String retMsg);
    }

    /**
     * 检查APP是否需要更新
     *
     * @param context {@link Context}
     * @param listener {@link UpdateListener}
     */
    public void checkUpdate(@NonNull final Context context, @Nullable final UpdateListener listener) {
        // The check is a form POST whose body parameters are added below; the URL is built from
        // AppConfig2.BASE_URL_8090.
        RequestParams params = new RequestParams(AppConfig2.BASE_URL_8090 + "app/firmware/updateFirmware.go");
        // The custom socket factory is set only when SslUtils returns one; otherwise the request
        // keeps the library's own setting.
        SSLSocketFactory sslFactory = SslUtils.createSocketFactory(context);
        if (sslFactory != null) {
            params.setSslSocketFactory(sslFactory);
        }
        // The installed version name is sent to the server and is also what latestVersion is later
        // compared against.
        params.addBodyParameter("version", AppUtils.getVersionName(context));
        params.addBodyParameter("deviceType", deviceTypeCode);
        params.addBodyParameter("model", modelCode);
        params.addBodyParameter("ip", AppConfig2.SERVER_IP);
        params.addBodyParameter("language", getLanguageCode(context));
        // The log call is wrapped so that an exception from toJSONString cannot stop the request
        // from being sent.
        try {
            Logger.info("httpUtils", "get app upgrade request: " + params.toJSONString());
        } catch (Exception e) {
            Logger.info("httpUtils", e.getMessage());
        }
        // The callback runs after checkUpdate has returned, so the fields it writes are not yet
        // set when checkUpdate returns.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Logger.info("httpUtils", "get app upgrade result: " + s);
                try {
                    // Expected reply shape is {result:{code, msg, data:{...}}}; malformed JSON or
                    // a missing result or data object throws into the catch below and is reported
                    // as onRequestFailed.
                    JSONObject result = JSON.parseObject(s).getJSONObject("result");
                    String code = result.getString("code");
                    if (successCode.equals(code)) {
                        JSONObject data = result.getJSONObject("data");
                        // 最新版本
                        latestVersion = data.getString("version");
                        // 下载路径
                        downloadUrl = data.getString("resourceUrl");
                        // 是否强制更新
                        boolean isForce = data.getInteger("isForceUpdate") == forceFlag;
                        // 强制更新的最低版本号
                        String needVersion = data.getString("forceUpdateVersion");
                        // 更新信息
                        String updateInfo = data.getString("updateInfo");
                        // The local updateInfo hides the field of the same name, so the field is
                        // written through the qualified this.
                        AppUpdateManager.this.updateInfo = updateInfo;
                        // A missing isForceUpdate value fails when unboxed and ends in
                        // onRequestFailed. A forced update is reported only when the flag is 1 and
                        // StringUtils.isVersionNewer reports forceUpdateVersion newer than the
                        // installed version name.
                        if (isForce && StringUtils.isVersionNewer(needVersion, AppUtils.getVersionName(context))) {
                            // The forced path skips onCheckResult, but latestVersion and
                            // downloadUrl are already stored, so updateIfNeeded can still start
                            // the download.
                            forceUpdate(latestVersion, updateInfo);
                        } else {
                            // On the non-forced path onCheckResult receives isNeedUpdate, which is
                            // true whenever the server's version string differs from the installed
                            // one.
                            notifyCheckResult();
                        }
                    } else if (noUpdateCodeA.equals(code) || noUpdateCodeB.equals(code) || noUpdateCodeC.equals(code)) {
                        // 设置最新APP版本为当前版本，其他设置为空
                        latestVersion = AppUtils.getVersionName(context);
                        // Clearing the URL and setting latestVersion to the installed version
                        // makes isNeedUpdate false and turns updateIfNeeded into a no-op.
                        downloadUrl = null;
                        notifyCheckResult();
                    } else {
                        // Any code other than 200 and the three no-update codes is passed on as a
                        // server error, together with the reply's msg text.
                        String msg = result.getString("msg");
                        serverError(code, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handleRequestFailure(e);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Logger.error("httpUtils", "http error,error code is " + throwable.getMessage());
                handleRequestFailure(throwable);
            }

            // A cancelled request is only logged, so the listener receives no callback.
            @Override
            public void onCancelled(CancelledException e) {
                Logger.error("httpUtils", "onCancelled " + e.getMessage());
            }

            @Override
            public void onFinished() {
            }

            // Each of these helpers checks the listener for null, which lets checkUpdate accept a
            // null listener.
            private void forceUpdate(String version, String info) {
                if (listener != null) {
                    listener.onForceUpdate(version, info);
                }
            }

            private void notifyCheckResult() {
                if (listener != null) {
                    listener.onCheckResult(isNeedUpdate(context));
                }
            }

            private void serverError(String retCode, String retMsg) {
                if (listener != null) {
                    listener.onServerError(retCode, retMsg);
                }
            }

            private void handleRequestFailure(Throwable ex) {
                if (listener != null) {
                    listener.onRequestFailed(ex);
                }
            }
        });
    }

    /**
     * 判断是否已获取最新版本信息
     *
     * @return 判断结果
     */
    public boolean hasLatestVersion() {
        // latestVersion is null until a check has succeeded, so this returns false before that.
        return latestVersion != null;
    }
    /**
     * 获取更新信息
     *
     * @return 更新信息
     */
    public String getUpdateInfo() {
        return updateInfo;
    }

    /**
     * 判断是否需要更新
     *
     * @return true 有更新 false 无更新
     */
    public boolean isNeedUpdate(@NonNull Context context) {
        // Versions are compared by string inequality, not by order. A server version such as 1.0
        // against an installed 1.2 also counts as needing an update.
        return hasLatestVersion() && latestVersion != null && !latestVersion.equals(AppUtils.getVersionName(context));
    }

    /**
     * 如果需要更新就去下载服务器上最新的apk
     */
    public void updateIfNeeded(@NonNull Context context) {
        // A download starts only when the version differs and the URL is non-empty.
        if (isNeedUpdate(context) && !StringUtils.isEmpty(downloadUrl)) {
            startDownloadService(context);
        }
    }

    /**
     * 检查权限并下载APK更新
     */
    private void downloadWithPermission(@NonNull Context context) {
        // When WRITE_EXTERNAL_STORAGE is already granted the download starts at once; otherwise
        // only the permission request is made and no download starts here.
        String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
        if (PermissionHelper.hasPermissions(context, permissions)) {
            startDownloadService(context);
        } else {
            PermissionHelper.requestPermissions(context,
                    "", 1, permissions);
        }
    }

    /**
     * 启动文件下载服务
     */
    private void startDownloadService(@NonNull Context context) {
        // The URL and save path are read from the singleton when this runs and are passed to the
        // service as the extras apk_url and apk_path.
        Intent intent = new Intent(context, DownloadApkService.class);
        intent.putExtra("apk_url", downloadUrl);
        intent.putExtra("apk_path", apkSavePath);
        context.startService(intent);
    }

    /**
     * 获取语言种类
     *
     * @return 语言字符串
     */
    @NonNull
    private String getLanguageCode(@NonNull Context context) {
        Locale locale;
        // From Android N the configuration holds a locale list, and entry 0 is the primary locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }

        String language = "EN";
        if (locale != null) {
            // Any Chinese locale, whatever its region, maps to CN. Every other language, or a null
            // locale, leaves the default EN.
            if (locale.getLanguage().equals(new Locale("zh").getLanguage())) {
                language = "CN";
            }
        }
        return language;
    }

}

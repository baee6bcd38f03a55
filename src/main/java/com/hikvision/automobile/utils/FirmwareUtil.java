/*
 * Tracks the connected device's model, firmware version and language, asks the firmware server
 * whether a newer build exists, and maps each model and language to a folder for downloaded
 * firmware. One lazily created instance is shared. Its constructor seeds the fields from the
 * "deviceInfo" preferences, and setDeviceInfo can overwrite them. requestUpgrade posts those
 * fields; when the server has a newer version it fills latestVersion, localPath, resourceUrl and
 * md5Code before calling the UpgradeListener set by setListener, so those getters only carry
 * meaning after that callback. checkLocalFirmware and the build*Path methods share one layout:
 * FIRMWARE_DIR, then the model with '/' as '-', then "-", then the language, then a version folder
 * holding digicap.dav.
 */
package com.hikvision.automobile.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.config.AppConfig;
import com.hikvision.automobile.config.AppConfig2;
import com.hikvision.automobile.model.FirmwareJson;

import java.io.File;
import java.util.Locale;

import javax.net.ssl.SSLSocketFactory;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class FirmwareUtil {
    private String TAG = FirmwareUtil.class.getSimpleName();
    /**
     * Created by getInstance and also read by isC4Model and isFModel, which return false while it
     * is still null.
     */
    private static FirmwareUtil instance;
    // 请求参数
    private String model = "";

    // IP Camera当前版本号
    private String firmVersion = "";

    /**
     * Firmware language of the device; it goes into both the folder name and the key strings.
     */
    private String language = "";

    /**
     * Set only through setDeviceInfo and "" otherwise, so getModelLanguageVersionKey then ends in
     * a bare underscore, e.g. "DC-A1_en_".
     */
    private String targetVersion = "";

    // 最新版本号
    private String latestVersion;

    /**
     * Kept for building the SSL socket factory and for turning error codes into text inside the
     * callbacks.
     */
    private Context context;

    /**
     * The only result code the response handlers treat as success; codes are compared as strings,
     * not numbers.
     */
    private String successCode = "200";

    /**
     * Download URL of the newer firmware, written only by requestUpgrade when the server version
     * is newer; null until then.
     */
    private String resourceUrl;

    /**
     * Disk location for that newer firmware, built from this instance's model and language and the
     * server's version.
     */
    private String localPath;

    /**
     * Checksum from the last "200" reply of either request method, written even when that reply's
     * version is not newer.
     */
    private String md5Code;

    /**
     * Single receiver of upgrade results; while null, replies are still parsed and logged but no
     * one is told.
     */
    private UpgradeListener listener = null;

    private FirmwareUtil(Context context) {
        this.context = context;
        // Missing keys keep the "" initial values of the fields, so on a fresh install model,
        // version and language are all empty.
        SharedPreferences sp = this.context.getSharedPreferences("deviceInfo", Context.MODE_PRIVATE);
        model = sp.getString("firmName", model);
        firmVersion = sp.getString("firmVersion", firmVersion);
        language = sp.getString("firmLanguage", language);
        Logger.info(TAG, "Get device info: " + model + " / " + firmVersion + " / " + language);
    }

    public static FirmwareUtil getInstance(Context context) {
        // The object is created on the first call only; a context passed on a later call is
        // ignored and the first caller's context is kept.
        if (instance == null) {
            instance = new FirmwareUtil(context);
        }
        return instance;
    }

    /**
     * Changes only the in-memory fields; nothing is written back to the preferences, so a new
     * process starts again from the stored values.
     */
    public void setDeviceInfo(String model, String firmVersion, String language, String version) {
        this.model = model;
        this.firmVersion = firmVersion;
        this.language = language;
        this.targetVersion = version;
    }

    public String getModelLanguageKey() {
        // Example: model "DC/A1" with language "en" gives "DC-A1_en". The key uses '_' between the
        // parts, whereas the folder name uses '-' ("DC-A1-en").
        return model.replaceAll("/", "-") + "_" + language;
    }

    public String getModelLanguageVersionKey() {
        // Same key with the target version appended, e.g. "DC-A1_en_1.2.0".
        return model.replaceAll("/", "-") + "_" + language + "_" + targetVersion;
    }

    public void setListener(UpgradeListener listener) {
        this.listener = listener;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public String getFirmVersion() {
        return firmVersion;
    }

    public String getTargetVersion () {
        return targetVersion;
    }

    public String getModel() {
        return model;
    }

    public String getLanguage() {
        return language;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getMd5Code() {
        return md5Code;
    }

    /**
     * 本地是否存在固件，且版本号大于等于服务器最新版本
     * @param serverVersion 服务器最新版本
     * @return true / false
     */
    public boolean checkLocalFirmware(String serverVersion) {
        boolean result = false;
        String localVersion = FileUtil.getFirmwareVersion(buildModelDirPath(model, language));

        // If either version is empty the result stays false, and the firmware file is never looked
        // for.
        if (!StringUtils.isEmpty(localVersion) && !StringUtils.isEmpty(serverVersion)) {
            // The local copy passes when isVersionNewer(local, server) holds or the two strings
            // match ignoring case, e.g. "V1.2" against "v1.2".
            if (StringUtils.isVersionNewer(localVersion, serverVersion) || localVersion.equalsIgnoreCase(serverVersion)) {
                String firmwarePath = buildFirmwarePath(model, language, localVersion);
                if (FileUtil.fileExists(firmwarePath)) {
                    // Of the two local checks, only this one records the local version as
                    // latestVersion, so getLatestVersion then names the folder that holds the
                    // file.
                    latestVersion = localVersion;
                    result = true;
                    Logger.info(TAG, "has local firmware : " + firmwarePath);
                }
            }
        }

        return result;
    }

    /**
     * Runs the same test as checkLocalFirmware for any model and language passed in, and changes
     * no field.
     */
    public boolean hasLocalFirmware(String model, String language, String serverVersion) {
        boolean result = false;
        String localVersion = FileUtil.getFirmwareVersion(buildModelDirPath(model, language));

        if (!StringUtils.isEmpty(localVersion) && !StringUtils.isEmpty(serverVersion)) {
            if (StringUtils.isVersionNewer(localVersion, serverVersion) || localVersion.equalsIgnoreCase(serverVersion)) {
                String firmwarePath = buildFirmwarePath(model, language, localVersion);
                if (FileUtil.fileExists(firmwarePath)) {
                    result = true;
                    Logger.info(TAG, "has local firmware : " + firmwarePath);
                }
            }
        }
        return result;
    }

    /**
     * Posts the device's current version; on code "200" with a newer version it stores the path,
     * URL and version, then calls onFirmwareFound. Server codes other than "200" go to onFailure;
     * transport errors go to onRequestError.
     */
    public void requestUpgrade() {
        // Each call builds fresh params. The SSL factory from SslUtils is attached only when one
        // could be created; otherwise the params are left without it.
        RequestParams params = new RequestParams(AppConfig2.BASE_URL_8090 + "app/firmware/updateFirmware.go");
        SSLSocketFactory sslSocketFactory = SslUtils.createSocketFactory(context);
        if (sslSocketFactory != null) {
            params.setSslSocketFactory(sslSocketFactory);
        }
        // The body carries the stored device fields plus a fixed deviceType "5" and the configured
        // server IP.
        params.addBodyParameter("version", firmVersion);
        params.addBodyParameter("deviceType", "5");
        params.addBodyParameter("model", model);
        params.addBodyParameter("ip", AppConfig2.SERVER_IP);
        params.addBodyParameter("language", language);
        // Logging of the params is wrapped in try/catch, so an exception while turning them into
        // text cannot stop the request.
        try {
            Logger.info("httpUtils", "get firmware upgrade request: " + params.toString());
        } catch (Exception e) {
            Logger.info("httpUtils", e.getMessage());
        }
        // The post is asynchronous: this method returns at once, and results come only through the
        // listener.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // 解析响应结果
                Logger.info("httpUtils", "get firmware upgrade result: " + result);
                // Expects the reply as {"result":{"code":...,"data":...}}. The data value is read
                // as a string and parsed a second time into FirmwareJson.
                JSONObject jsonObject = JSON.parseObject(result);
                JSONObject object = jsonObject.getJSONObject("result");
                String code = object.getString("code");
                if (successCode.equals(code)) {
                    FirmwareJson json = JSON.parseObject(object.getString("data"), FirmwareJson.class);
                    // These locals shadow the fields model and latestVersion, which is why the
                    // writes below go through FirmwareUtil.this.
                    String model = json.getDeviceModel();
                    String latestVersion = json.getVersion();
                    String serverResourceUrl = json.getResourceUrl();
                    Logger.info(TAG, "http get platform firmware info success: " + model + " / " + latestVersion + " / " + serverResourceUrl);
                    // md5Code is stored before the version test, so it holds the server checksum
                    // even when no upgrade follows.
                    md5Code = json.getMd5Code();
                    // 如果最新版本大于当前设备版本则通知前端弹出升级框
                    if (StringUtils.isVersionNewer(latestVersion, firmVersion)) {
                        Logger.info(TAG, "platform version " + latestVersion + " greater than current version " + firmVersion);
                        // The local path is built from this instance's model and language, not
                        // from the deviceModel in the reply, so it matches buildModelDirPath and
                        // checkLocalFirmware.
                        localPath = buildFirmwarePath(FirmwareUtil.this.model, FirmwareUtil.this.language, latestVersion);
                        resourceUrl = serverResourceUrl;
                        FirmwareUtil.this.latestVersion = latestVersion;

                        if (listener != null) {
                            listener.onFirmwareFound(json);
                        }
                    } else {
                        // The listener is not called on this branch, so a caller hears nothing
                        // when the device is already up to date.
                        Logger.info(TAG, "platform version " + latestVersion + " less than current version " + firmVersion);
                    }
                } else {
                    // 返回处理失败
                    if (listener != null) {
                        // Server-side failure: the code string is turned into readable text by
                        // ErrorReasonUtils using the stored context.
                        String failReason = ErrorReasonUtils.getHttpReasonByCode(code, context);
                        listener.onFailure(failReason);
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Logger.error(TAG, "http error,error code is " + throwable.getMessage());
                if (listener != null) {
                    // A throwable that is not an HttpException is looked up as code "0", so the
                    // listener still receives a reason string.
                    int errorCode = 0;
                    if (throwable instanceof HttpException) {
                        errorCode = ((HttpException) throwable).getCode();
                    }
                    String failReason = ErrorReasonUtils.getHttpReasonByCode(errorCode + "", context);
                    listener.onRequestError(failReason);
                }
            }

            // Cancellation and completion send nothing to the listener.
            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Asks about any model, language and version. Unlike requestUpgrade it stores only md5Code and
     * leaves latestVersion, localPath and resourceUrl as they were, so callers take those values
     * from the FirmwareJson passed to onFirmwareFound. The version parameter is final because the
     * callback reads it.
     */
    public void requestUpgradeByVersion(String model, String language, final String version) {
        RequestParams params = new RequestParams(AppConfig2.BASE_URL_8090 + "app/firmware/updateFirmware.go");
        SSLSocketFactory sslSocketFactory = SslUtils.createSocketFactory(context);
        if (sslSocketFactory != null) {
            params.setSslSocketFactory(sslSocketFactory);
        }
        params.addBodyParameter("ip", AppConfig2.SERVER_IP);
        params.addBodyParameter("deviceType", "5");
        params.addBodyParameter("model", model);
        params.addBodyParameter("language", language);
        params.addBodyParameter("version", version);
        Logger.info("httpUtils", "get firmware upgrade request: " + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // 解析响应结果
                Logger.info("httpUtils", "get firmware upgrade result: " + result);
                JSONObject jsonObject = JSON.parseObject(result);
                JSONObject object = jsonObject.getJSONObject("result");
                String code = object.getString("code");
                if (successCode.equals(code)) {
                    FirmwareJson json = JSON.parseObject(object.getString("data"), FirmwareJson.class);
                    String latestVersion = json.getVersion();
                    md5Code = json.getMd5Code();
                    // 如果最新版本大于当前设备版本则通知前端弹出升级框
                    if (StringUtils.isVersionNewer(latestVersion, version)) {
                        if (listener != null) {
                            listener.onFirmwareFound(json);
                        }
                    }
                } else {
                    // 返回处理失败
                    if (listener != null) {
                        String failReason = ErrorReasonUtils.getHttpReasonByCode(code, context);
                        listener.onFailure(failReason);
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Logger.error("httpUtils", "http error,error code is " + throwable.getMessage());
                if (listener != null) {
                    int errorCode = 0;
                    if (throwable instanceof HttpException) {
                        errorCode = ((HttpException) throwable).getCode();
                    }
                    String failReason = ErrorReasonUtils.getHttpReasonByCode(errorCode + "", context);
                    listener.onRequestError(failReason);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Removes the whole folder for the current model and language, together with every version
     * subfolder in it.
     */
    public void deleteCurrentFirmware() {
        FileUtil.deleteRecursively(buildModelDirPath(model, language));
    }

    public void deleteFirmware(String model, String language) {
        FileUtil.deleteRecursively(buildModelDirPath(model, language));
    }

    public String buildFirmwarePath(String model, String language, String version) {
        // Example: model "DC/A1", language "en" and version "1.2.0" give FIRMWARE_DIR +
        // "DC-A1-en/1.2.0/digicap.dav" with the platform separator. No separator is added before
        // the model, so FIRMWARE_DIR has to end with one.
        return AppConfig.FIRMWARE_DIR + model.replaceAll("/", "-") + "-" + language + File.separator + version + File.separator + "digicap.dav";
    }

    public String buildModelDirPath(String model, String language) {
        // Parent of the version folders built by buildFirmwarePath; getModelDirPath returns the
        // same path for the stored fields.
        return AppConfig.FIRMWARE_DIR + model.replaceAll("/", "-") + "-" + language;
    }

    public String getModelDirPath() {
        return AppConfig.FIRMWARE_DIR + model.replaceAll("/", "-") + "-" + language;
    }

    public static boolean isC4Model() {
        if (instance != null) {
            // Upper-casing with Locale.US keeps the test independent of the device locale, so
            // "dc-c4" also matches. Any model not ending in "-C4" gives false.
            return instance.model.toUpperCase(Locale.US).endsWith("-C4");
        }
        return false;
    }

    public static boolean isFModel() {
        if (instance != null) {
            // Matches "-F" anywhere in the model, ignoring case, e.g. "X-F1" and "x-fh" both give
            // true.
            return instance.model.toUpperCase(Locale.US).contains("-F");
        }
        return false;
    }

    /**
     * onFailure carries a reason for a server-side error code; onRequestError carries a reason for a
     * transport error.
     */
    public interface UpgradeListener {
        /**
         * Called only for code "200" with a server version newer than the one compared against.
         */
        void onFirmwareFound(FirmwareJson json);

        void onFailure(String reason);

        void onRequestError(String error);
    }
}

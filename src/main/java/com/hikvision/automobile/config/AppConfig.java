package com.hikvision.automobile.config;

import android.os.Environment;

import java.io.File;

/**
 * 应用目录、配置文件与运行时状态
 */
public class AppConfig {

    /**
     * The app's folder on external storage: downloads, clips, snapshots and config.txt.
     */
    public static final String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "Automobile";
    public static final String ROOT_DIR_SLASH = ROOT_DIR + File.separator;
    public static final String CACHE_DIR = ROOT_DIR_SLASH + "cache" + File.separator;
    public static final String CRASH_DIR = ROOT_DIR_SLASH + "crash" + File.separator;
    public static final String FIRMWARE_DIR = ROOT_DIR_SLASH + "firmware" + File.separator;
    /**
     * Download folders of the earlier layout; FileUtil.moveDownloadsToCache empties them into
     * ROOT_DIR.
     */
    public static final String EVENT_DIR = ROOT_DIR_SLASH + "event";
    public static final String NORMAL_DIR = ROOT_DIR_SLASH + "normal";
    public static final String IMAGE_DIR = ROOT_DIR_SLASH + "image";
    /**
     * Holds the server IP (SplashActivity).
     */
    public static final String CONFIG_FILE_PATH = ROOT_DIR_SLASH + "config.txt";

    /**
     * SSID prefixes of the dash-cam's Wi-Fi (NetworkUtils.isDeviceSsid), shown on the not-connected
     * cards.
     */
    public static final String[] CAR_WIFI_SSIDS = {"DashCam_", "CarDVR_", "AutoCam_"};

    public static String wifiPassword = "";
    public static int downloadProgress = -1;
    public static boolean clearDeviceWifi = false;
    public static boolean showMeTab = false;
    public static boolean deviceConnected = false;
}

package com.hikvision.automobile.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.hikvision.automobile.callback.ActionListener;
import com.hikvision.automobile.config.AppConfig;
import com.hikvision.automobile.listener.ProgressCallback;
import com.hikvision.automobile.model.DeviceInfoDBModel;

import org.xutils.ex.DbException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

/**
 * 网络工具类：设备Wi-Fi判断、网络切换与文件上传
 */
public class NetworkUtils {

    private static final String TAG = NetworkUtils.class.getSimpleName();
    private static final int BUFFER_SIZE = 256 * 1024;

    /**
     * Binds the process to the Wi-Fi network, so HTTP reaches the dash-cam even though its Wi-Fi
     * has no internet, then calls onHttpNetworkReady on the main thread.
     */
    public static void bringUpHttpNetwork(Context context, final ActionListener listener) {
        bindProcessTo(context, NetworkCapabilities.TRANSPORT_WIFI);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onHttpNetworkReady();
            }
        });
    }

    /**
     * On the dash-cam's Wi-Fi binds the process to the cellular network, elsewhere to the default
     * one, so requests reach the internet; then calls onInternetNetworkReady on the main thread.
     */
    public static void bringUpCellularNetwork(Context context, final ActionListener listener) {
        bindProcessTo(context, isConnectedToDeviceWifi(context) ? NetworkCapabilities.TRANSPORT_CELLULAR : -1);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInternetNetworkReady();
            }
        });
    }

    /**
     * A transport of -1, or one no network has, unbinds the process.
     */
    private static void bindProcessTo(Context context, int transport) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Network target = null;
        if (transport != -1) {
            for (Network network : cm.getAllNetworks()) {
                NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
                if (capabilities != null && capabilities.hasTransport(transport)) {
                    target = network;
                    break;
                }
            }
        }
        Logger.info(TAG, "bind process to " + target);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cm.bindProcessToNetwork(target);
        } else {
            ConnectivityManager.setProcessDefaultNetwork(target);
        }
    }

    private static WifiInfo getWifiInfo(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager == null ? null : wifiManager.getConnectionInfo();
    }

    /**
     * The current Wi-Fi's SSID without quotes, or "".
     */
    public static String getWifiSsid(Context context) {
        WifiInfo info = getWifiInfo(context);
        if (info == null || info.getSSID() == null || "<unknown ssid>".equalsIgnoreCase(info.getSSID())) {
            return "";
        }
        return info.getSSID().replace("\"", "");
    }

    /**
     * The phone's Wi-Fi address as dotted text, "0.0.0.0" when it has none.
     */
    public static String getWifiIpAddress(Context context) {
        WifiInfo info = getWifiInfo(context);
        int ip = info == null ? 0 : info.getIpAddress();
        return String.format(Locale.US, "%d.%d.%d.%d", ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >> 24) & 0xff);
    }

    /**
     * A dash-cam's SSID starts with one of AppConfig.CAR_WIFI_SSIDS, in any case.
     */
    public static boolean isDeviceSsid(String ssid) {
        if (ssid == null) {
            return false;
        }
        String upper = ssid.replace("\"", "").toUpperCase(Locale.US);
        for (String prefix : AppConfig.CAR_WIFI_SSIDS) {
            if (upper.startsWith(prefix.toUpperCase(Locale.US))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isConnectedToHotspot(Context context) {
        WifiInfo info = getWifiInfo(context);
        return info != null && info.getSupplicantState() == SupplicantState.COMPLETED;
    }

    public static boolean isConnectedToWifi(Context context, String ssid) {
        return isConnectedToHotspot(context) && !StringUtils.isEmpty(ssid) && ssid.equals(getWifiSsid(context));
    }

    public static boolean isConnectedToDeviceWifi(Context context) {
        return isConnectedToHotspot(context) && isDeviceSsid(getWifiSsid(context));
    }

    public static boolean isWifiNetworkConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context, ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    public static boolean isMobileDataConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context, ConnectivityManager.TYPE_MOBILE);
        return info != null && info.isConnected();
    }

    private static NetworkInfo getNetworkInfo(Context context, int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getNetworkInfo(type);
    }

    /**
     * Saved devices newest first, as the camera cards list them.
     */
    private static List<DeviceInfoDBModel> getSavedDevices() {
        try {
            return DbHelper.getDbManager().selector(DeviceInfoDBModel.class).orderBy("last", true).findAll();
        } catch (DbException e) {
            Logger.error(TAG, "DbException : " + e.getMessage());
            return null;
        }
    }

    public static boolean hasDeviceInfoForSsid(Context context, String ssid) {
        return findDeviceIndexBySsid(context, ssid) >= 0;
    }

    /**
     * The index of the SSID's device among the saved devices (newest first), or -1.
     */
    public static int findDeviceIndexBySsid(Context context, String ssid) {
        List<DeviceInfoDBModel> devices = getSavedDevices();
        if (devices != null && ssid != null) {
            for (int i = 0; i < devices.size(); i++) {
                if (ssid.equals(devices.get(i).getSsid())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * POSTs the file to url as the request body, reporting the bytes sent and the total; blocks,
     * so it is called off the main thread.
     */
    public static void uploadFile(Context context, String path, String url, ProgressCallback callback) {
        File file = new File(path);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10 * 1000);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setFixedLengthStreamingMode(file.length());
            long total = file.length();
            long sent = 0;
            InputStream in = new FileInputStream(file);
            OutputStream out;
            try {
                out = connection.getOutputStream();
            } catch (Exception e) {
                in.close();
                throw e;
            }
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            try {
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    sent += read;
                    callback.onByteProgress(sent, total);
                }
                out.flush();
            } finally {
                in.close();
                out.close();
            }
            int code = connection.getResponseCode();
            boolean ok = code >= 200 && code < 300;
            InputStream body = ok ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            if (body != null) {
                while ((read = body.read(buffer)) != -1) {
                    response.write(buffer, 0, read);
                }
                body.close();
            }
            if (ok) {
                callback.onSuccess(response.toString("UTF-8"));
            } else {
                callback.onFailure(code + " " + response.toString("UTF-8"));
            }
        } catch (Exception e) {
            Logger.error(TAG, "upload " + path + " failed: " + e.getMessage());
            callback.onFailure(e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

package com.hikvision.automobile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.content.FileProvider;

import com.hikvision.automobile.config.AppConfig;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import standin.MakerServer;

/**
 * The emulated phone as the host sets it up for a start (StartApp and the tests): the config file
 * holding the server stand-in's address, and the phone joined to the dash-cam's Wi-Fi on loopback.
 */
public final class Phone {
    /** An SSID the app counts as a dash-cam's. */
    public static final String DASH_CAM_SSID = AppConfig.CAR_WIFI_SSIDS[0] + "0001";

    private Phone() {
    }

    public static void setUp(Context context) throws Exception {
        File config = new File(AppConfig.CONFIG_FILE_PATH);
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), MakerServer.HOST.getBytes(StandardCharsets.UTF_8));
        joinWifi(context, DASH_CAM_SSID);
    }

    /** The phone joins this Wi-Fi with loopback as its address. */
    public static void joinWifi(Context context, String ssid) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
    }

    /** FileProvider keeps the storage roots it first saw in a static cache; each test has its own storage. */
    public static void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}

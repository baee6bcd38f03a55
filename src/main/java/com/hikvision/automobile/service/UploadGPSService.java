package com.hikvision.automobile.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.hikvision.automobile.config.AppConfig2;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.PreferenceUtils;
import com.hikvision.automobile.utils.SslUtils;

import java.util.List;

import javax.net.ssl.SSLSocketFactory;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Reports the device location with the stored push id and MAC: once from the last known fix, then
 * on each location update.
 */
public class UploadGPSService extends Service {
    private static final String logTag = UploadGPSService.class.getSimpleName();
    private LocationManager locationManager;
    private String provider;
    private Location lastLocation;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start; re-registering the same listener replaces its earlier request
        // rather than adding another.
        requestLocation();

        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy() {
        Logger.info(logTag, "onDestroy");
        super.onDestroy();
    }

    private void uploadLocation() {
        RequestParams params = new RequestParams(AppConfig2.BASE_URL_8090 + "app/broadcast/uploadGpsInfo.go");

        SSLSocketFactory ssl = SslUtils.createSocketFactory(this);
        if (ssl != null) {
            params.setSslSocketFactory(ssl);
        }

        // Missing preferences are sent as empty strings.
        String gtId = PreferenceUtils.getString(this, "getui_id", "");
        String macAddress = PreferenceUtils.getString(this, "mac_address", "");
        params.addBodyParameter("gtId", gtId);
        params.addBodyParameter("mac", macAddress);
        params.addBodyParameter("longitude", String.valueOf(lastLocation.getLongitude()));
        params.addBodyParameter("latitude", String.valueOf(lastLocation.getLatitude()));
        params.addBodyParameter("version", "ANDROID");

        Logger.info("httpUtils", AppConfig2.BASE_URL_8090 + "app/broadcast/uploadGpsInfo.go");
        Logger.info("httpUtils", params.toString());
        Callback.CommonCallback<String> listener = new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                Logger.info("httpUtils", response);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Logger.error("httpUtils", "onError " + ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Logger.info("httpUtils", "onCancelled");
            }

            @Override
            public void onFinished() {
                Logger.info("httpUtils", "onFinished");
            }
        };
        // The result is only logged; a failed upload is not retried and waits for the next fix.
        x.http().post(params, listener);
    }


    private void requestLocation() {
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);//获取LocationManager
        }
        List<String> providers = locationManager.getProviders(true);
        // GPS is preferred over network; with neither enabled, nothing is requested or uploaded.
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else {
            Logger.error(logTag, "get mLocation failed");
            return;
        }
        try {

            // Either fine or coarse permission is enough; with neither, the method does nothing.
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // This can be null when there is no earlier fix; uploadLocation then throws inside
                // this try and the catch logs it. Updates are already requested by then, so later
                // fixes are still uploaded.
                lastLocation = locationManager.getLastKnownLocation(provider);
                // At most one update per 60000 ms (one minute), with no minimum distance, so only
                // time limits the rate.
                locationManager.requestLocationUpdates(provider, 60000, 0, locationListener);
                uploadLocation();
            }

        } catch (Exception e) {
            Logger.error(logTag, "getLastKnownLocation exception = " + e.getMessage());
        }
    }


    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Logger.info(logTag, "LocationListener onLocationChanged");
            lastLocation = location;
            uploadLocation();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };
}

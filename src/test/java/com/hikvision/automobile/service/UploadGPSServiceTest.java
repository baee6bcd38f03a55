package com.hikvision.automobile.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.hikvision.automobile.ServerTest;
import com.hikvision.automobile.activity.MainActivity;
import com.hikvision.automobile.utils.PreferenceUtils;
import com.hikvision.automobileblack.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.MakerServer;

public class UploadGPSServiceTest extends ServerTest {

    /**
     * Once location is granted on the main screen (its publish button asks), UploadGPSService
     * sends the last known fix and each later one, under the push client's id.
     */
    @Test
    public void grantedLocationStartsTheServiceThatSendsFixes() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(30.2741, 120.1551, 0));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_publish).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_publish_broadcast).performClick();
        Intent gpsService = null;
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent().getClassName().equals(HikIntentService.class.getName())) {
                // the push client hands over its id
                Robolectric.buildIntentService(HikIntentService.class, started).create().handleIntent();
            } else if (started.getComponent().getClassName().equals(UploadGPSService.class.getName())) {
                gpsService = started;
            }
        }
        String gtId = PreferenceUtils.getString(app, "getui_id");
        int before = server.getFixes().size();

        Robolectric.buildService(UploadGPSService.class, gpsService).create().startCommand(0, 1);
        await(() -> server.getFixes().size() == before + 1);
        shadowOf(locationManager).simulateLocation(fix(30.2800, 120.1600, 61000));
        await(() -> server.getFixes().size() == before + 2);

        MakerServer.Fix first = server.getFixes().get(before);
        MakerServer.Fix second = server.getFixes().get(before + 1);
        assertEquals(gtId, first.gtId);
        assertEquals(PreferenceUtils.getString(app, "mac_address"), first.mac);
        assertEquals("ANDROID", first.version);
        assertEquals(30.2741, first.latitude, 1e-6);
        assertEquals(120.1551, first.longitude, 1e-6);
        assertEquals(30.2800, second.latitude, 1e-6);
    }

    private static Location fix(double latitude, double longitude, long afterMs) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis() + afterMs);
        return location;
    }
}

package com.hikvision.automobile.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.hikvision.automobile.activity.MapLocationActivity;
import com.hikvision.automobileblack.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

/** Where the car is: the address on the camera screen, the map screen and sharing it. */
public class CameraLocationTest extends CameraTest {

    @Test
    public void addressOpensTheMapWhichSharesIt() {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.2741);
        here.setLongitude(120.1551);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        CameraConnectedFragment connected = connect();
        TextView address = connected.getView().findViewById(R.id.tv_location);
        await("address", () -> address.getText().toString().startsWith("30.2741"));

        click(connected.getView().findViewById(R.id.rl_location));
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(30.2741, map.getDoubleExtra(MapLocationActivity.PARAM_LAT, 0), 1e-6);
        MapLocationActivity screen = Robolectric.buildActivity(MapLocationActivity.class, map).setup().get();
        assertEquals(address.getText().toString(), ((TextView) screen.findViewById(R.id.tv_address)).getText().toString());

        // with mobile data up as well, the app first warns that sharing leaves the device's Wi-Fi
        click(screen.findViewById(R.id.ib_share));
        await("warning", () -> find(screen, HikDialogFragment.class) != null);
        click(find(screen, HikDialogFragment.class).getView().findViewById(R.id.dialog_confirm));
        await("share choices", () -> find(screen, ThirdPartyShareFragment.class) != null);
        String image = find(screen, ThirdPartyShareFragment.class).getArguments().getString("param_share_image_path");
        assertTrue(new File(image).length() > 0);
    }
}

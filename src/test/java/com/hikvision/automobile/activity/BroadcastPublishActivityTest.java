package com.hikvision.automobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.hikvision.automobile.ServerTest;
import com.hikvision.automobile.config.AppConfig2;
import com.hikvision.automobile.utils.PreferenceUtils;
import com.hikvision.automobile.utils.SslUtils;
import com.hikvision.automobileblack.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.xutils.http.RequestParams;
import org.xutils.x;

import standin.MakerServer;
import zhy.com.highlight.view.HightLightView;

public class BroadcastPublishActivityTest extends ServerTest {

    /**
     * From the main screen's publish sheet: the first visit walks through the guide; the
     * location and its address come from the location and map services; a picked type is
     * published, and the count of phones near it is shown.
     */
    @Test
    public void guideThenAPickedTypeIsPublishedWithItsReceiversCount() throws Throwable {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        reportFixOfAnotherPhone(31.2310, 121.4740);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_publish).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_publish_broadcast).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        while (intent.getComponent() == null || !intent.getComponent().getClassName().equals(BroadcastPublishActivity.class.getName())) {
            intent = shadowOf(main).getNextStartedActivity();
        }
        BroadcastPublishActivity activity = Robolectric.buildActivity(BroadcastPublishActivity.class, intent).setup().get();

        View root = activity.findViewById(android.R.id.content);
        for (int step = 0; step < 3; step++) {
            await(() -> find(root, HightLightView.class) != null && find(root, HightLightView.class).findViewById(R.id.tv_known) != null);
            find(root, HightLightView.class).findViewById(R.id.tv_known).performClick();
        }
        assertNull(find(root, HightLightView.class));
        assertTrue(PreferenceUtils.getBoolean(activity, "broadcast_guide"));

        TextView address = activity.findViewById(R.id.tv_address);
        await(() -> address.length() > 0);
        View publish = activity.findViewById(R.id.rl_publish);
        assertFalse(publish.isEnabled());
        GridView types = (GridView) ((ViewPager) activity.findViewById(R.id.vp_type)).getChildAt(0);
        types.getAdapter().getView(1, null, types).performClick();
        assertTrue(publish.isEnabled());
        publish.performClick();
        TextView state = activity.findViewById(R.id.tv_publish);
        await(() -> activity.getString(R.string.broadcast_published).equals(state.getText().toString()));

        MakerServer.Broadcast sent = server.getBroadcasts().get(server.getBroadcasts().size() - 1);
        assertEquals(2, sent.type);
        assertEquals(31.2304, sent.latitude, 1e-6);
        assertEquals(121.4737, sent.longitude, 1e-6);
        assertEquals(address.getText().toString(), sent.location);
        assertTrue(sent.userCount >= 1);
        assertEquals(activity.getString(R.string.broadcast_receiver_number, sent.userCount / 10 + 3, sent.userCount),
                ((TextView) activity.findViewById(R.id.tv_result)).getText().toString());

        // another type while the server can't be reached: the failed publish gives the button back
        String serverUrl = AppConfig2.BASE_URL_8090;
        AppConfig2.BASE_URL_8090 = "https://" + MakerServer.HOST + ":1/";
        try {
            types.getAdapter().getView(2, null, types).performClick();
            publish.performClick();
            await(() -> publish.isEnabled() && activity.getString(R.string.broadcast_publish).equals(state.getText().toString()));
            assertEquals(View.GONE, activity.findViewById(R.id.rl_type_mask).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.tv_result).getVisibility());
        } finally {
            AppConfig2.BASE_URL_8090 = serverUrl;
        }
    }

    /** Another phone nearby has sent its position, as UploadGPSService does. */
    private static void reportFixOfAnotherPhone(double latitude, double longitude) throws Throwable {
        RequestParams params = new RequestParams(AppConfig2.BASE_URL_8090 + "app/broadcast/uploadGpsInfo.go");
        params.setSslSocketFactory(SslUtils.createSocketFactory(RuntimeEnvironment.getApplication()));
        params.addBodyParameter("gtId", "nearby-phone");
        params.addBodyParameter("longitude", String.valueOf(longitude));
        params.addBodyParameter("latitude", String.valueOf(latitude));
        params.addBodyParameter("version", "ANDROID");
        x.http().postSync(params, String.class);
    }
}

/*
 * Displays one BroadcastBO taken from the launching intent. The title, date and a
 * "#location#content" message come from it, and its latitude and longitude become both a Baidu and
 * a Google LatLng. onCreate builds one map, chosen by AppConfig2.useBaiduMap, then picks a
 * location provider and requests permission. When onLocationGranted runs, it reads the last known
 * fix and, on the Baidu path, adds a second marker and fits both points in view. baiduMapLoaded is
 * shared by the two map-loaded callbacks, so the fit runs at once if the map is ready and waits
 * for the load otherwise.
 */
package com.hikvision.automobile.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.callback.ActionListener;
import com.hikvision.automobile.config.AppConfig2;
import com.hikvision.automobile.model.BroadcastBO;
import com.hikvision.automobile.utils.BroadcastTypeUtils;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.MapHelper;
import com.hikvision.automobile.utils.NetworkUtils;
import com.hikvision.automobileblack.R;

import java.util.List;

/**
 * Shows a broadcast's position on a map: the Baidu map when AppConfig2.useBaiduMap is set, the Google
 * map otherwise. It also looks up the device's last known location and marks it next to the
 * broadcast.
 */
public class MapBroadcastActivity extends BaseActivity implements ActionListener {

    /**
     * Intent extra key. onCreate casts the extra and reads it without checking it, so callers must
     * put a BroadcastBO under this key.
     */
    public static final String PARAM_BROADCAST = "param_broadcast";

    private BroadcastBO broadcast;

    /**
     * baiduMap and mapView are assigned only by initBaiduMap and stay null on the Google path,
     * which is why onDestroy checks mapView for null.
     */
    private BaiduMap baiduMap;
    private MapView mapView;

    /**
     * Holds the same broadcast coordinates as latLng, in the Google Maps type handed to MapHelper.
     */
    private com.google.android.gms.maps.model.LatLng googleLatLng;

    private MapHelper googleMap = null;
    private TextView dateView;
    private TextView messageView;

    /**
     * Filled by onLocationGranted from getLastKnownLocation, which can return null when the
     * provider has no cached fix; showLocationMarker then does nothing.
     */
    private Location location; // location
    /**
     * Broadcast position in the Baidu type: the marker position, the centre after load, and one of
     * the two points of the fit bounds.
     */
    private LatLng latLng;

    private LocationManager locationManager;
    /**
     * GPS when enabled, else network; it stays null when neither is enabled, because
     * chooseLocationProvider returns before requesting permission.
     */
    private String provider;

    /**
     * Set by whichever onMapLoaded callback runs. It tells showLocationMarker whether the bounds
     * can be fitted now or must wait for the load.
     */
    private boolean baiduMapLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_broadcast);

        // Passes this activity as the ActionListener, but both of its readiness callbacks are
        // empty, so nothing here waits on the network.
        NetworkUtils.bringUpCellularNetwork(this, this);
        dateView = (TextView) findViewById(R.id.tv_date);
        messageView = (TextView) findViewById(R.id.tv_message);

        broadcast = (BroadcastBO) getIntent().getSerializableExtra(PARAM_BROADCAST);
        setTitle(BroadcastTypeUtils.getBroadcastType(this, broadcast.getType()));
        dateView.setText(broadcast.getCreateTime());
        // Worked example: a location of "Main St" and a type content of "Accident" give the text
        // "#Main St#Accident".
        messageView.setText("#" + broadcast.getLocation() + "#" + BroadcastTypeUtils.getBroadcastTypeContent(this, broadcast.getType()));
        latLng = new LatLng(broadcast.getLatitude(), broadcast.getLongitude());
        googleLatLng = new com.google.android.gms.maps.model.LatLng(broadcast.getLatitude(), broadcast.getLongitude());
        Logger.info(LOG_TAG, broadcast.getLatitude() + " " + broadcast.getLongitude());

        if (AppConfig2.useBaiduMap) {
            initBaiduMap();
        } else {
            initGoogleMap();
        }
        // Runs after the map setup, so baiduMap is already assigned by the time a location marker
        // is added on the Baidu path.
        chooseLocationProvider();
    }

    /**
     * Chose location provider
     */
    private void chooseLocationProvider() {
        // The LocationManager is fetched lazily and reused on later calls.
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        }
        // getProviders(true) lists only the providers that are currently enabled, so a disabled
        // GPS falls through to the network provider.
        List<String> providers = locationManager.getProviders(true);
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else {
            // With neither provider enabled, no permission request is made and no device marker is
            // shown; the broadcast marker alone remains.
            Logger.error(LOG_TAG, "get mLocation failed");
            return;
        }
        requestLocationPermission();
    }

    @Override
    protected void onLocationGranted() {
        super.onLocationGranted();
        // Get last know location
        try {
            // Either fine or coarse permission is enough. Any exception from the lookup, such as a
            // SecurityException, is logged instead of crashing the activity.
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                location = locationManager.getLastKnownLocation(provider);
                showLocationMarker(location);
            }
        } catch (Exception e) {
            Logger.error(LOG_TAG, "getLastKnownLocation exception " + e.getMessage());
        }
    }

    /**
     * Shows the Baidu map view and marks the broadcast position
     */
    private void initBaiduMap() {
        mapView = (MapView) findViewById(R.id.map_view);
        mapView.setVisibility(View.VISIBLE);
        baiduMap = mapView.getMap();
        mapView.showZoomControls(false);
        addBroadcastMarker();
    }

    /**
     * Adds the broadcast marker and centers the map on it once loaded
     */
    private void addBroadcastMarker() {
        BitmapDescriptor bit = BitmapDescriptorFactory.fromResource(R.drawable.radio_icon_peoper);
        // The broadcast uses the radio_icon_peoper icon at zIndex 9; the device marker in
        // showLocationMarker uses the same zIndex with radio_icon_story.
        MarkerOptions option = new MarkerOptions().position(latLng).icon(bit).zIndex(9).draggable(true);
        baiduMap.addOverlay(option);
        // showLocationMarker may register its own load callback through this same setter, so that
        // callback also sets baiduMapLoaded and does the fit itself.
        baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                baiduMapLoaded = true;
                // Only the target is set, so the map centres on the broadcast and keeps its
                // current zoom.
                MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(latLng).build());
                baiduMap.setMapStatus(msu);
            }
        });
    }

    /**
     * Show location marker
     * @param location
     *            the location
     */
    private void showLocationMarker(Location location) {
        if (location != null) {
            if (AppConfig2.useBaiduMap) {
                // The device fix is in GPS (WGS-84) coordinates. It is converted to the Baidu
                // coordinate system so the marker lines up with Baidu tiles; the broadcast's
                // latLng is used as given.
                final LatLng gps_location = new LatLng(location.getLatitude(), location.getLongitude());
                // gps coord convert baidu coord
                CoordinateConverter converter = new CoordinateConverter();
                converter.from(CoordinateConverter.CoordType.GPS);
                converter.coord(gps_location);
                final LatLng convert = converter.convert();

                BitmapDescriptor bit = BitmapDescriptorFactory.fromResource(R.drawable.radio_icon_story);
                MarkerOptions option = new MarkerOptions().position(convert).icon(bit).zIndex(9).draggable(true);
                baiduMap.addOverlay(option);

                // The bounds include both the converted device position and the broadcast, and are
                // sized to mapView's current width and height. For that reason the fit runs only
                // after the map has loaded.
                final Runnable fitBounds = new Runnable() {
                    @Override
                    public void run() {
                        MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngBounds(new LatLngBounds
                                .Builder().include(convert).include(latLng).build(), mapView.getWidth(), mapView.getHeight());
                        baiduMap.animateMapStatus(msu);
                        baiduMap.setMapStatus(msu);
                    }
                };
                if (baiduMapLoaded) {
                    fitBounds.run();
                } else {
                    baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
                        @Override
                        public void onMapLoaded() {
                            baiduMapLoaded = true;
                            fitBounds.run();
                        }
                    });
                }
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                    }
                }).start();
            }
        }
    }

    /**
     * Shows the Google map centered on the broadcast position
     */
    private void initGoogleMap() {
        // The Google container is revealed, and MapHelper is given the broadcast position before
        // initMap receives the R.id.map container id.
        findViewById(R.id.fl_google_map).setVisibility(View.VISIBLE);
        googleMap = new MapHelper();
        googleMap.setCurrentLatLng(googleLatLng);
        googleMap.initMap(this, R.id.map);
    }

    /**
     * Empty ActionListener callback; this screen does not react to network readiness.
     */
    @Override
    public void onHttpNetworkReady() {
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // mapView is null on the Google path, so only the Baidu view is released here.
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onInternetNetworkReady() {

    }
}

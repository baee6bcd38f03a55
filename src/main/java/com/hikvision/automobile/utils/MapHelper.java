/*
 * Wraps one Google Map fragment: it attaches to a SupportMapFragment, keeps the GoogleMap once
 * onMapReady delivers it, and then draws markers, a route and a live track on it. Every drawing
 * method checks map for null, so calls made before onMapReady are dropped; the only earlier
 * setting applied when the map arrives is currentLatLng. moveCarMarker, drawRoute and drawTrack
 * post their work to the main thread, while the other marker and camera methods run on the
 * caller's thread. Two static helpers turn coordinates into an address, one through Geocoder and
 * one through a geocoding HTTP request.
 */
package com.hikvision.automobile.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.hikvision.automobileblack.R;

import java.util.List;
import java.util.Locale;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The GoogleApiClient callbacks are empty; onMapReady is the only callback that does any work.
 */
public class MapHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback {
    private static final String TAG = MapHelper.class.getSimpleName();

    private Context context;
    /**
     * Null until onMapReady runs or setMap supplies a map.
     */
    private GoogleMap map = null;
    /**
     * location and routePoints are only stored and returned; no method in this class reads them.
     */
    private Location location = null;
    private SupportMapFragment mapFragment = null;
    private LatLng[] routePoints = null;
    /**
     * The single car marker reused by moveCarMarkerNow and dropped by clearCarMarker.
     */
    private Marker carMarker = null;
    /**
     * The last track line, removed before each new one is drawn so only one track shows.
     */
    private Polyline routePolyline = null;
    /**
     * Read only in onMapReady, so it must be set before the map is ready for it to have any
     * effect.
     */
    private LatLng currentLatLng = null;

    public void initMap(Context context, int id) {
        if (context != null) {
            this.context = context;
            // The context must be a FragmentActivity, or the cast throws ClassCastException. If no
            // fragment has this id, map stays null and every drawing call does nothing.
            mapFragment = (SupportMapFragment) ((FragmentActivity) context).getSupportFragmentManager().findFragmentById(id);
            if (mapFragment != null) {
                mapFragment.getMapAsync(this);
            }
        }
    }

    public void initMapFragment(SupportMapFragment mapFragment) {
        if (mapFragment != null) {
            this.mapFragment = mapFragment;
            this.mapFragment.getMapAsync(this);
        }
    }

    public void setCurrentLatLng(LatLng currentLatLng) {
        this.currentLatLng = currentLatLng;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        map.setMapType(1);
        map.a(true);
        map.b(true);
        Logger.info(TAG, "on map ready");
        // If a position was set, the map starts centred on it at zoom 18 with the location icon.
        if (currentLatLng != null) {
            moveCameraTo(currentLatLng);
            addLocationMarker(currentLatLng);
        }
    }

    public GoogleMap getMap() {
        return map;
    }

    public void setMap(GoogleMap map) {
        this.map = map;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public SupportMapFragment getMapFragment() {
        return mapFragment;
    }

    public void setMapFragment(SupportMapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    public LatLng[] getRoutePoints() {
        return routePoints;
    }

    public void setRoutePoints(LatLng[] points) {
        this.routePoints = points;
    }

    public void resumeMap() {
        if (mapFragment != null) {
            mapFragment.onResume();
        }
    }

    public void pauseMap() {
        if (mapFragment != null) {
            mapFragment.onPause();
        }
    }

    public static String getAddressFromLatLng(Context context, double latitude, double longitude) {
        Logger.info(TAG, "latitude = " + latitude + " longitude = " + longitude);
        String address = "";
        // Locale.US fixes the language of the address text. getFromLocation blocks the calling
        // thread while it looks the address up.
        Geocoder geocoder = new Geocoder(context, Locale.US);
        try {
            // At most one result is requested; no result, or any exception, leaves the return
            // value as "".
            List<Address> list = geocoder.getFromLocation(latitude, longitude, 1);
            if (list != null && list.size() > 0) {
                Logger.info(TAG, "经度：" + list.get(0).getLongitude() + "\n" + "纬度：" + list.get(0).getLatitude() + "\n" + "国家：" + list.get(0).getCountryName() + "\n" + "城市：" + list.get(0).getLocality() + "\n" + "名称：" + list.get(0).getAddressLine(1) + "\n" + "街道：" + list.get(0).getAddressLine(0));
                // Only the first address line is returned; the other fields are only logged.
                address = list.get(0).getAddressLine(0);
            }
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
        return address;
    }

    public interface AddressCallback {
        void onAddressResolved(String address);
    }

    /**
     * Always returns ""; the address arrives only through the callback. On transport error the
     * callback gets ""; on a reply with no results the exception is caught and logged, and the
     * callback also gets "".
     */
    public static String requestAddressFromLatLng(AddressCallback callback, double latitude, double longitude) {
        Logger.info(TAG, "latitude = " + latitude + " longitude = " + longitude);
        String address = "";
        // Coordinates are appended with Double.toString, which always uses '.' as the decimal
        // point, e.g. 30.5 and 120.25 give latlng=30.5,120.25.
        String url = "http://maps.google.com/maps/api/geocode/json?latlng=" + latitude + "," + longitude + "&sensor=true&language=en";
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("results");
                    JSONObject resultObject = jsonArray.getJSONObject(0);
                    String formatted_address = resultObject.getString("formatted_address");
                    Logger.info(TAG, formatted_address);
                    if (callback != null) {
                        callback.onAddressResolved(formatted_address);
                    }
                } catch (Exception e) {
                    Logger.error(TAG, e.getMessage());
                    if (callback != null) {
                        callback.onAddressResolved("");
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Logger.error(TAG, throwable.getMessage());
                if (callback != null) {
                    callback.onAddressResolved("");
                }
            }

            // A cancelled request never reaches the callback.
            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
        return address;
    }

    /**
     * Drives the fragment through stop, destroy-view and destroy, in that order.
     */
    public void destroyMap() {
        if (mapFragment != null) {
            mapFragment.onStop();
            mapFragment.onDestroyView();
            mapFragment.onDestroy();
        }
    }

    public void clearCarMarker() {
        if (map != null) {
            // map.clear() removes every marker and line, not just the car, so the reference is
            // dropped and the next moveCarMarkerNow adds a fresh marker.
            carMarker = null;
            map.clear();
        }
    }

    private void moveCarMarkerNow(final LatLng latLng) {
        if (map != null) {
            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.video_icon_car);
            // An existing marker is moved rather than replaced, so repeated updates keep a single
            // car icon; the anchor (0.5, 0.5) centres the icon on the position.
            if (carMarker != null) {
                carMarker.setPosition(latLng);
            } else {
                carMarker = map.addMarker(new MarkerOptions()
                        .position(latLng)
                        .icon(icon)
                        .anchor(0.5f, 0.5f));
            }
        }
    }

    public void moveCarMarker(final LatLng latLng) {
        // Map objects are used on the main thread, so the work is handed to
        // ThreadPoolManager.postToMainThread; the marker may move after this call returns.
        ThreadPoolManager.getInstance().postToMainThread(new Runnable() {
            @Override
            public void run() {
                moveCarMarkerNow(latLng);
            }
        });
    }

    /**
     * Start, end and location markers are added afresh on each call and no reference is kept, so
     * only map.clear() removes them.
     */
    public void addStartMarker(LatLng latLng) {
        if (map != null) {
            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.video_icon_start);
            map.addMarker(new MarkerOptions().position(latLng).icon(icon));
        }
    }

    public void addEndMarker(LatLng latLng) {
        if (map != null) {
            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.video_icon_end);
            map.addMarker(new MarkerOptions().position(latLng).icon(icon));
        }
    }

    public void addLocationMarker(LatLng latLng) {
        if (map != null) {
            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.location_icon_location);
            map.addMarker(new MarkerOptions().position(latLng).icon(icon));
        }
    }

    public void moveCameraTo(LatLng latLng) {
        if (map != null) {

            // Moves at once, without animation, to zoom level 18.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18.0F));
        }
    }

    private void drawRouteNow(final List<LatLng> points) {
        PolylineOptions polylineOptions = new PolylineOptions();
        // The route line is not stored, so each call adds another line on top of earlier ones.
        polylineOptions.addAll(points);
        polylineOptions.geodesic(true);
        polylineOptions.color(0xFF583129);
        // The bounds are built before the map check, from the south-west and north-east corners of
        // all points. For example, (30.1, 120.3) and (30.4, 120.0) give (30.1, 120.0) and (30.4,
        // 120.3).
        LatLngBounds latLngBounds = new LatLngBounds.Builder().include(southWest(points)).include(northEast(points)).build();

        if (map != null) {
            map.addPolyline(polylineOptions);
            // Fits the whole route into a 500 by 500 pixel area with no padding.
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 500, 500, 0));
        }
    }

    public void drawRoute(final List<LatLng> points) {
        ThreadPoolManager.getInstance().postToMainThread(new Runnable() {
            @Override
            public void run() {
                drawRouteNow(points);
            }
        });
    }

    private void drawTrackNow(final List<LatLng> points) {
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.addAll(points);
        polylineOptions.geodesic(true);
        polylineOptions.color(0xFF2A7DED);

        // The previous track is removed even when map is null, so at most one track line exists at
        // a time.
        if (routePolyline != null) {
            routePolyline.remove();
        }

        if (map != null) {
            routePolyline = map.addPolyline(polylineOptions);
        }
    }

    public void drawTrack(final List<LatLng> points) {
        ThreadPoolManager.getInstance().postToMainThread(new Runnable() {
            @Override
            public void run() {
                drawTrackNow(points);
            }
        });
    }

    /**
     * Each scan starts from the first point, so an empty list throws IndexOutOfBoundsException;
     * this one returns the largest latitude.
     */
    private double maxLatitude(List<LatLng> points) {
        double max = points.get(0).latitude;
        for (LatLng latLng : points) {
            max = max < latLng.latitude ? latLng.latitude : max;
        }
        return max;
    }

    private double minLatitude(List<LatLng> points) {
        double min = points.get(0).latitude;
        for (LatLng latLng : points) {
            min = min > latLng.latitude ? latLng.latitude : min;
        }
        return min;
    }

    private double maxLongitude(List<LatLng> points) {
        double max = points.get(0).longitude;
        for (LatLng latLng : points) {
            max = max < latLng.longitude ? latLng.longitude : max;
        }
        return max;
    }

    private double minLongitude(List<LatLng> points) {
        double min = points.get(0).longitude;
        for (LatLng latLng : points) {
            min = min > latLng.longitude ? latLng.longitude : min;
        }
        return min;
    }

    private LatLng southWest(List<LatLng> points) {
        // The corner with the smallest latitude and longitude. Each helper scans the list again,
        // so building both corners takes four passes.
        return new LatLng(minLatitude(points), minLongitude(points));
    }

    private LatLng northEast(List<LatLng> points) {
        return new LatLng(maxLatitude(points), maxLongitude(points));
    }
}

/*
 * Screen where the user picks a broadcast type, fixes a location on a map, posts a broadcast to
 * the server and then watches a receiver count climb. The location comes from one of two paths,
 * chosen in onStart by AppConfig2.useBaiduMap: the Baidu map with its location client and reverse
 * geocoding of the map center after each pan, or the system LocationManager feeding a Google map
 * through MapHelper. Both paths write the shared latitude, longitude and hasAddress fields and the
 * address text, and startPublish sends all of these in its POST. A once-per-second Timer drives
 * the displayed count on the UI thread until the server's user count sets a target, and endPublish
 * then restores the controls. onCreate must build the views and helpers before onStart starts
 * location, and onStop stops whichever source onStart started.
 */
package com.hikvision.automobile.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.hikvision.automobile.adapter.BroadcastTypeAdapter;
import com.hikvision.automobile.adapter.ViewListPagerAdapter;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.callback.ActionListener;
import com.hikvision.automobile.config.AppConfig2;
import com.hikvision.automobile.customview.DiffuseView;
import com.hikvision.automobile.fragment.HikDialogFragment;
import com.hikvision.automobile.model.BroadcastModel;
import com.hikvision.automobile.utils.FormatUtils;
import com.hikvision.automobile.utils.LocationHelper;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.MapHelper;
import com.hikvision.automobile.utils.NetworkUtils;
import com.hikvision.automobile.utils.PreferenceUtils;
import com.hikvision.automobile.utils.SslUtils;
import com.hikvision.automobile.utils.StringUtils;
import com.hikvision.automobileblack.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLSocketFactory;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.position.OnTopPosCallback;
import zhy.com.highlight.view.HightLightView;

/**
 * 广播发布页面.
 */
public class BroadcastPublishActivity extends BaseActivity implements View.OnClickListener, OnGetGeoCoderResultListener, ActionListener, MapHelper.AddressCallback {
    private static final String TAG = BroadcastPublishActivity.class.getSimpleName();

    /**
     * Number of broadcast types per pager page; initTypePager splits broadcastList into grids of
     * this size.
     */
    private static final int GRID_PAGE_SIZE = 8;

    /**
     * Values held in publishState; the field starts at 0, which is none of these, and onClick
     * treats any state other than STATE_PUBLISHED as a request to start publishing.
     */
    private static final int STATE_PENDING = 1;
    private static final int STATE_PUBLISHING = 2;
    private static final int STATE_PUBLISHED = 3;

    /**
     * Google map helper; initGoogleMap creates it even when the Baidu map is the one shown.
     */
    private MapHelper mapHelper = null;

    private FrameLayout flGoogleMap;
    private RelativeLayout rlTypeMask; // 发布时遮挡广播类型选择的蒙板

    private TextView tvPublishResult;
    private TextView tvAddress;

    private LocationHelper mLocationHelper;
    private BaiduMap baiduMap;
    private MapView mMapView;
    private RelativeLayout rlPublish;
    private TextView tvPublish;
    private DiffuseView diffuseView;

    private HighLight highlightHelper;
    /**
     * Coordinates sent with the publish request; written by the Baidu listener, by each finished
     * map pan outside a publish, and by onLocationFound on the Google path.
     */
    private double latitude;
    private double longitude;
    private LocationManager locationManager;
    private Location mLocation;
    /**
     * True while the address view shows a resolved address; markPublishRequested re-enables the
     * publish button only when it is set.
     */
    private boolean hasAddress;
    /**
     * Tick count at which the timer ends the publish; it stays 0 until the server reply arrives,
     * and 0 means no end is set yet.
     */
    private int targetCount;
    /**
     * Timer ticks since the publish started, incremented after each tick's end check.
     */
    private int shownCount;
    private int userCount;
    /**
     * Receiver number on screen, raised at random toward userCount on each tick.
     */
    private int displayCount;
    private Timer countTimer;
    private BroadcastTypeAdapter gridAdapter;
    private GeoCoder geoCoder;
    private int publishState;
    /**
     * Set only inside markPublishRequested; once set, every finished map pan outside a publish
     * calls that method again to reset the button.
     */
    private boolean publishRequested;
    /**
     * Remembers that the Baidu map has loaded, so a later onStart can start location without
     * waiting for the load callback.
     */
    private boolean mapLoaded;
    private List<BroadcastModel> broadcastList = new ArrayList<>();

    private BDAbstractLocationListener baiduLocationListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Server errors are dropped entirely; for the other types the checks below decide both
            // whether the coordinates move and what the address view shows.
            if (location != null && location.getLocType() != BDLocation.TypeServerError) {
                // The coordinates and marker follow the fix only until an address is known, so
                // once any address has been resolved, later fixes do not pull the map back;
                // network and criteria failures carry no usable position.
                if (!hasAddress && location.getLocType() != BDLocation.TypeNetWorkException
                        && location.getLocType() != BDLocation.TypeCriteriaException) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    moveMapToLocation();
                }

                // GPS, network and offline fixes show the address string that
                // setIsNeedAddress(true) in startBaiduLocation asks for, while the failure types
                // show the failure text and clear hasAddress.
                if (location.getLocType() == BDLocation.TypeGpsLocation) {
                    Logger.info("gps", "BDLocation.TypeGpsLocation");
                    hasAddress = true;
                    tvAddress.setText(location.getAddrStr());
                } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                    Logger.info("gps", "BDLocation.TypeNetWorkLocation");
                    hasAddress = true;
                    tvAddress.setText(location.getAddrStr());
                } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
                    Logger.info("gps", "BDLocation.TypeOffLineLocation");
                    hasAddress = true;
                    tvAddress.setText(location.getAddrStr());
                } else if (location.getLocType() == BDLocation.TypeServerError) {
                    Logger.error("gps", "BDLocation.TypeServerError");
                    hasAddress = false;
                    tvAddress.setText(getString(R.string.location_failed));
                } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                    Logger.error("gps", "BDLocation.TypeNetWorkException");
                    hasAddress = false;
                    tvAddress.setText(getString(R.string.location_failed));
                } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                    Logger.error("gps", "BDLocation.TypeCriteriaException");
                    hasAddress = false;
                    tvAddress.setText(getString(R.string.location_failed));
                }
            }
        }

        @Override
        public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
            Logger.info("gps", locType + " " + diagnosticType + " " + diagnosticMessage);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadcast_publish);

        // Asks NetworkUtils to bring up the cellular network with this activity as the
        // ActionListener; the two callbacks at the end of the class are empty.
        NetworkUtils.bringUpCellularNetwork(this, this);

        setTitle(getString(R.string.broadcast));
        rlTypeMask = (RelativeLayout) findViewById(R.id.rl_type_mask);
        rlTypeMask.setOnClickListener(this);
        tvPublishResult = (TextView) findViewById(R.id.tv_result);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        rlPublish = (RelativeLayout) findViewById(R.id.rl_publish);
        tvPublish = (TextView) findViewById(R.id.tv_publish);
        // Publishing starts disabled; only markPublishRequested (when an address is known) and
        // endPublish enable it again.
        setPublishEnabled(false);
        rlPublish.setOnClickListener(this);
        diffuseView = (DiffuseView) findViewById(R.id.diffuse_view);
        // Types must be loaded before initTypePager, which pages over broadcastList.
        loadBroadcastTypes();
        initTypePager();
        // Both maps are set up here, whatever the configuration; onStart decides which one is
        // visible.
        initBaiduMap();
        // 初始化Google MAP
        initGoogleMap();
    }

    @Override
    protected void onStart() {
        super.onStart();

        checkGpsAndProceed();

        // useBaiduMap selects the Baidu map and Baidu location client. Otherwise the Google map
        // container and the system LocationManager are used.
        if (AppConfig2.useBaiduMap) {
            mMapView.setVisibility(View.VISIBLE);
            flGoogleMap.setVisibility(View.GONE);
            // The load callback starts the Baidu location client, so fixes arrive only after the
            // map can show them.
            baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    mapLoaded = true;
                    startBaiduLocation();
                }
            });
            // On a later start the map has already loaded, so location is started directly.
            if (mapLoaded) {
                startBaiduLocation();
            }
        } else {
            mMapView.setVisibility(View.GONE);
            flGoogleMap.setVisibility(View.VISIBLE);
            // Google path: a single fix from the system LocationManager, with no Baidu client
            // involved.
            requestLocation();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // 在第一次进入该页面显示操作指南
        if (!PreferenceUtils.getBoolean(this, "broadcast_guide")) {
            showGuide();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the source that onStart started; the Baidu listener is unregistered before the
        // client is stopped.
        if (AppConfig2.useBaiduMap) {
            // 取消注册百度位置监听
            mLocationHelper.unregisterListener(baiduLocationListener);
            mLocationHelper.stop();
        } else {
            removeLocationUpdates();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // countTimer exists only after a publish has started; cancelling it stops further ticks
        // once the screen is gone.
        if (countTimer != null) {
            countTimer.cancel();
        }
        // The GeoCoder created in initBaiduMap is released in every mode.
        geoCoder.destroy();
        if (AppConfig2.useBaiduMap) {
            // The Baidu MapView's onDestroy is forwarded only in Baidu mode.
            if (mMapView != null) {
                mMapView.onDestroy();
            }
        }
    }

    /**
     * 从资源中加载广播类型列表
     */
    private void loadBroadcastTypes() {
        String[] names = getResources().getStringArray(R.array.broadcast_type);
        TypedArray images = getResources().obtainTypedArray(R.array.broadcast_type_image);

        // Names and images are paired by index; a missing image entry yields resource id 0, the
        // default passed to getResourceId.
        for (int i = 0; i < names.length; i++) {
            BroadcastModel model = new BroadcastModel(names[i], images.getResourceId(i, 0));
            broadcastList.add(model);
        }
        // The TypedArray is recycled once every resource id has been read.
        images.recycle();
    }

    /**
     * 按每页8个将广播类型分页显示
     */
    private void initTypePager() {
        ViewPager vpType = (ViewPager) findViewById(R.id.vp_type);
        List<View> pages = new ArrayList<>();
        // Ceiling division: for example, 19 types give 19 / 8 = 2 plus 1 for the remainder 3, so 3
        // pages cover [0,8), [8,16) and [16,19).
        int pageCount = broadcastList.size() / GRID_PAGE_SIZE;
        if (broadcastList.size() % GRID_PAGE_SIZE != 0) {
            pageCount++;
        }

        // gridAdapter is reassigned on every page, so after the loop it holds the last page's
        // adapter, which startPublish asks for the selected type; with no types there are no pages
        // and it stays null.
        for (int i = 0; i < pageCount; i++) {
            GridView gridView = (GridView) LayoutInflater.from(this).inflate(R.layout.item_view_pager_grid_view, null);
            if (i == pageCount - 1) {
                // Only the last page may be short, so it ends at the list size instead of at a
                // full page.
                List<BroadcastModel> modelList = broadcastList.subList(i * GRID_PAGE_SIZE, broadcastList.size());
                gridAdapter = new BroadcastTypeAdapter(this, modelList);
                gridView.setAdapter(gridAdapter);
            } else {
                List<BroadcastModel> modelList = broadcastList.subList(i * GRID_PAGE_SIZE, (i + 1) * GRID_PAGE_SIZE);
                gridAdapter = new BroadcastTypeAdapter(this, modelList);
                gridView.setAdapter(gridAdapter);
            }
            pages.add(gridView);
        }
        ViewListPagerAdapter adapter = new ViewListPagerAdapter(pages);
        vpType.setAdapter(adapter);
    }

    /**
     * 初始化百度地图和反地理编码.
     */
    private void initBaiduMap() {
        mMapView = (MapView) findViewById(R.id.map_view);
        mMapView.setVisibility(View.VISIBLE);
        baiduMap = mMapView.getMap();
        mMapView.showZoomControls(false);
        // The map starts at zoom level 15 with its zoom buttons hidden.
        MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(15f).build());
        baiduMap.setMapStatus(u);
        // The location helper is created here but is started only in startBaiduLocation.
        mLocationHelper = new LocationHelper(this);
        geoCoder = GeoCoder.newInstance();
        // Reverse geocode results come back to onGetReverseGeoCodeResult on this activity.
        geoCoder.setOnGetGeoCodeResultListener(this);
    }

    private void initGoogleMap() {
        flGoogleMap = (FrameLayout) findViewById(R.id.fl_google_map);
        mapHelper = new MapHelper();
        // MapHelper sets up the Google map in view R.id.map; flGoogleMap is the container whose
        // visibility onStart toggles.
        mapHelper.initMap(this, R.id.map);
    }

    @Override
    protected void onGpsEnabled() {
        super.onGpsEnabled();
    }

    @Override
    protected void onGpsDisabled() {
        super.onGpsDisabled();
        // When GPS is off, a confirm dialog offers to open the location settings.
        showCustomConfirmDialog(getString(R.string.dialog_title_sure),
                getString(R.string.dialog_gps_failure),
                getString(R.string.dialog_button_open),
                getString(R.string.cancel),
                new HikDialogFragment.ButtonClickCallback() {
                    @Override
                    public void onButtonClick(HikDialogFragment dialog, int id) {
                        switch (id) {
                            case R.id.dialog_cancel:
                                dialog.dismiss();
                                break;
                            case R.id.dialog_confirm:
                                // Confirm opens the system location settings; cancel only
                                // dismisses the dialog.
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(intent);
                                dialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    private void startBaiduLocation() {
        // The listener is registered before start so the first fix is not missed.
        mLocationHelper.registerListener(baiduLocationListener);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // bd09ll returns Baidu coordinates, matching the Baidu map the marker is drawn on.
        option.setCoorType("bd09ll");
        // Needed for getAddrStr in the listener to return an address.
        option.setIsNeedAddress(true);
        mLocationHelper.setOption(option);
        mLocationHelper.start();
    }

    private void moveMapToLocation() {
        // Clearing first keeps a single marker on the map after every move.
        baiduMap.clear();
        LatLng point = new LatLng(latitude, longitude);
        //构建Marker图标
        BitmapDescriptor bitmap;
        bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.radio_icon_peoper);
        //构建MarkerOption，用于在地图上添加Marker
        MarkerOptions option = new MarkerOptions()
                .position(point).icon(bitmap)
                .zIndex(9)
                .draggable(true);

        //在地图上添加Marker，并显示
        baiduMap.addOverlay(option);

        MapStatusUpdate u = MapStatusUpdateFactory
                .newLatLng(point);
        // Animates the map center to the fix; the pan finishing fires the status listener set
        // below.
        baiduMap.animateMapStatus(u);
        // Each call replaces the status-change listener; of its events only the finish event is
        // handled.
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // While publishing, pans are ignored (map gestures are also disabled in
                // startPublish), so the coordinates stay as they were when the publish started.
                if (publishState != STATE_PUBLISHING) {
                    // The map center, not the marker, becomes the new location, and its address is
                    // looked up by reverse geocoding.
                    LatLng location = mapStatus.target;
                    longitude = location.longitude;
                    latitude = location.latitude;
                    geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(location));

                    // After the first request, each pan puts the button back to its publish state.
                    if (publishRequested) {
                        markPublishRequested();
                    }
                }
            }
        });
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        Logger.info("BaiduMap", "onGetReverseGeoCodeResult");
        // A null result, any search error or an empty address counts as failure: the failure text
        // is shown and hasAddress cleared.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR || StringUtils.isEmpty(result.getAddress())) {
            tvAddress.setText(R.string.location_failed);
            hasAddress = false;
            return;
        }
        hasAddress = true;
        tvAddress.setText(result.getAddress());
    }

    private void requestLocation() {
        if (locationManager == null)
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        String serviceName;
        // Only enabled providers are listed; GPS is preferred over network, and with neither no
        // location is requested.
        List<String> providers = locationManager.getProviders(true);
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            serviceName = LocationManager.GPS_PROVIDER;
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            serviceName = LocationManager.NETWORK_PROVIDER;
        } else {
            Logger.error(TAG, "get mLocation failed");
            return;
        }
        try {
            // Without fine or coarse location permission nothing is requested and the map is not
            // moved.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // A cached fix is used at once; only without one are updates requested, at most
                // every 2000 ms with no minimum distance.
                mLocation = locationManager.getLastKnownLocation(serviceName);
                if (mLocation != null) {
                    onLocationFound();
                } else {
                    locationManager.requestLocationUpdates(serviceName, 2000, 0, systemLocationListener);
                }
            }
        } catch (Exception e) {
            // Failures here, such as a security exception from the provider, are only logged.
            Logger.error(TAG, e.getMessage());
        }
    }

    private void onLocationFound() {
        // Updates are removed first, so only one fix is ever applied on this path.
        removeLocationUpdates();
        latitude = mLocation.getLatitude();
        longitude = mLocation.getLongitude();
        com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(latitude, longitude);
        // The Google camera and marker move to the fix before the address is known.
        mapHelper.moveCameraTo(latLng);
        mapHelper.addLocationMarker(latLng);

        // The address lookup runs off the main thread; onAddressResolved receives the text.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String address = MapHelper.getAddressFromLatLng(BroadcastPublishActivity.this, latitude, longitude);
                // The result is handed back on the UI thread because onAddressResolved updates
                // views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onAddressResolved(address);
                    }
                });
            }
        }).start();
    }

    private void removeLocationUpdates() {
        // Updates are removed only when a manager exists and a location permission is held, the
        // same condition requestLocation needed.
        if (locationManager != null && systemLocationListener != null &&
                (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            locationManager.removeUpdates(systemLocationListener);
        }
    }

    private LocationListener systemLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Logger.info(TAG, "mLocation callback");
            // Each update replaces mLocation, and onLocationFound then unregisters this listener.
            mLocation = location;

            onLocationFound();
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    };

    @Override
    public void onAddressResolved(String address) {
        // Same rule as the reverse geocode result: an empty address shows the failure text and
        // clears hasAddress.
        if (StringUtils.isEmpty(address)) {
            tvAddress.setText(R.string.location_failed);
            hasAddress = false;
            return;
        }
        hasAddress = true;
        tvAddress.setText(address);
    }

    public void showGuide() {
        // The flag is written before the guide shows, so the guide appears only once even if it is
        // left part way.
        PreferenceUtils.putBoolean(this, "broadcast_guide", true);
        // Highlights are added in the layout callback so the anchor views are measured; the guide
        // intercepts touches and stays until the steps are done.
        highlightHelper = new HighLight(this).autoRemove(false)
                .intercept(true)
                .enableNext().setOnLayoutCallback(new zhy.com.highlight.interfaces.HighLightInterface.OnLayoutCallback() {
            @Override
            public void onLayouted() {
                // Three steps in order: the first type icon, the location button, then the publish
                // button with an oval shape; margins are in dp converted to pixels.
                highlightHelper.addHighLight(R.id.iv_first, R.layout.layout_highlight_next_1,
                        new zhy.com.highlight.position.OnRightPosCallback(0) {
                            @Override
                            public void posOffset(float rightMargin, float bottomMargin, RectF anchor, HighLight.MarginInfo marginInfo) {
                                marginInfo.topMargin = FormatUtils.dpToPx(BroadcastPublishActivity.this, 60);
                                marginInfo.leftMargin = 0;
                            }
                        },
                        new zhy.com.highlight.shape.RectLightShape())
                        .addHighLight(R.id.iv_location, R.layout.layout_highlight_next_2,
                                new OnTopPosCallback(0) {
                                    @Override
                                    public void posOffset(float rightMargin, float bottomMargin, RectF anchor, HighLight.MarginInfo marginInfo) {
                                        marginInfo.topMargin = FormatUtils.dpToPx(BroadcastPublishActivity.this, 55);
                                        marginInfo.leftMargin = FormatUtils.dpToPx(BroadcastPublishActivity.this, 8);
                                    }
                                },
                                new zhy.com.highlight.shape.RectLightShape())
                        .addHighLight(R.id.tv_publish, R.layout.layout_highlight_next_3,
                                new OnTopPosCallback(0) {
                                    @Override
                                    public void posOffset(float rightMargin, float bottomMargin, RectF anchor, HighLight.MarginInfo marginInfo) {
                                        marginInfo.bottomMargin = FormatUtils.dpToPx(BroadcastPublishActivity.this, 30);
                                        marginInfo.leftMargin = 0;
                                    }
                                },
                                new zhy.com.highlight.shape.OvalLightShape())
                        .setOnNextCallback(new zhy.com.highlight.interfaces.HighLightInterface.OnNextCallback() {
                            @Override
                            public void onNext(HightLightView highLightView, View anchor, View tipView) {
                                ((TextView) tipView.findViewById(R.id.tv_known))
                                        .setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Each tip's tv_known button advances to the next
                                                // highlight.
                                                highlightHelper.next();
                                            }
                                        });
                            }
                        }
                        );
                highlightHelper.show();
            }
        });
    }

    private void startPublish() {
        // Counters start from zero for each publish; targetCount 0 keeps the timer running until
        // the server replies.
        shownCount = 0;
        displayCount = 0;
        targetCount = 0;
        userCount = 0;
        publishState = STATE_PUBLISHING;
        // The mask covers the type grid so the type cannot change while publishing.
        rlTypeMask.setVisibility(View.VISIBLE);
        setPublishEnabled(false);
        baiduMap.getUiSettings().setAllGesturesEnabled(false);
        tvPublish.setText(getString(R.string.broadcast_publishing));
        tvPublishResult.setVisibility(View.VISIBLE);
        diffuseView.setVisibility(View.VISIBLE);
        diffuseView.start();

        // A new Timer each publish; the first tick runs at once, then every 1000 ms, with the work
        // posted to the UI thread.
        countTimer = new Timer();
        countTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateReceiverCount();

                        // Example: userCount 45 gives targetCount 7, so the tick where shownCount
                        // is 7, the eighth tick, ends the publish; a late reply whose target is
                        // already passed ends it on the next tick.
                        if (targetCount != 0 && shownCount >= targetCount) {
                            endPublish(STATE_PUBLISHED, R.string.broadcast_published);
                        }
                        // Incremented after the check, so the displayed shownCount equals the
                        // elapsed ticks before this one.
                        shownCount++;
                    }
                });
            }
        }, 0L, 1000L);

        RequestParams params = new RequestParams(AppConfig2.BASE_URL_8090 + "app/broadcast/broadcast.go");

        // The custom SSL socket factory is applied only when SslUtils returns one.
        SSLSocketFactory socketFactory = SslUtils.createSocketFactory(this);
        if (socketFactory != null) {
            params.setSslSocketFactory(socketFactory);
        }

        // Push id and MAC come from preferences, sent as empty strings when absent.
        params.addBodyParameter("gtId", PreferenceUtils.getString(this, "getui_id", ""));
        params.addBodyParameter("mac", PreferenceUtils.getString(this, "mac_address", ""));
        params.addBodyParameter("type", String.valueOf(gridAdapter.getSelectedType()));
        params.addBodyParameter("longitude", String.valueOf(longitude));
        params.addBodyParameter("latitude", String.valueOf(latitude));
        // The address text is sent as shown, which can be the failure text.
        params.addBodyParameter("location", tvAddress.getText().toString());

        Logger.info("httpUtils", AppConfig2.BASE_URL_8090 + "app/broadcast/broadcast.go");
        Logger.info("httpUtils", params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Logger.info("httpUtils", "onSuccess " + result);
                JSONObject json = JSONObject.parseObject(result);
                // The receiver total is read from result.data.userCount in the JSON reply.
                userCount = json.getJSONObject("result").getJSONObject("data").getInteger("userCount");
                // Example: 45 users give 45 / 10 + 3 = 7 ticks; 0 users still give 3.
                targetCount = userCount / 10 + 3;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Logger.error("httpUtils", "onError " + ex.getMessage());
                tvPublishResult.setVisibility(View.GONE);
                // A failed request returns the screen to the pending state and hides the count.
                endPublish(STATE_PENDING, R.string.broadcast_publish);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Logger.info("httpUtils", "onCancelled");
            }

            @Override
            public void onFinished() {
                Logger.info("httpUtils", "onFinished");
            }
        });
    }

    private void updateReceiverCount() {
        // nextInt(n) returns 0 to n-1, so the new value lies in [displayCount, userCount - 1]; for
        // example userCount 45 and displayCount 10 give 10 to 44, and the count never goes down.
        if (userCount != 0) {
            displayCount = new Random().nextInt(userCount - displayCount) + displayCount;
        }

        // On the final tick the real total replaces the random value.
        if (targetCount != 0 && shownCount >= targetCount) {
            displayCount = userCount;
        }

        // The string resource takes the tick count and the receiver number as its two format
        // arguments.
        String result = getString(R.string.broadcast_receiver_number, shownCount, displayCount);
        try {
            // The spans color the text before the first space and the part from the second to the
            // third space.
            int index1 = result.indexOf(" ");
            int index2 = result.indexOf(" ", index1 + 1);
            int index3 = result.indexOf(" ", index2 + 1);
            SpannableString sp = new SpannableString(result);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_fd5e48));
            sp.setSpan(colorSpan, 0, index1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_2ab0e5));
            sp.setSpan(colorSpan2, index2, index3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvPublishResult.setText(sp);
        } catch (Exception e) {
            // If fewer than three spaces exist, indexOf gives -1, setSpan throws, and the plain
            // uncolored text is shown instead.
            Logger.error(TAG, e.getMessage());
            tvPublishResult.setText(result);
        }
    }

    /**
     * The container and the text are toggled together so the button both ignores clicks and looks
     * disabled.
     */
    public void setPublishEnabled(boolean enabled) {
        if (enabled) {
            rlPublish.setEnabled(true);
            tvPublish.setEnabled(true);
        } else {
            rlPublish.setEnabled(false);
            tvPublish.setEnabled(false);
        }
    }

    /**
     * Ends a publish in the given state: the count stops, the type grid, button and map gestures
     * come back, and the button shows the given text.
     */
    private void endPublish(int state, int textId) {
        // Requires that startPublish has run, since countTimer is cancelled at the end.
        rlTypeMask.setVisibility(View.GONE);
        // STATE_PUBLISHED makes the next button click close the screen, while STATE_PENDING lets
        // the user publish again.
        publishState = state;
        setPublishEnabled(true);
        baiduMap.getUiSettings().setAllGesturesEnabled(true);
        tvPublish.setText(getString(textId));
        diffuseView.stop();
        diffuseView.setVisibility(View.GONE);
        countTimer.cancel();
    }

    public void markPublishRequested() {
        // Re-enables publishing only with a resolved address; without one the flag is still set
        // and the next finished pan calls this again.
        publishRequested = true;
        if (hasAddress) {
            publishState = STATE_PENDING;
            tvPublishResult.setVisibility(View.GONE);
            setPublishEnabled(true);
            tvPublish.setText(getString(R.string.broadcast_publish));
        }
    }

    @Override
    public void onClick(View v) {
        // The type mask also sends its clicks here; they fall to the default branch, so the mask
        // absorbs touches over the type grid.
        switch (v.getId()) {
            case R.id.rl_publish:
                // After a completed publish the same button closes the screen; in any other state
                // it starts a publish.
                if (publishState == STATE_PUBLISHED) {
                    finish();
                } else {
                    startPublish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The network callbacks from bringUpCellularNetwork are left empty, so the activity takes no
     * action when they arrive.
     */
    @Override
    public void onInternetNetworkReady() {
    }

    @Override
    public void onHttpNetworkReady() {
    }
}

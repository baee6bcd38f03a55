/*
 * Shows one coordinate from the launching intent on either a Baidu or a Google map, with an
 * optional address line, a recenter button and a share button. Sharing goes from share, through
 * the showDisconnectWarning dialog when mobile data is connected, to captureAndShare.
 * captureAndShare writes a PNG snapshot into AppConfig.CACHE_DIR and opens ThirdPartyShareFragment
 * with the image path and the address text. pendingShare ties this flow to onDisconnectShutdown:
 * while a share is pending, a disconnect shutdown clears the flag instead of closing the screen.
 * The UMShareListener methods log each event; onResult and onError also show toasts.
 */
package com.hikvision.automobile.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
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
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.callback.ActionListener;
import com.hikvision.automobile.config.AppConfig;
import com.hikvision.automobile.config.AppConfig2;
import com.hikvision.automobile.fragment.HikDialogFragment;
import com.hikvision.automobile.fragment.ThirdPartyShareFragment;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.MapHelper;
import com.hikvision.automobile.utils.NetworkUtils;
import com.hikvision.automobile.utils.PreferenceUtils;
import com.hikvision.automobile.utils.StringUtils;
import com.hikvision.automobile.utils.WifiHelper;
import com.hikvision.automobileblack.R;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows one point passed through PARAM_LAT/PARAM_LNG, with an optional address. Offers recentering
 * and sharing a snapshot of the map: the Baidu map when AppConfig2.useBaiduMap is set, the Google map
 * otherwise.
 */
public class MapLocationActivity extends BaseActivity implements View.OnClickListener, ActionListener, UMShareListener {

    /**
     * Latitude and longitude must both be present, or onCreate shows an error and finishes;
     * PARAM_ADDR is optional.
     */
    public static final String PARAM_LAT = "param_lat";
    public static final String PARAM_LNG = "param_lng";
    public static final String PARAM_ADDR = "param_addr";

    /**
     * baiduMap and mapView are assigned only on the Baidu path; onDestroy checks mapView for null
     * for that reason.
     */
    private BaiduMap baiduMap;
    private MapView mapView;
    private LatLng latLng;
    private com.google.android.gms.maps.model.LatLng googleLatLng;
    private MapHelper googleMap = null;
    private TextView addressView;
    /**
     * Set by share before either branch. It is cleared by Cancel in the warning dialog or consumed
     * by the next onDisconnectShutdown.
     */
    private boolean pendingShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_location);

        // The activity is passed as the ActionListener, but both of its readiness callbacks are
        // empty.
        NetworkUtils.bringUpCellularNetwork(this, this);
        // The title is AppConfig2.deviceName, or else the stored "last_wifi" preference, which
        // falls back to an empty string.
        String title = "";
        if (StringUtils.isEmpty(AppConfig2.deviceName)) {
            title = PreferenceUtils.getString(this, "last_wifi", "");
        } else {
            title = AppConfig2.deviceName;
        }

        setTitle(title);
        addressView = (TextView) findViewById(R.id.tv_address);

        Intent intent = getIntent();
        // Both extras are checked for presence, so the default of 0 passed to getDoubleExtra
        // applies only when a stored value cannot be read as a double.
        if (intent.hasExtra(PARAM_LAT) && intent.hasExtra(PARAM_LNG)) {
            double lat = intent.getDoubleExtra(PARAM_LAT, 0);
            double lng = intent.getDoubleExtra(PARAM_LNG, 0);
            latLng = new LatLng(lat, lng);
            googleLatLng = new com.google.android.gms.maps.model.LatLng(lat, lng);
            Logger.info(LOG_TAG, lat + " " + lng);
        } else {
            showErrorToast(this, getString(R.string.location_failed));
            Logger.error(LOG_TAG, "no param_lat or no param_lng");
            // finish does not stop onCreate, so the return is needed; without it the map setup
            // below would run with latLng still null.
            finish();
            return;
        }

        // When the extra is absent, the view keeps its layout text, and that text still goes into
        // the share message later.
        if (intent.hasExtra(PARAM_ADDR)) {
            addressView.setText(intent.getStringExtra(PARAM_ADDR));
        }

        if (AppConfig2.useBaiduMap) {
            initBaiduMap();
        } else {
            initGoogleMap();
        }
        // Both buttons are handled by onClick, which dispatches on the view id.
        findViewById(R.id.ib_location).setOnClickListener(this);
        findViewById(R.id.ib_share).setOnClickListener(this);
    }

    /**
     * Shows the Baidu map view and marks the location
     */
    private void initBaiduMap() {
        mapView = (MapView) findViewById(R.id.map_view);
        mapView.setVisibility(View.VISIBLE);
        baiduMap = mapView.getMap();
        mapView.showZoomControls(false);
        addLocationMarker();
    }

    /**
     * Adds the location marker and zooms to it once the map is loaded
     */
    private void addLocationMarker() {
        // The location_icon_location icon is drawn at zIndex 9. When the map finishes loading, it
        // centres on the point at zoom level 18.
        BitmapDescriptor bit = BitmapDescriptorFactory.fromResource(R.drawable.location_icon_location);
        MarkerOptions option = new MarkerOptions().position(latLng).icon(bit).zIndex(9).draggable(true);
        baiduMap.addOverlay(option);
        baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                MapStatusUpdate msu = MapStatusUpdateFactory
                        .newMapStatus(new MapStatus.Builder().target(latLng).zoom(18).build());
                baiduMap.setMapStatus(msu);
            }
        });
    }

    /**
     * Moves the Baidu map back to the location
     */
    private void recenterBaiduMap() {
        // newLatLng changes only the centre, so any zoom the user chose is kept while the map
        // animates back.
        MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(latLng);
        baiduMap.animateMapStatus(msu);
    }

    /**
     * Init google map
     */
    private void initGoogleMap() {
        // googleMap stays null on the Baidu path. onClick and captureAndShare use it only when
        // useBaiduMap is false.
        findViewById(R.id.fl_google_map).setVisibility(View.VISIBLE);
        googleMap = new MapHelper();
        googleMap.setCurrentLatLng(googleLatLng);
        googleMap.initMap(this, R.id.map);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onClick(View v) {
        // Location recenters whichever map is in use; Share starts the share flow; other ids are
        // ignored.
        switch (v.getId()) {
            case R.id.ib_location:
                if (AppConfig2.useBaiduMap) {
                    recenterBaiduMap();
                } else {
                    googleMap.moveCameraTo(googleLatLng);
                }
                break;
            case R.id.ib_share:
                share();
                break;
            default:
                break;
        }
    }

    /**
     * Empty ActionListener callback.
     */
    @Override
    public void onHttpNetworkReady() {
    }

    /**
     * Share
     */
    private void share() {
        pendingShare = true;
        // With mobile data connected, the user must first confirm dropping the current Wi-Fi
        // network; otherwise the capture starts straight away.
        if (NetworkUtils.isMobileDataConnected(this)) {
            showDisconnectWarning();
        } else {
            captureAndShare();
        }
    }

    /**
     * Show disconnect warning
     */
    private void showDisconnectWarning() {
        String msg;
        // Android O and later get a differently worded warning.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            msg = getString(R.string.share_to_disconnect_device_new);
        } else {
            msg = getString(R.string.share_to_disconnect_device);
        }
        showCustomConfirmDialog(getString(R.string.dialog_title_sure), msg, getString(R.string.btn_continue),
                getString(R.string.cancel), new HikDialogFragment.ButtonClickCallback() {

                    @Override
                    public void onButtonClick(HikDialogFragment dialog, int viewId) {
                        switch (viewId) {
                            // Cancelling clears pendingShare, so the next disconnect shutdown
                            // finishes the activity as usual.
                            case R.id.dialog_cancel:
                                pendingShare = false;
                                dialog.dismiss();
                                break;
                            case R.id.dialog_confirm:
                                // The current Wi-Fi network is forgotten before the capture.
                                // Because pendingShare is still true, the disconnect shutdown that
                                // can follow does not close this screen.
                                WifiHelper.getInstance().forgetCurrentNetwork();
                                captureAndShare();
                                dialog.dismiss();
                                break;
                        }
                    }
                });
    }

    /**
     * Take the screenshots
     */
    private void captureAndShare() {
        // The loading indicator is shown with the share-failure text; each snapshot callback calls
        // dismissLoading only after its PNG has been written.
        showLoadingForWifi(getString(R.string.map_capturing), 15000, false,
                getString(R.string.address_share_failure));

        if (AppConfig2.useBaiduMap) {
            baiduMap.snapshotScope(null, new BaiduMap.SnapshotReadyCallback() {
                @Override
                public void onSnapshotReady(Bitmap bitmap) {
                    // The file is created first, then opened. Each run overwrites the same
                    // SC_BAIDU.png in the cache directory.
                    FileUtil.createFile(AppConfig.CACHE_DIR + "SC_BAIDU.png");
                    File file = new File(AppConfig.CACHE_DIR + "SC_BAIDU.png");
                    FileOutputStream fileOutputStream;
                    try {
                        fileOutputStream = new FileOutputStream(file);
                        // PNG is lossless, so the quality value 100 is ignored. If compress
                        // reports failure, the stream is closed and the share dialog is not shown.
                        if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)) {
                            fileOutputStream.flush();
                            fileOutputStream.close();
                        } else {
                            fileOutputStream.close();
                            return;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }

                    dismissLoading();
                    ThirdPartyShareFragment thirdPartyShareFragment = new ThirdPartyShareFragment();
                    Bundle bundle = new Bundle();
                    // These two argument keys carry the saved image path and the address text,
                    // formatted through third_party_share_address, to ThirdPartyShareFragment.
                    bundle.putString("param_share_image_path", AppConfig.CACHE_DIR + "SC_BAIDU.png");
                    bundle.putString("param_share_text", getString(R.string.third_party_share_address, addressView.getText().toString()));
                    thirdPartyShareFragment.setArguments(bundle);
                    thirdPartyShareFragment.showDialog(getSupportFragmentManager());
                }
            });
        } else {
            // The Google branch takes its snapshot through MapHelper's GoogleMap, writes
            // SC_GOOGLE.png, and then follows the same compress, dismiss and share steps as the
            // Baidu branch.
            googleMap.getMap().snapshot(new com.google.android.gms.maps.GoogleMap.SnapshotReadyCallback() {
                @Override
                public void onSnapshotReady(Bitmap bitmap) {
                    File file = new File(AppConfig.CACHE_DIR + "SC_GOOGLE.png");
                    FileOutputStream fos;
                    try {
                        fos = new FileOutputStream(file);
                        if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                            fos.flush();
                            fos.close();
                        } else {
                            fos.close();
                            return;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }

                    dismissLoading();
                    ThirdPartyShareFragment thirdPartyShareFragment = new ThirdPartyShareFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("param_share_image_path", AppConfig.CACHE_DIR
                            + "SC_GOOGLE.png");
                    bundle.putString("param_share_text", getString(R.string
                            .third_party_share_address, addressView.getText().toString()));
                    thirdPartyShareFragment.setArguments(bundle);
                    thirdPartyShareFragment.showDialog(getSupportFragmentManager());
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every activity result is forwarded to UMShareAPI, so share flows that return through
        // this activity can complete and reach the listener methods below.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {
        Logger.debug("umeng", "onStart " + share_media);
    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {
        Logger.debug("umeng", "onResult " + share_media);
        // A completed share shows the success toast; onStart and onCancel only log.
        showSuccessToast(this, getString(R.string.address_share_success));
    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        Logger.error("umeng", "onError " + share_media);
        // The throwable may be null, so its message is logged only when one is present; the
        // failure toast is shown either way.
        if (throwable != null) {
            Logger.error("umeng", "throw " + throwable.getMessage());
        }
        showErrorToast(this, getString(R.string.address_share_failure));
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {
        Logger.debug("umeng", "onCancel " + share_media);
    }

    /**
     * Empty ActionListener callback.
     */
    @Override
    public void onInternetNetworkReady() {

    }

    @Override
    public void onDisconnectShutdown() {
        super.onDisconnectShutdown();
        if (pendingShare) {
            pendingShare = false;
        } else {
            finish();
        }
    }
}

/*
 * Plays a swipeable list of recorded videos read from the local media table, with one player
 * fragment per file, and adds download, delete, share, clip, feedback and a GPS trajectory map
 * drawn with either Baidu or Google maps. Several actions run as chained callbacks. A storage
 * permission grant raises the HTTP network and resumes in onHttpNetworkReady according to
 * pendingAction, while GPS parsing waits for onInternetNetworkReady according to
 * pendingDownloadState. Download results come back as broadcasts to downloadReceiver, and device
 * delete replies come back as message 2304 through postMessage and onMessage. currentIndex,
 * filePath and remoteUrl are shared by all of these paths and are rewritten on page changes,
 * downloads and deletes.
 */
package com.hikvision.automobile.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.calverel.library.CalverelClient;
import com.calverel.library.api.FileCommands;
import com.calverel.library.callback.TypedCallback;
import com.calverel.library.model.param.BaseBO;
import com.calverel.library.model.param.GetDeviceCapabilitiesBO;
import com.calverel.library.model.command.FileListRequest;
import com.hikvision.automobile.adapter.FragmentStateTabAdapter;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.callback.ActionListener;
import com.hikvision.automobile.config.AppConfig;
import com.hikvision.automobile.config.AppConfig2;
import com.hikvision.automobile.customview.NoScrollViewPager;
import com.hikvision.automobile.fragment.FileDownloadingDialogFragment;
import com.hikvision.automobile.fragment.HikDialogFragment;
import com.hikvision.automobile.fragment.HikPlayerFragment;
import com.hikvision.automobile.listener.MessageCallback;
import com.hikvision.automobile.model.MediaFileDBModel;
import com.hikvision.automobile.model.MediaFileModel;
import com.hikvision.automobile.model.SuggestionModel;
import com.hikvision.automobile.utils.DbHelper;
import com.hikvision.automobile.utils.DeviceClient;
import com.hikvision.automobile.utils.ErrorReasonUtils;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.FirmwareUtil;
import com.hikvision.automobile.utils.FormatUtils;
import com.hikvision.automobile.utils.GpsDataParser;
import com.hikvision.automobile.utils.JsonParser;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.MapHelper;
import com.hikvision.automobile.utils.MediaFileComparator;
import com.hikvision.automobile.utils.NetworkUtils;
import com.hikvision.automobile.utils.PreferenceUtils;
import com.hikvision.automobile.utils.ScreenUtils;
import com.hikvision.automobile.utils.StringUtils;
import com.hikvision.automobile.utils.WeakHandler;
import com.hikvision.automobileblack.R;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;

import uk.co.senab.photoview.utils.MyToast;
import zhy.com.highlight.HighLight;

public class HikPlayActivity extends BaseActivity implements View.OnClickListener,
        OnGetGeoCoderResultListener, ActionListener, MessageCallback,
        WeakHandler.HandlerCallback, MapHelper.AddressCallback, MyToast.Builder.OnToastClickListener {

    /**
     * Also the key under which onResume registers, and onPause removes, this activity's device
     * listener.
     */
    public static final String TAG = HikPlayActivity.class.getSimpleName();

    /**
     * Intent extra holding the path or URL of the video to open first. loadMediaFiles matches it
     * case-insensitively against the table's paths to pick the starting page.
     */
    public static final String PARAM_FILE_PATH = "param_file_path";

    /**
     * Intent extra with the media type. It filters the database query, and the values 2, 3 and 5
     * change which delete, GPS and feedback paths apply.
     */
    public static final String PARAM_TYPE = "param_type";

    /**
     * Receives messages from postMessage and hands them back to onMessage.
     */
    private final WeakHandler<HikPlayActivity> handler = new WeakHandler<HikPlayActivity>(
            this);

    /**
     * Has the same value as ACTION_CLIP. A share or clip of a remote file stores it in playAction,
     * so after the download the receiver opens the clip screen.
     */
    public static final int PLAY_ACTION_CLIP = 0x01;

    /**
     * Set to 1 by shareVideo and 0 by startClip, and -1 until either runs. It picks the error
     * toast in isVideoPlayable and is passed on to the clip screen.
     */
    private int clipType = -1;

    /**
     * Last remote URL seen by refreshDownloadState. It is the delete target for remote media, and
     * it becomes filePath when a local path no longer exists.
     */
    private String remoteUrl = "";

    private String filePath = "";

    /**
     * Sorted by MediaFileComparator. Index i here matches page i of the pager and entry i of
     * playerFragments.
     */
    private List<MediaFileModel> mediaFiles;

    /**
     * Set in loadMediaFiles and refreshAfterDelete. Page changes update currentIndex and filePath
     * but not this field, and GPS loading, local delete and download read their paths from it.
     */
    private MediaFileModel currentMedia;

    private AudioManager audioManager;

    private FileDownloadingDialogFragment downloadDialog;

    private RelativeLayout titleBar;

    private ImageButton trajectoryButton;

    private ImageButton feedbackButton;

    private RelativeLayout loadingView;

    private RelativeLayout emptyView;

    private RelativeLayout mapContainer;

    /**
     * True once a track with at least one non-zero point is on screen. enterTrajectoryMode uses it
     * to choose between the map and the empty view without parsing again.
     */
    private boolean mapReady = false;

    /**
     * Set when loading starts, not when it ends, so re-entering trajectory mode does not start
     * another load.
     */
    private boolean gpsLoaded = false;

    /**
     * True while trajectory mode is on, for either map provider. The trajectory button toggles on
     * it, and onConfigurationChanged reapplies the mode while it is set.
     */
    private boolean showGoogleMap = false;

    private MapView mapView;

    private BaiduMap baiduMap;

    /**
     * Kept so that each timer tick can remove the previous car marker before it adds one at the
     * new point.
     */
    private Marker carMarker = null;

    /**
     * The played-track polyline from the last tick, removed before a new one is drawn.
     */
    private Overlay playedOverlay = null;

    private Polyline routePolyline;

    /**
     * Both the timer and the task are null while no tracking runs, and stopTrackTimer resets both
     * to null.
     */
    private Timer trackTimer;

    private TimerTask trackTask;

    private TextView locationText;

    /**
     * Only the non-zero points of the track. They feed the route line, the start and end markers,
     * the map bounds and the first address lookup.
     */
    private List<LatLng> baiduPoints = new ArrayList<LatLng>();

    /**
     * Every parsed point in file order, zero points included, so that a playback offset can index
     * it directly.
     */
    private List<LatLng> baiduAllPoints = new ArrayList<LatLng>();

    /**
     * Rebuilt on each tick from the non-zero points up to the current offset.
     */
    private List<LatLng> baiduPlayedPoints = new ArrayList<LatLng>();

    private GeoCoder geoCoder = null;

    /**
     * Raw track file kept between loadGpsFile and onInternetNetworkReady, which passes it to
     * parseGpsData.
     */
    private byte[] gpsBytes;

    private TextView googleLocationText = null;

    private RelativeLayout googleMapContainer = null;

    private MapHelper googleMapHelper = null;

    /**
     * Every parsed point for Google maps in file order, zero points included, indexed by playback
     * offset like baiduAllPoints.
     */
    private List<com.google.android.gms.maps.model.LatLng> googlePoints = new ArrayList<com.google.android.gms.maps.model.LatLng>();

    /**
     * The non-zero subset of googlePoints, used for the route, the markers and the first address
     * lookup.
     */
    private List<com.google.android.gms.maps.model.LatLng> googleValidPoints = new ArrayList<com.google.android.gms.maps.model.LatLng>();

    /**
     * Rebuilt on each tick from the non-zero points up to the current offset.
     */
    private List<com.google.android.gms.maps.model.LatLng> googlePlayedPoints = new ArrayList<com.google.android.gms.maps.model.LatLng>();

    private RelativeLayout bottomOptions;

    private ImageButton downloadButton;

    private ImageButton deleteButton;

    private ImageButton shareButton;

    private NoScrollViewPager playerPager;

    private FragmentStateTabAdapter pagerAdapter;

    /**
     * One HikPlayerFragment per entry of mediaFiles, in the same order. The list is cleared and
     * refilled after a delete.
     */
    private List<Fragment> playerFragments = new ArrayList<Fragment>();

    /**
     * Index of the shown page into mediaFiles and playerFragments. It starts at 0 and is moved by
     * page selection, the initial path match and deletes.
     */
    private int currentIndex;

    /**
     * Set as soon as a delete is confirmed, before its outcome is known, and cleared on every page
     * change. While it is set, back and the back button finish with RESULT_OK.
     */
    private boolean fileDeleted = false;

    /**
     * Handles the download dialog's broadcasts. Each one closes the dialog, raises the cellular
     * network again, and reports the finished count. A successful download switches filePath to
     * the local copy and may continue into clipping or feedback.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.debug(TAG, "MyReceiver:" + action);
            if (downloadDialog != null && downloadDialog.isAdded()) {
                downloadDialog.dismiss();
            }
            // Replaces any NETWORK_FOR_GPS_PARSE still pending, so the coming cellular callback
            // does not parse the track again. onInternetNetworkReady has no case for this value.
            pendingDownloadState = NETWORK_AFTER_DOWNLOAD;
            NetworkUtils.bringUpCellularNetwork(HikPlayActivity.this,
                    HikPlayActivity.this);
            if ("multi_download_finished"
                    .equalsIgnoreCase(action)) { // 下载成功
                // A count of 0 on the finished action is still reported as a failure.
                int count = intent.getIntExtra(
                        "multi_download_finished_count", 0);
                if (count == 0) {
                    showErrorToast(context, getString(
                                    R.string.download_failure_with_video_count_zero));
                } else {
                    showSuccessToastWithListener(context, getString(R.string.download_success_with_video_count,count), HikPlayActivity.this);
                    // Assumes the saved copy sits under ROOT_DIR with the same file name, the same
                    // rule refreshDownloadState uses for remote files.
                    filePath = AppConfig.ROOT_DIR + File.separator + FileUtil.getFileName(filePath);
                    setDownloadedState();
                    // playAction is still whatever setPlayAction stored. ACTION_CLIP, which
                    // PLAY_ACTION_CLIP equals, opens the clip screen only if the new file can be
                    // opened, and ACTION_FEEDBACK sends the file to feedback. ACTION_DOWNLOAD
                    // stops here.
                    if (playAction == ACTION_CLIP
                            && isVideoPlayable(filePath)) { // 剪切
                        Intent clipIntent = new Intent(HikPlayActivity.this,
                                HikPlayClipActivity.class);
                        clipIntent.putExtra("param_clip_path", filePath);
                        clipIntent.putExtra("param_clip_start_time", mediaFiles.get(currentIndex).getStartTime());
                        clipIntent.putExtra("param_clip_type", clipType);
                        startActivity(clipIntent);
                    } else if (playAction == ACTION_FEEDBACK) { // 反馈
                        Intent feedbackIntent = new Intent(HikPlayActivity.this,
                                FeedbackActivity.class);
                        ArrayList<String> list = new ArrayList<String>();
                        list.add(filePath);
                        feedbackIntent.putStringArrayListExtra(
                                "param_path_list", list);
                        startActivity(feedbackIntent);
                    }
                }
            }
            // A cancel still reports success when some files were saved before it.
            if ("multi_download_canceled".equalsIgnoreCase(action)) { // 下载取消
                int count = intent.getIntExtra("multi_download_finished_count", 0);
                if (count == 0) {
                    showErrorToast(context, getString(R.string.download_failure_with_video_cancel));
                } else {
                    showSuccessToastWithListener(context, getString(R.string.download_success_with_video_count, count), HikPlayActivity.this);
                }
            }
            if ("multi_download_failed"
                    .equalsIgnoreCase(action)) { // 下载失败
                int count = intent.getIntExtra(
                        "multi_download_finished_count", 0);
                if (count == 0) {
                    String reason = intent
                            .getStringExtra("download_failed_reason");
                    // A reason containing Forbidden gets the file-not-found message, and any other
                    // reason, or none, gets the generic failure message.
                    if (!StringUtils.isEmpty(reason) && reason.contains("Forbidden")) { //视频已被删除
                        showErrorToast(context, getString(R.string.download_failure_with_video_count_zero_not_exits));
                    } else { //系统原因导致下载失败
                        showErrorToast(context, getString(R.string.download_failure_with_video_count_zero));
                    }
                } else {
                    showSuccessToastWithListener(context, getString(R.string.download_success_with_video_count, count), HikPlayActivity.this);
                }
            }
            // No space is reported without looking at the count.
            if ("multi_download_no_space"
                    .equalsIgnoreCase(action)) { // 没有存储空间
                showErrorToast(context, getString(R.string.download_failure_with_no_space));
            }
        }
    };

    /**
     * Read from PARAM_TYPE. Values 2 and 3 use the remote delete and GPS download paths, 3 also
     * hides feedback, and 5 always allows delete.
     */
    private int mediaType;

    /**
     * Values for playAction. The receiver reads them after a download finishes.
     */
    private static final int ACTION_DOWNLOAD = 0;

    private static final int ACTION_CLIP = 1;

    private static final int ACTION_FEEDBACK = 2;

    /**
     * Values for pendingAction, dispatched by onHttpNetworkReady. NETWORK_FOR_DOWNLOAD shares the
     * value 2 with ACTION_FEEDBACK, but the two live in separate fields.
     */
    private static final int NETWORK_FOR_GPS = 3;

    private static final int NETWORK_FOR_DOWNLOAD = 2;

    /**
     * Values for pendingDownloadState, dispatched by onInternetNetworkReady. Only
     * NETWORK_FOR_GPS_PARSE starts any work there.
     */
    private static final int NETWORK_FOR_GPS_PARSE = 4;

    private static final int NETWORK_AFTER_DOWNLOAD = 5;

    /**
     * Not cleared after use, so it keeps its value until the next request overwrites it.
     */
    private int pendingAction;

    /**
     * Set by loadGpsFile and by the download receiver.
     */
    private int pendingDownloadState;

    /**
     * Set by setPlayAction before the storage permission request, and read later by the download
     * receiver.
     */
    private int playAction;

    private HighLight highlightGuide;

    /**
     * Builds the file list first, since every view below depends on it, then sets up the map for
     * the configured provider and one player page per file.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hik_play);

        loadMediaFiles();
        // loadMediaFiles calls finish on a database error or an empty list. Returning here keeps
        // initViews from reading a null currentMedia.
        if (isFinishing()) {
            return;
        }
        initViews();

        loadingView = (RelativeLayout) findViewById(R.id.rl_map_loading);

        emptyView = (RelativeLayout) findViewById(R.id.rl_map_empty);

        mapContainer = (RelativeLayout) findViewById(R.id.rl_map_view);

        googleMapContainer = (RelativeLayout) findViewById(R.id.rl_google_map);

        if (AppConfig2.useBaiduMap) {
            initBaiduMap();
        } else {
            initGoogleMap();
        }
        playerPager = (NoScrollViewPager) findViewById(R.id.vp_player);
        playerPager.setNoScroll(false);
        // Each fragment gets its video and thumbnail path as arguments, so the adapter can
        // recreate it.
        for (int i = 0; i < mediaFiles.size(); i++) {
            HikPlayerFragment playerFragment = new HikPlayerFragment();
            Bundle bundle = new Bundle();
            bundle.putString("param_url",
                    mediaFiles.get(i).getPath());
            bundle.putString("param_thumb_url",
                    mediaFiles.get(i).getThumbPath());
            playerFragment.setArguments(bundle);
            playerFragments.add(playerFragment);
        }
        pagerAdapter = new FragmentStateTabAdapter(getSupportFragmentManager(),
                playerFragments);
        playerPager.setAdapter(pagerAdapter);
        playerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // Leaving a page clears the delete flag and hides the map views. It also pauses
                // the old player before currentIndex moves, so pauseCurrentPlayer still finds that
                // page's fragment.
                fileDeleted = false;
                emptyView.setVisibility(View.GONE);
                mapContainer.setVisibility(View.GONE);
                pauseCurrentPlayer();
                currentIndex = position;
                // filePath is first reset to the raw path, and refreshDownloadState may then swap
                // it for a local copy or remoteUrl.
                filePath = mediaFiles.get(position).getPath();
                refreshDownloadState();
                setTitleWithSubtitle(filePath, mediaFiles.get(position).getStartTime());
                setupBackButton();
            }
        });
        // ViewPager does not report a selection for the page it already shows, so when the start
        // page is 0 the download state is refreshed directly.
        playerPager.setCurrentItem(currentIndex, false);
        if (currentIndex == 0) {
            refreshDownloadState();
        }
    }

    /**
     * Reads every row of the chosen media type, drops rows with an empty path, sorts the rest and
     * picks the start page by matching the intent path. If no path matches, currentIndex stays 0
     * and the first sorted file opens.
     */
    private void loadMediaFiles() {
        mediaFiles = new ArrayList<MediaFileModel>();
        filePath = getIntent().getStringExtra(HikPlayActivity.PARAM_FILE_PATH);
        Logger.info(TAG, "mFileUrl = " + filePath);
        mediaType = getIntent().getIntExtra(HikPlayActivity.PARAM_TYPE, 0);

        DbManager db = DbHelper.getDbManager();
        List<MediaFileDBModel> tableList;
        try {
            tableList = db
                    .selector(MediaFileDBModel.class)
                    .where("type", "=", String.valueOf(mediaType))
                    .findAll();
        } catch (DbException e) {
            Logger.error(TAG, "DbException :" + e.getMessage());
            finish();
            return;
        }
        // A null result, a database error or an empty list all end the activity. onCreate checks
        // isFinishing to stop its setup.
        if (tableList == null) {
            Logger.info(TAG, "tableList = null");
            finish();
        } else {
            for (int i = 0; i < tableList.size(); i++) {
                MediaFileModel mediaFile = new MediaFileModel();
                if (!TextUtils.isEmpty(tableList.get(i).getFilePath())) {
                    mediaFile.setPath(tableList.get(i).getFilePath());
                    mediaFile.setThumbPath(tableList.get(i).getThumbPath());
                    mediaFile.setGpsPath(tableList.get(i).getGpsPath());
                    mediaFile.setStartTime(tableList.get(i).getStartTime());
                    // Time is parsed from the same start time string, presumably for
                    // MediaFileComparator to sort by.
                    mediaFile.setTime(FileUtil.parseDateTime(tableList.get(i).getStartTime()));
                    mediaFiles.add(mediaFile);
                }
            }
            Collections.sort(mediaFiles, new MediaFileComparator());
            // currentIndex is still 0 here, so this test only requires a non-empty list.
            if ((mediaFiles.size() > 0) && (currentIndex < mediaFiles.size())) {
                // 用filePath作为key查询当前视频
                for (int i = 0; i < mediaFiles.size(); i++) {
                    // Case-insensitive. The first match wins, so if the intent path appears twice
                    // the earlier sorted entry opens.
                    if (mediaFiles.get(i).getPath().equalsIgnoreCase(filePath)) {
                        currentIndex = i;
                        break;
                    }
                }
                currentMedia = mediaFiles.get(currentIndex);
                audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            } else {
                finish();
            }
        }
    }

    /**
     * Wires the title, the back button and the action buttons, and decides whether feedback is
     * shown and delete is enabled.
     */
    private void initViews() {
        setTitleWithSubtitle(filePath, currentMedia.getStartTime());

        setupBackButton();

        titleBar = (RelativeLayout) findViewById(R.id.rl_title_bar);

        trajectoryButton = (ImageButton) findViewById(R.id.ib_trajectory);
        trajectoryButton.setOnClickListener(this);

        feedbackButton = (ImageButton) findViewById(R.id.ib_feedback);
        feedbackButton.setOnClickListener(this);
        // Feedback shows only when the media type is not 3 and the feedback_plan preference is
        // true. It defaults to false when absent.
        if ((3 != mediaType)
                && PreferenceUtils.getBoolean(this,
                "feedback_plan", false)) {
            feedbackButton.setVisibility(View.VISIBLE);
        } else {
            feedbackButton.setVisibility(View.GONE);
        }

        bottomOptions = (RelativeLayout) findViewById(R.id.rl_bottom_options);

        downloadButton = (ImageButton) findViewById(R.id.ib_download);
        downloadButton.setOnClickListener(this);

        deleteButton = (ImageButton) findViewById(R.id.ib_delete);
        deleteButton.setOnClickListener(this);

        shareButton = (ImageButton) findViewById(R.id.ib_share);
        shareButton.setOnClickListener(this);

        // Media type 5 always allows delete. For other types, a valid token defers to the cached
        // capabilities, and without a token it depends on the firmware version.
        if (5 == mediaType) {
            deleteButton.setEnabled(true);
        } else {
            // When the calverel token is valid, delete support comes from the capabilities cached
            // under the model-language key. No cached entry counts as unsupported.
            if (CalverelClient.getInstance().isTokenValid()) {
                GetDeviceCapabilitiesBO object = (GetDeviceCapabilitiesBO) PreferenceUtils
                        .getObject(this,
                                FirmwareUtil.getInstance(this)
                                        .getModelLanguageKey(),
                                "device_capabilities");
                if (object != null) {
                    if (object.hasDeleteFile()) {
                        deleteButton.setEnabled(true);
                    } else {
                        deleteButton.setEnabled(false);
                    }
                } else {
                    deleteButton.setEnabled(false);
                }
            } else {
                // String.compareTo orders by characters, not by number, so "v2.1.0" counts as
                // newer than "v2.0.0", and equal strings leave delete disabled.
                if (AppConfig2.deviceFirmwareVersion.compareTo("v2.0.0") > 0) {
                    deleteButton.setEnabled(true);
                } else {
                    deleteButton.setEnabled(false);
                }
            }
        }
    }

    /**
     * Called again after page changes and deletes. The listener reads fileDeleted at click time,
     * so the result reflects the flag at that moment.
     */
    private void setupBackButton() {
        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (fileDeleted) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * The GeoCoder reports reverse lookups to onGetReverseGeoCodeResult, which writes into
     * locationText.
     */
    private void initBaiduMap() {
        locationText = (TextView) findViewById(R.id.tv_location);
        mapView = (MapView) findViewById(R.id.map_view);
        baiduMap = mapView.getMap();
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);
    }

    /**
     * MapHelper reports address lookups back through onAddressResolved.
     */
    private void initGoogleMap() {
        googleLocationText = (TextView) findViewById(R.id.tv_google_location);
        googleMapHelper = new MapHelper();
        googleMapHelper.initMap(this, R.id.map);
    }

    /**
     * Reached from onHttpNetworkReady when pendingAction is NETWORK_FOR_GPS. Types other than 2
     * and 3 read currentMedia's GPS path directly. For 2 and 3, a cached .txt next to the saved
     * video is used, or the track is downloaded to that name first.
     */
    private void loadGpsData() {
        gpsLoaded = true;
        if ((2 != mediaType)
                && (3 != mediaType)) {
            loadGpsFile(currentMedia.getGpsPath());
        } else {
            String videoName = FileUtil.getFileName(filePath);
            String savePath = AppConfig.ROOT_DIR + File.separator + videoName;
            final String txtPath = FileUtil.toTxtName(savePath);
            // The cached track is used only when filePath is already local. A remote filePath
            // downloads the track again, overwriting the cached file.
            if (!filePath.startsWith("http://")
                    && FileUtil.fileExists(txtPath)) {
                loadGpsFile(txtPath);
            } else {
                // setAutoResume(false) makes xUtils start the file from scratch instead of
                // appending to a partial download.
                RequestParams params = new RequestParams(currentMedia.getGpsPath());
                params.setSaveFilePath(txtPath);
                params.setAutoResume(false);
                org.xutils.x.http().get(params, new Callback.ProgressCallback<File>() {

                    @Override
                    public void onWaiting() {
                        Logger.info("httpUtils", "gps onWaiting");
                    }

                    @Override
                    public void onStarted() {
                        Logger.info("httpUtils", "gps onStarted");
                    }

                    @Override
                    public void onLoading(long total, long current,
                            boolean isDownloading) {
                        Logger.info("httpUtils", "gps onLoading");
                    }

                    @Override
                    public void onSuccess(File result) {
                        Logger.info("httpUtils", "gps onSuccess");
                        loadGpsFile(txtPath);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // A failed download goes straight to the empty view. onFinished and
                        // onCancelled only log.
                        Logger.info("httpUtils",
                                "gps onError " + ex.getMessage());
                        loadingView.setVisibility(View.GONE);
                        mapContainer.setVisibility(View.GONE);
                        googleMapContainer.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        Logger.info("httpUtils", "gps onCancelled");
                    }

                    @Override
                    public void onFinished() {
                        Logger.info("httpUtils", "gps onFinished");
                    }
                });
            }
        }
    }

    /**
     * Reads the track file fully into gpsBytes. A missing or unreadable file shows the empty view
     * and clears mapReady.
     */
    public void loadGpsFile(String gpsFile) {
        gpsBytes = FileUtil.readFileBytes(gpsFile);
        if (gpsBytes == null) {
            mapReady = false;
            loadingView.setVisibility(View.GONE);
            mapContainer.setVisibility(View.GONE);
            googleMapContainer.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            // Parsing waits for the cellular network callback. The bytes are kept in a field until
            // onInternetNetworkReady passes them to parseGpsData.
            pendingDownloadState = NETWORK_FOR_GPS_PARSE;
            NetworkUtils.bringUpCellularNetwork(HikPlayActivity.this,
                    HikPlayActivity.this);
        }
    }

    /**
     * Clears all six point lists, parses the text into coordinates, and then draws the route, the
     * start, end and car markers, and the first address. Baidu points are converted from GPS
     * coordinates to Baidu coordinates. Google points are kept raw.
     */
    private void parseGpsData(byte[] gpsBytes) {
        baiduAllPoints.clear();
        baiduPoints.clear();
        baiduPlayedPoints.clear();
        googlePoints.clear();
        googleValidPoints.clear();
        googlePlayedPoints.clear();
        try {
            // The text is split on the sequence },{ into one piece per point, and each piece is
            // split on commas. Only the first two fields are used, as latitude and longitude.
            String data = new String(gpsBytes, Charset.forName("UTF-8")).trim();
            Logger.debug("BaiduMap", data);
            String[] pointsData = data.split("\\},\\{");
            for (int i = 0; i < pointsData.length; i++) {
                String[] singlePoint = pointsData[i].split(",");
                String lat = singlePoint[0];
                String lon = singlePoint[1];
                Logger.debug("BaiduMap", lat + " " + lon);
                // The integer is the text after the first colon of a field. For a piece a:12,b:34
                // this gives 12 and 34. With no colon, indexOf gives -1, so the whole field is
                // parsed.
                int latValue = Integer.parseInt(lat.substring(lat.indexOf(":") + 1, lat.length()));
                int lonValue = Integer.parseInt(lon.substring(lon.indexOf(":") + 1, lon.length()));
                Logger.debug("BaiduMap", latValue + " " + lonValue);
                // GpsDataParser converts the stored integers to degrees before any map use.
                double latDegree = GpsDataParser.intToDegrees(latValue);
                double lonDegree = GpsDataParser.intToDegrees(lonValue);
                Logger.debug("BaiduMap", latDegree + " " + lonDegree);
                if (AppConfig2.useBaiduMap) {
                    LatLng npoint = new LatLng(latDegree, lonDegree);
                    // A 0,0 point is kept without conversion, so it stays recognizable as zero and
                    // the list still lines up with playback offsets.
                    if (npoint.latitude == 0.0 && npoint.longitude == 0.0) {
                        Logger.debug("BaiduMap", "point == 0");
                        baiduAllPoints.add(npoint);
                    } else {
                        // 将GPS设备采集的原始GPS坐标转换成百度坐标
                        CoordinateConverter converter = new CoordinateConverter();
                        converter.from(CoordinateConverter.CoordType.GPS);
                        converter.coord(npoint);
                        LatLng desLatLng = converter.convert();
                        baiduAllPoints.add(desLatLng);
                    }
                } else {
                    com.google.android.gms.maps.model.LatLng npoint = new com.google.android.gms.maps.model.LatLng(latDegree, lonDegree);
                    googlePoints.add(npoint);
                }
            }
        } catch (Exception e) {
            // Any parse error, such as a missing field or a non-integer, drops the whole track and
            // shows the empty view rather than a partial one.
            Logger.debug("BaiduMap", e.getMessage());
            showEmptyMap();
            return;
        }
        if (AppConfig2.useBaiduMap) {
            if (baiduAllPoints.size() <= 0) {
                showEmptyMap();
            } else {
                // Example: all points A, 0, B give baiduPoints A, B, which is enough for a route
                // line.
                for (LatLng point : baiduAllPoints) {
                    if (point.latitude != 0 || point.longitude != 0) {
                        baiduPoints.add(point);
                    }
                }
                if (baiduPoints.size() <= 0) {
                    showEmptyMap();
                } else {
                    showBaiduMap();
                    if (baiduPoints.size() > 1) { // 至少画2个点才有轨迹
                        OverlayOptions ooPolyline = new PolylineOptions().width(10).dottedLine(false).color(-10997463).points(baiduPoints);
                        // 添加覆盖物
                        routePolyline = (Polyline) baiduMap.addOverlay(ooPolyline);
                    }
                    // Fitting is repeated once the map reports loaded, because the call below
                    // depends on the map view's width and height at that moment.
                    baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
                        @Override
                        public void onMapLoaded() {
                            fitMapToTrack();
                        }
                    });
                    fitMapToTrack();
                    // 添加起点
                    LatLng startLatLng = baiduPoints.get(0);
                    BitmapDescriptor startBitmap = BitmapDescriptorFactory
                            .fromResource(R.drawable.video_icon_start);
                    OverlayOptions startLatLngOptions = new MarkerOptions()
                            .position(startLatLng).icon(startBitmap);
                    baiduMap.addOverlay(startLatLngOptions);
                    /**
                     * 最后添加终点
                     */
                    startLatLng = baiduPoints.get(baiduPoints.size() - 1);
                    startBitmap = BitmapDescriptorFactory.fromResource(R.drawable.video_icon_end);
                    startLatLngOptions = new MarkerOptions().position(startLatLng)
                            .icon(startBitmap);
                    baiduMap.addOverlay(startLatLngOptions);

                    // The car marker starts on the start point, and its icon is centred on the
                    // coordinate. The reverse lookup fills locationText through
                    // onGetReverseGeoCodeResult.
                    startLatLng = baiduPoints.get(0);
                    startBitmap = BitmapDescriptorFactory
                            .fromResource(R.drawable.video_icon_car);
                    startLatLngOptions = new MarkerOptions().position(startLatLng).icon(startBitmap).anchor(0.5f, 0.5f);
                    carMarker = (Marker) baiduMap.addOverlay(startLatLngOptions);
                    geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
                            .location(baiduPoints.get(0)));
                }
            }
        } else {
            if (googlePoints.size() <= 0) {
                showEmptyMap();
            } else {
                for (com.google.android.gms.maps.model.LatLng point : googlePoints) {
                    if (point.latitude != 0 || point.longitude != 0) {
                        googleValidPoints.add(point);
                    }
                }
                if (googleValidPoints.size() <= 0) {
                    showEmptyMap();
                } else {
                    // showGoogleMapView clears the old car marker before the markers below are
                    // placed.
                    showGoogleMapView();
                    if (googleMapHelper != null) {
                        if (googleValidPoints.size() > 1) {
                            googleMapHelper.drawRoute(googleValidPoints);
                        }
                        googleMapHelper.addStartMarker(googleValidPoints.get(0));
                        googleMapHelper.addEndMarker(googleValidPoints.get(googleValidPoints.size() - 1));
                        googleMapHelper.moveCarMarker(googleValidPoints.get(0));
                        // The address lookup runs on a new thread. onAddressResolved then moves
                        // the text update to the UI thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                onAddressResolved(MapHelper.getAddressFromLatLng(HikPlayActivity.this, googleValidPoints.get(0).latitude, googleValidPoints.get(0).longitude));
                            }
                        }).start();
                    }
                }
            }
        }
    }

    /**
     * Shared fallback for an unreadable, unparsable or all-zero track. Clearing mapReady makes a
     * later trajectory entry show this empty view again.
     */
    private void showEmptyMap() {
        mapReady = false;
        loadingView.setVisibility(View.GONE);
        mapContainer.setVisibility(View.GONE);
        googleMapContainer.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void showBaiduMap() {
        mapReady = true;
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        // Removes every overlay from an earlier parse before the new route and markers are added.
        baiduMap.clear();
        mapContainer.setVisibility(View.VISIBLE);
    }

    private void showGoogleMapView() {
        mapReady = true;
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        // Removes the old car marker before the new route and markers are added.
        googleMapHelper.clearCarMarker();
        googleMapContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Builds bounds over every non-zero point and sizes the map to the view's current pixel size.
     * A single point gives bounds of one point.
     */
    private void fitMapToTrack() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : baiduPoints) {
            builder = builder.include(point);
        }
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(
                builder.build(), mapView.getWidth(), mapView.getHeight());
        baiduMap.animateMapStatus(u);
        baiduMap.setMapStatus(u);
    }

    /**
     * Each tick reads the current fragment's playback position and uses it directly as an index
     * into the point lists. For example, a position of 4 shows point 4.
     */
    public void startTrackTimer() {
        // The timer and task are reused if they already exist, so calling this twice does not
        // schedule a second task. The task runs at once and then every 1000 ms, and posts its
        // work to the main thread.
        if (trackTimer == null) {
            trackTimer = new Timer();
        }
        if (trackTask == null) {
            trackTask = new TimerTask() {
                @Override
                public void run() {
                    final TimerTask tick = this;
                    runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    // A tick posted before stopTrackTimer is dropped.
                    if (trackTask != tick) {
                        return;
                    }
                    // The position is read from the fragment on the page shown at tick time.
                    int offset = ((HikPlayerFragment) playerFragments.get(currentIndex)).getCurrentPosition();
                    /**
                     * 播放完毕，停止timer
                     */
                    if (offset == -1) {
                        // A position of -1 ends tracking, which cancels both the timer and the
                        // task.
                        stopTrackTimer();
                    } else {
                        /**
                         * 百度地图
                         */
                        if (AppConfig2.useBaiduMap) {
                            // Offsets past the end of the list do nothing, as do zero points, so
                            // the marker stays at its last valid place.
                            if (offset < baiduAllPoints.size()) {
                                LatLng npoint = baiduAllPoints.get(offset);
                                if (npoint.latitude == 0 && npoint.longitude == 0) {
                                    Logger.debug("BaiduMap", offset + " point == 0");
                                } else {
                                    // The previous car marker and played polyline are removed and
                                    // redrawn on every tick instead of being updated in place.
                                    if (carMarker != null) {
                                        carMarker.remove();
                                    }
                                    if (playedOverlay != null) {
                                        playedOverlay.remove();
                                    }
                                    Logger.debug("BaiduMap", offset + " point != 0");
                                    BitmapDescriptor startBitmap = BitmapDescriptorFactory.fromResource(R.drawable.video_icon_car);
                                    OverlayOptions startLatLngOptions = new MarkerOptions().position(npoint).icon(startBitmap).anchor(0.5f, 0.5f);
                                    carMarker = (Marker) baiduMap.addOverlay(startLatLngOptions);
                                    // Example: all points A, 0, B, C at offset 3 give played
                                    // points A, B, C, so a polyline is drawn. At offset 0 only A
                                    // is played, so none is drawn.
                                    baiduPlayedPoints.clear();
                                    /**
                                     * 把已经播放的轨迹画出来
                                     */
                                    for (int index = 0; index <= offset; index++) {
                                        if (baiduAllPoints.get(index).latitude != 0 || baiduAllPoints.get(index).longitude != 0) {
                                            baiduPlayedPoints.add(baiduAllPoints.get(index));
                                        }
                                    }
                                    if (baiduPlayedPoints.size() > 1) {
                                        OverlayOptions ooPolyline = new PolylineOptions().width(10).dottedLine(false).color(-13992467).points(baiduPlayedPoints);
                                        playedOverlay = baiduMap.addOverlay(ooPolyline);
                                    }
                                    /**
                                     * 根据当前位置，反查地址，刷新TextView
                                     */
                                    geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(npoint));
                                }
                            }
                        } else {
                            /**
                             * 谷歌地图
                             */
                            if (offset < googlePoints.size()) {
                                // The Google branch follows the same rules. MapHelper moves the
                                // marker and draws the track, and the address comes back through
                                // onAddressResolved.
                                final com.google.android.gms.maps.model.LatLng npoint = googlePoints.get(offset);
                                if ((npoint.latitude != 0) || (npoint.longitude != 0)) {
                                    Logger.debug("GoogleMap", npoint.latitude + " " + npoint.longitude);
                                    googleMapHelper.moveCarMarker(npoint);
                                    googlePlayedPoints.clear();
                                    for (int index = 0; index <= offset; index++) {
                                        if (googlePoints.get(index).latitude != 0 || googlePoints.get(index).longitude != 0) {
                                            googlePlayedPoints.add(googlePoints.get(index));
                                        }
                                    }
                                    if (googlePlayedPoints.size() > 1) {
                                        googleMapHelper.drawTrack(googlePlayedPoints);
                                    }
                                    /**
                                     * 根据当前位置，反查地址，刷新TextView
                                     */
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            onAddressResolved(MapHelper.getAddressFromLatLng(HikPlayActivity.this, npoint.latitude, npoint.longitude));
                                        }
                                    }).start();
                                }
                            }

                        }
                    }
                    }
                    });
                }
            };
            // Delay 0 and period 1000 ms: one update per second, the first right away.
            trackTimer.schedule(trackTask, 0, 1000);
        }
    }

    /**
     * Cancels and clears both the timer and the task, so the next startTrackTimer builds fresh
     * ones. Nulling trackTask also makes any tick already posted to the UI thread return early.
     */
    public void stopTrackTimer() {
        if (trackTimer != null) {
            trackTimer.cancel();
            trackTimer = null;
        }
        if (trackTask != null) {
            trackTask.cancel();
            trackTask = null;
        }
    }

    /**
     * Used once a local copy exists. The button is disabled but shown at full opacity with the
     * downloaded icon.
     */
    public void setDownloadedState() {
        downloadButton.setEnabled(false);
        downloadButton.setAlpha(1.0f);
        downloadButton.setImageResource(R.drawable.public_btn_downloaded_d);
    }

    /**
     * Disabled, shown at half opacity with the normal download icon.
     */
    public void setDownloadDisabled() {
        downloadButton.setEnabled(false);
        downloadButton.setAlpha(0.5f);
        downloadButton
                .setImageResource(R.drawable.selector_public_btn_download);
    }

    /**
     * Enabled, shown at full opacity with the normal download icon.
     */
    public void setDownloadEnabled() {
        downloadButton.setEnabled(true);
        downloadButton.setAlpha(1.0f);
        downloadButton
                .setImageResource(R.drawable.selector_public_btn_download);
    }

    /**
     * Sets the download button and may rewrite filePath. A local path that no longer exists falls
     * back to remoteUrl. A remote URL is recorded in remoteUrl and replaced by ROOT_DIR plus its
     * file name when that file exists.
     */
    private void refreshDownloadState() {
        if (!filePath.startsWith("http://")) { // 本地视频
            if (FileUtil.fileExists(filePath)) { // 文件已下载
                setDownloadedState();
            } else { // 文件未下载
                // remoteUrl starts empty, so a missing local file with no remote URL seen yet
                // leaves filePath empty.
                filePath = remoteUrl;
                setDownloadEnabled();
            }
        } else { // 远程视频
            // Remembered before filePath may switch to the local copy, so remote delete still has
            // the URL.
            remoteUrl = filePath;
            String fileName = FileUtil.getFileName(filePath);
            String savePath = AppConfig.ROOT_DIR + File.separator + fileName;
            if (FileUtil.fileExists(savePath)) { // 文件已下载
                filePath = savePath;
                setDownloadedState();
            } else { // 文件未下载
                setDownloadEnabled();
            }
        }
    }

    @Override
    public void onGetGeoCodeResult(final GeoCodeResult result) {
    }

    /**
     * A null result, a null address or any error code shows the unknown string.
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        if ((result != null) && (result.getAddress() != null) && (result.error == SearchResult.ERRORNO.NO_ERROR)) {
            locationText.setText(result.getAddress());
        } else {
            locationText.setText(getString(R.string.unknown));
        }
    }

    /**
     * 谷歌反查地址结果回调
     *
     * @param address
     */
    @Override
    public void onAddressResolved(final String address) {
        // Address lookups run on worker threads, so the text is set on the UI thread. An empty or
        // null address shows the unknown string.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (StringUtils.isEmpty(address)) {
                    googleLocationText.setText(getString(R.string.unknown));
                } else {
                    googleLocationText.setText(address);
                }
            }
        });
    }

    /**
     * Download, share and feedback on remote files start the storage permission and network chain.
     * Delete asks for confirmation first.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_trajectory:
                // The same button enters and leaves trajectory mode.
                if (showGoogleMap) {
                    exitTrajectoryMode();
                } else {
                    enterTrajectoryMode();
                }
                break;
            case R.id.ib_feedback:
                openFeedback();
                break;
            case R.id.ib_download:
                setPlayAction(ACTION_DOWNLOAD);
                break;
            case R.id.ib_delete:
                confirmDelete();
                break;
            case R.id.ib_share:
                shareVideo();
                break;
            case R.id.ib_play_back:
                exitFullScreen();
                break;
            default:
                break;
        }
    }

    /**
     * If a suggestion model is saved, feedback on this video is refused, and the dialog offers to
     * open the feedback screen without a file. Otherwise a remote file is downloaded first, and a
     * local one is sent straight to feedback.
     */
    private void openFeedback() {
        SuggestionModel localSuggestionModel = (SuggestionModel) PreferenceUtils
                .getObject(this,
                        "suggestion_model");
        if (localSuggestionModel != null) {
            showCustomConfirmDialog(
                    getString(R.string.dialog_title_sure),
                    getString(R.string.dialog_content_cannot_feedback),
                    getString(R.string.dialog_button_check),
                    getString(R.string.cancel), new HikDialogFragment.ButtonClickCallback() {
                        @Override
                        public void onButtonClick(HikDialogFragment dialog,
                                                  int vId) {
                            switch (vId) {
                                case R.id.dialog_cancel:
                                    dialog.dismiss();
                                    break;
                                case R.id.dialog_confirm:
                                    Intent intent = new Intent(
                                            HikPlayActivity.this,
                                            FeedbackActivity.class);
                                    startActivity(intent);
                                    dialog.dismiss();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
        } else {
            // A remote file goes through setPlayAction, and after the download the receiver opens
            // feedback with the local path.
            if (filePath.startsWith("http://")) {
                setPlayAction(ACTION_FEEDBACK);
            } else {
                pauseCurrentPlayer();
                Intent intent = new Intent(this, FeedbackActivity.class);
                ArrayList<String> list = new ArrayList<String>();
                list.add(filePath);
                intent.putStringArrayListExtra("param_path_list",
                        list);
                startActivity(intent);
            }
        }
    }

    /**
     * After confirmation, types other than 2 and 3 delete the local video, thumbnail, GPS file,
     * cache folder and database row, then refresh at once. Types 2 and 3 ask the device to delete
     * remoteUrl and refresh when it answers.
     */
    private void confirmDelete() {
        showCustomConfirmDialog(getString(R.string.dialog_title_sure),
                getString(R.string.dialog_content_delete_video),
                getString(R.string.delete), getString(R.string.cancel),
                new HikDialogFragment.ButtonClickCallback() {
                    @Override
                    public void onButtonClick(HikDialogFragment dialog, int vId) {
                        switch (vId) {
                            case R.id.dialog_cancel:
                                dialog.dismiss();
                                break;
                            case R.id.dialog_confirm:
                                fileDeleted = true;
                                if ((2 != mediaType)
                                        && (3 != mediaType)) {
                                    FileUtil.deleteFileByPath(currentMedia.getPath());
                                    FileUtil.deleteFileByPath(currentMedia.getThumbPath());
                                    FileUtil.deleteFileByPath(currentMedia.getGpsPath());
                                    // The cache folder derived from the video path is removed with
                                    // everything in it.
                                    FileUtil.deleteRecursively(FileUtil.getCacheFilePath(currentMedia.getPath()));
                                    DbHelper.deleteMediaFile(currentMedia.getPath());
                                    showSuccessToast(HikPlayActivity.this,
                                            getString(R.string.delete_video_success));
                                    // 刷新列表
                                    refreshAfterDelete();
                                } else {
                                    final List<String> urls = new ArrayList<String>();
                                    urls.add(remoteUrl);
                                    if (CalverelClient.getInstance()
                                            .isTokenValid()) {
                                        // The calverel client reports the result through its
                                        // callback. The device client's reply arrives as message
                                        // 2304 and is handled in onMessage.
                                        deleteFromCalverel(urls);
                                    } else {
                                        DeviceClient.getInstance().deleteFiles(urls);
                                    }
                                }
                                dialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Sends a one-file delete request through the calverel client. On error, the server's message
     * is shown as a toast and the list stays as it is.
     */
    private void deleteFromCalverel(List<String> urls) {
        FileListRequest listRequest = new FileListRequest();
        listRequest.setFileNames(urls);
        FileCommands.deleteFile(listRequest, new TypedCallback<BaseBO>() {

            @Override
            public void onError(BaseBO data) {
                showErrorToast(HikPlayActivity.this, data.getErrorMsg());
            }

            @Override
            public void onSuccess(BaseBO data) {
                showSuccessToast(HikPlayActivity.this,
                        getString(R.string.delete_video_success));
                // 刷新列表
                refreshAfterDelete();
            }
        });
    }

    /**
     * Removes the current entry and rebuilds all pages, because the adapter holds its own fragment
     * list. Emptying the list ends the activity, with RESULT_OK only for types 2 and 3.
     */
    private void refreshAfterDelete() {
        mediaFiles.remove(currentIndex);
        if (mediaFiles.size() == 0) {
            if ((2 != mediaType)
                    && (3 != mediaType)) { // 本地视频直接返回上个页面
                finish();
            } else {
                setResult(RESULT_OK);
                finish();
            }
        } else {
            // New fragments and a new adapter replace the old ones, so page indices line up again
            // with the shortened mediaFiles.
            playerFragments.clear();
            for (int i = 0; i < mediaFiles.size(); i++) {
                HikPlayerFragment playerFragment = new HikPlayerFragment();
                Bundle bundle = new Bundle();
                bundle.putString("param_url",
                        mediaFiles.get(i).getPath());
                bundle.putString("param_thumb_url",
                        mediaFiles.get(i).getThumbPath());
                playerFragment.setArguments(bundle);
                playerFragments.add(playerFragment);
            }
            pagerAdapter = new FragmentStateTabAdapter(
                    getSupportFragmentManager(), playerFragments);
            playerPager.setAdapter(pagerAdapter);
            // Example: with three files, deleting index 2 leaves two, so currentIndex moves to 1.
            // Deleting index 0 keeps 0, which now shows the next file.
            if (currentIndex == mediaFiles.size()) { // 删除的是最后一个，定位到前一个
                currentIndex--;
            }
            currentMedia = mediaFiles.get(currentIndex);
            filePath = currentMedia.getPath();
            Logger.debug(TAG, "after delete " + filePath);
            playerPager.setCurrentItem(currentIndex, false);
            setTitleWithSubtitle(mediaFiles.get(currentIndex).getPath(), mediaFiles.get(currentIndex).getStartTime());
            setupBackButton();
        }
    }

    /**
     * Pauses only a fragment that is attached to the activity. Pages the pager has not created yet
     * are skipped.
     */
    private void pauseCurrentPlayer() {
        HikPlayerFragment playerFragment = (HikPlayerFragment) playerFragments
                .get(currentIndex);
        if ((playerFragment != null) && playerFragment.isAdded()) {
            playerFragment.pausePlayback();
        }
    }

    /**
     * Opens the download dialog for filePath with one-entry lists of URL, thumbnail, GPS path and
     * start time. Progress and results come back through downloadReceiver.
     */
    private void startDownload() {
        pauseCurrentPlayer();
        Logger.debug("httpUtils", filePath);
        // A dialog still attached means a download is in progress, so a second tap does nothing.
        if (downloadDialog != null && downloadDialog.isAdded()) {
            Logger.error("httpUtils", "is downloading, do not start again");
        } else {
            downloadDialog = new FileDownloadingDialogFragment();
            Bundle bundle = new Bundle();
            ArrayList<String> list = new ArrayList<String>();
            list.add(filePath);
            bundle.putBoolean("param_entrance",
                    true);
            bundle.putStringArrayList("param_url_list", list);
            ArrayList<String> nameList = new ArrayList<String>();
            nameList.add(currentMedia.getThumbPath());
            ArrayList<String> gpsList = new ArrayList<String>();
            gpsList.add(currentMedia.getGpsPath());
            ArrayList<String> startTimeList = new ArrayList<String>();
            startTimeList.add(currentMedia.getStartTime());
            bundle.putStringArrayList("param_thumb_url_list", nameList);
            bundle.putStringArrayList("param_gps_url_list", gpsList);
            bundle.putStringArrayList("param_start_time_list", startTimeList);
            downloadDialog.setArguments(bundle);
            downloadDialog.showDialog(getSupportFragmentManager());
        }
    }

    /**
     * Share uses the clip screen with clipType 1. A remote file is downloaded first, and a local
     * one opens only if MediaMetadataRetriever can read it.
     */
    private void shareVideo() {
        clipType = 1;
        if (filePath.startsWith("http://")) {
            setPlayAction(PLAY_ACTION_CLIP);
        } else {
            pauseCurrentPlayer();
            if (isVideoPlayable(filePath)) {
                Intent intent = new Intent(this, HikPlayClipActivity.class);
                intent.putExtra("param_clip_path", filePath);
                intent.putExtra("param_clip_start_time", mediaFiles.get(currentIndex).getStartTime());
                intent.putExtra("param_clip_type", clipType);
                startActivity(intent);
            }
        }
    }

    /**
     * Same as shareVideo but with clipType 0.
     */
    public void startClip() {
        clipType = 0;
        if (filePath.startsWith("http://")) {
            setPlayAction(PLAY_ACTION_CLIP);
        } else {
            pauseCurrentPlayer();
            if (isVideoPlayable(filePath)) {
                Intent intent = new Intent(this, HikPlayClipActivity.class);
                intent.putExtra("param_clip_path", filePath);
                intent.putExtra("param_clip_start_time", mediaFiles.get(currentIndex).getStartTime());
                intent.putExtra("param_clip_type", clipType);
                startActivity(intent);
            }
        }
    }

    /**
     * A file counts as playable when MediaMetadataRetriever accepts it as a data source. On
     * failure it shows a share or clip error chosen by clipType and returns false.
     */
    private boolean isVideoPlayable(String filePath) {
        boolean isPlayable = true;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(filePath);
        } catch (Exception e) {
            e.printStackTrace();
            isPlayable = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (clipType == 1) {
                        showErrorToast(HikPlayActivity.this, getString(R.string.video_share_not_support));
                    } else {
                        showErrorToast(HikPlayActivity.this, getString(R.string.video_clip_not_support));
                    }
                }
            });
        } finally {
            try {
                // release() declares IOException on later SDKs
                mmr.release();
            } catch (IOException e) {
                Logger.error(TAG, e.getMessage());
            }
        }
        return isPlayable;
    }

    /**
     * Locks landscape, hides the title, map, empty view and bottom bar, disables swiping, and
     * centres the pager at its content height.
     */
    public void enterFullScreen() { // 全屏
        playerPager.setNoScroll(true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        titleBar.setVisibility(View.GONE);
        mapContainer.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        bottomOptions.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        playerPager.setLayoutParams(params);
    }

    /**
     * Restores portrait, swiping, the title and the bottom bar. Map views hidden by
     * enterFullScreen stay hidden.
     */
    public void exitFullScreen() {
        playerPager.setNoScroll(false);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow()
                .clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        titleBar.setVisibility(View.VISIBLE);
        bottomOptions.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In landscape while trajectory mode is on, the trajectory layout is applied again, and so
        // is the GPS load if one has not started.
        if (ScreenUtils.isLandscape(this) && showGoogleMap) {
            enterTrajectoryMode();
        }
    }

    /**
     * Stores what to do after the download, then asks for storage permission. The grant continues
     * in onStoragePermissionGranted.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setPlayAction(int action) {
        playAction = action;
        requestStoragePermission();
    }

    /**
     * The permission grant leads to the HTTP network, and onHttpNetworkReady then starts the
     * download.
     */
    @Override
    protected void onStoragePermissionGranted() {
        super.onStoragePermissionGranted();
        pendingAction = NETWORK_FOR_DOWNLOAD;
        NetworkUtils.bringUpHttpNetwork(HikPlayActivity.this, HikPlayActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerDeviceListener();
        registerDownloadReceiver();
        if (!AppConfig2.useBaiduMap && googleMapHelper != null) {
            googleMapHelper.resumeMap();
        }
        // The feedback guide appears once, when not yet shown, the type is not 3 and the feedback
        // plan is on.
        if (!PreferenceUtils.getBoolean(this, "feedback_guide_1") && (3 != mediaType) && PreferenceUtils.getBoolean(this, "feedback_plan", false)) {
            showFeedbackGuide();
        }
        // Re-checked on every resume, because a download may have finished while the activity was
        // in the background.
        refreshDownloadState();
    }

    /**
     * Only command 2304 is listened for. Its replies reach postMessage and are handled in
     * onMessage.
     */
    private void registerDeviceListener() {
        List<Integer> supportCmds = new ArrayList<Integer>();
        // Only command 2304 is listened for. Its replies reach postMessage and are handled in
        // onMessage.
        supportCmds.add(2304);
        DeviceClient.getInstance().registerListener(TAG, supportCmds, this);
    }

    /**
     * The four actions sent by the download dialog. The receiver is paired with unregisterReceiver
     * in onPause.
     */
    private void registerDownloadReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("multi_download_finished");
        filter.addAction("multi_download_failed");
        filter.addAction("multi_download_canceled");
        filter.addAction("multi_download_no_space");
        registerReceiver(downloadReceiver, filter);
    }

    /**
     * Broadcasts and device replies that arrive while paused are not seen here.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(downloadReceiver);
        DeviceClient.getInstance().unregisterListener(TAG);

        if (!AppConfig2.useBaiduMap && googleMapHelper != null) {
            googleMapHelper.pauseMap();
        }
    }

    /**
     * Stops the tracking timer before the map and geocoder it posts to are destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTrackTimer();
        if (mapView != null) {
            mapView.onDestroy();
        }
        if (geoCoder != null) {
            geoCoder.destroy();
        }
        if (googleMapHelper != null) {
            googleMapHelper.clearCarMarker();
        }
    }

    /**
     * On shutdown the download dialog is closed and the activity ends.
     */
    @Override
    public void onDisconnectShutdown() {
        super.onDisconnectShutdown();
        if (downloadDialog != null && downloadDialog.isAdded()) {
            downloadDialog.dismiss();
        }
        finish();
    }

    /**
     * On a connection error the download dialog is closed and playback paused, but the activity
     * stays open.
     */
    @Override
    public void onConnectError() {
        super.onConnectError();
        if (downloadDialog != null && downloadDialog.isAdded()) {
            downloadDialog.dismiss();
        }
        pauseCurrentPlayer();
    }

    /**
     * Volume keys change the music stream and show the system volume UI. Other keys go to the base
     * class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager
                        .adjustStreamVolume(AudioManager.STREAM_MUSIC,
                                AudioManager.ADJUST_LOWER,
                                AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                break;

            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager
                        .adjustStreamVolume(AudioManager.STREAM_MUSIC,
                                AudioManager.ADJUST_RAISE,
                                AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * Continues whatever set pendingAction before it raised the HTTP network: a download after the
     * storage grant, or GPS loading after entering trajectory mode.
     */
    @Override
    public void onHttpNetworkReady() {
        switch (pendingAction) {
            case HikPlayActivity.NETWORK_FOR_DOWNLOAD:
                startDownload();
                break;
            case HikPlayActivity.NETWORK_FOR_GPS:
                loadGpsData();
                break;
            default:
                break;
        }
    }

    /**
     * Continues only the GPS parse. Other values, such as NETWORK_AFTER_DOWNLOAD, do nothing.
     */
    @Override
    public void onInternetNetworkReady() {
        switch (pendingDownloadState) {
            case HikPlayActivity.NETWORK_FOR_GPS_PARSE:
                parseGpsData(gpsBytes);
                break;
            default:
                break;
        }
    }

    /**
     * Sets the player to a fixed top height, locks swiping, and then either starts GPS loading
     * once or shows the result already parsed.
     */
    public void enterTrajectoryMode() {
        // The player is sized to 16:9 of the screen width plus 54 dp. For example, a width of 1080
        // gives 1080*9/16 = 607 pixels (integer division) plus 54 dp in pixels.
        int mapHeight = ScreenUtils.getScreenWidth(this) * 9 / 16
                + FormatUtils.dpToPx(HikPlayActivity.this, 54.0f);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mapHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        playerPager.setLayoutParams(params);
        showGoogleMap = true;
        playerPager.setNoScroll(true);
        // The first entry sets pendingAction from a worker thread and raises the HTTP network,
        // which later calls onHttpNetworkReady and loadGpsData.
        if (!gpsLoaded) {
            loadingView.setVisibility(View.VISIBLE);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    pendingAction = HikPlayActivity.NETWORK_FOR_GPS;
                    NetworkUtils.bringUpHttpNetwork(HikPlayActivity.this, HikPlayActivity.this);
                }
            }).start();
        } else {
            // A track was already loaded, so the matching map container or the empty view is shown
            // again without parsing.
            if (mapReady) {
                emptyView.setVisibility(View.GONE);
                if (AppConfig2.useBaiduMap) {
                    mapContainer.setVisibility(View.VISIBLE);
                } else {
                    googleMapContainer.setVisibility(View.VISIBLE);
                }
            } else {
                emptyView.setVisibility(View.VISIBLE);
                mapContainer.setVisibility(View.GONE);
                googleMapContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the player to a centred, content-height layout, hides all map views and allows
     * swiping again. The loaded track and the gpsLoaded flag are kept.
     */
    public void exitTrajectoryMode() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        playerPager.setLayoutParams(params);
        showGoogleMap = false;
        emptyView.setVisibility(View.GONE);
        mapContainer.setVisibility(View.GONE);
        googleMapContainer.setVisibility(View.GONE);
        playerPager.setNoScroll(false);
    }

    public void showFeedbackGuide() {
        // The flag is saved before the guide is shown, so it is not shown again even if the user
        // leaves before dismissing it.
        PreferenceUtils.putBoolean(this, "feedback_guide_1", true);
        highlightGuide = new HighLight(this).autoRemove(false).intercept(true)
                .setOnLayoutCallback(new zhy.com.highlight.interfaces.HighLightInterface.OnLayoutCallback() {
                    @Override
                    public void onLayouted() {
                        highlightGuide.addHighLight(R.id.ib_feedback,
                                R.layout.layout_highlight_known_1, new zhy.com.highlight.position.OnBottomPosCallback(0.0f) {
                                    @Override
                                    public void posOffset(float rightMargin,
                                                          float bottomMargin, RectF anchor, HighLight.MarginInfo marginInfo) {
                                        // Places the guide layout 20 dp below the feedback button,
                                        // aligned to its left edge.
                                        marginInfo.topMargin = FormatUtils.dpToPx(HikPlayActivity.this, 20.0f);
                                        marginInfo.leftMargin = 0.0f;
                                    }
                                }, new zhy.com.highlight.shape.RectLightShape());
                        highlightGuide.show();

                        ((TextView) (highlightGuide.getHightLightView()
                                .findViewById(R.id.tv_known)))
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        highlightGuide.remove();
                                    }
                                });
                    }
                });
    }

    /**
     * Tapping the download success toast pauses playback and opens the local video album.
     */
    @Override
    public void onToastClick(View view, MyToast.ToastWindow toast) {
        pauseCurrentPlayer();
        startActivity(new Intent(HikPlayActivity.this,AlbumVideoLocalActivity.class));
    }

    /**
     * In landscape, back leaves full screen through the player fragment instead of closing.
     * Otherwise it finishes, with RESULT_OK after a delete.
     */
    @Override
    public void onBackPressed() {
        HikPlayerFragment playerFragment = (HikPlayerFragment) playerFragments.get(currentIndex);
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            playerFragment.exitFullscreen();
        } else {
            if (fileDeleted) {
                setResult(RESULT_OK);
                finish();
            } else {
                finish();
            }
        }
    }

    /**
     * Wraps a device reply as a Message with the command id as what and the payload as obj, and
     * hands it to the handler.
     */
    @Override
    public void postMessage(int msgId, String payload) {
        Message msgApi = Message.obtain();
        msgApi.what = msgId;
        msgApi.obj = payload;
        handler.sendMessage(msgApi);
    }

    /**
     * Handles replies posted by postMessage. An empty payload shows a plain null toast. A non-zero
     * rval shows the mapped error reason. A zero rval for command 2304 completes a remote delete.
     */
    @Override
    public void onMessage(@NonNull Message msgApi) {
        int msgId = msgApi.what;
        String payload = msgApi.obj == null ? "" : msgApi.obj.toString();
        if (StringUtils.isEmpty(payload)) {
            showErrorToast(this, "null");
        } else {
            // rval 0 means success. Any other code is shown as text from ErrorReasonUtils, and the
            // list is left unchanged.
            int rval = JsonParser.parseRval(payload);
            if (rval != 0) {
                showErrorToast(this,
                        ErrorReasonUtils.getErrorReasonByCode(rval, this));
            } else {
                switch (msgId) {
                    case 2304:
                        showSuccessToast(this, getString(R.string.delete_video_success));
                        // 刷新列表
                        refreshAfterDelete();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}

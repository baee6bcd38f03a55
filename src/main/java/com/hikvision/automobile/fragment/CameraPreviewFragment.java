/*
 * Shows a live RTSP preview from the device on a TextureView in one of two modes. Camera mode has
 * a bottom bar with resolution, SD status, an audio toggle and fullscreen controls;
 * horizontal-line mode has a draggable line that sets a percentage ratio. A start request runs
 * onHttpNetworkReady, which may send a switchMode request first, and then startPreview, which
 * posts MSG_START_PREVIEW to a background HandlerThread; openStream there creates a player port
 * and an NP client whose callbacks first deliver the SDP header that opens playback, then video
 * data for the player. stopPreview snapshots the current frame as the next cover image and posts
 * MSG_STOP_PREVIEW, and closeStream releases the client and port. Recording appends a fixed header
 * and the player's pre-record data to a cache file, which stopRecording converts into the root
 * directory and saves as a media record, while device notifications update shared AppConfig2
 * fields and the bottom bar.
 */
package com.hikvision.automobile.fragment;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.calverel.library.CalverelClient;
import com.calverel.library.api.CustomCommands;
import com.calverel.library.api.SettingsApi;
import com.calverel.library.callback.EventCallback;
import com.calverel.library.callback.TypedCallback;
import com.calverel.library.model.MediaFileList;
import com.calverel.library.model.param.BaseBO;
import com.calverel.library.model.param.ChannelTypeBO;
import com.calverel.library.model.command.ChannelParamCommand;
import com.calverel.library.model.command.ExtraParamRequest;
import com.hikvision.automobile.activity.HorizontalLineActivity;
import com.hikvision.automobile.activity.MainActivity;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.callback.ActionListener;
import com.hikvision.automobile.config.AppConfig;
import com.hikvision.automobile.config.AppConfig2;
import com.hikvision.automobile.listener.MessageCallback;
import com.hikvision.automobile.model.MediaFileDBModel;
import com.hikvision.automobile.model.NotificationJson;
import com.hikvision.automobile.utils.DbHelper;
import com.hikvision.automobile.utils.DeviceClient;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.FormatUtils;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.NetworkUtils;
import com.hikvision.automobile.utils.PreferenceUtils;
import com.hikvision.automobile.utils.ScreenUtils;
import com.hikvision.automobile.utils.StringUtils;
import com.hikvision.automobile.utils.WeakHandler;
import com.hikvision.automobileblack.R;
import com.hikvision.packagetransform.PackageTransform;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.PlayerCallBack;
import org.hik.np.NPClient;
import org.hik.np.NPClientCB;
import org.xutils.DbManager;
import org.xutils.ex.DbException;

import permission.PermissionHelper;

/**
 * Every callback this class implements (clicks, device events, network readiness, NP client data
 * and messages) reads and writes the same preview fields below, and several arrive off the UI
 * thread, so UI work from them is hopped onto the UI thread with runOnUiThread.
 */
public class CameraPreviewFragment extends BaseFragment
        implements View.OnClickListener, EventCallback, ActionListener, MessageCallback, WeakHandler.HandlerCallback,
        NPClientCB.NPCDataCB, NPClientCB.NPCMsgCB {
    /**
     * Also used as the DeviceClient listener key, so registration in onViewCreated and
     * unregistration in onDestroyView must both use this value.
     */
    public static final String TAG = CameraPreviewFragment.class.getSimpleName();

    /**
     * Read from the PARAM_TYPE argument; onViewCreated treats any value other than TYPE_CAMERA as
     * horizontal-line mode.
     */
    public static final int TYPE_CAMERA = 1;
    public static final int TYPE_HORIZONTAL_LINE = 2;

    /**
     * Argument keys read in onCreateView; PARAM_STREAM 1 selects channel 1, 2 selects channel 2,
     * and any other value keeps the default URL.
     */
    public static final String PARAM_TYPE = "param_type";
    public static final String PARAM_STREAM = "param_stream";

    /**
     * Both URLs point at the client's default host and differ only in channel number; openStream
     * passes the chosen one to npcCreate and npcOpen.
     */
    private static final String CHANNEL1_URL = "rtsp://" + CalverelClient.DEFAULT_HOST + "/ch1/sub/av_stream";
    private static final String CHANNEL2_URL = "rtsp://" + CalverelClient.DEFAULT_HOST + "/ch2/sub/av_stream";

    /**
     * Data types that onNPCData switches on; only the SDP header and video data are handed to the
     * player, and every other type falls to the default branch, which only logs it.
     */
    private static final int NPC_DATA_SDP = 0;
    private static final int NPC_DATA_VIDEO = 1;

    private static final int NPC_DATA_AUDIO = 2;
    private static final int NPC_DATA_MULTI = 3;
    private static final int NPC_DATA_HEAD = 4;

    /**
     * Used both as the open mode and as the session info type in openStreamAdvanced, so the SDP
     * bytes are passed as session info.
     */
    private static final int STREAM_MODE_SDP = 1;
    /**
     * 2 << 20 is 2,097,152 bytes (2 MiB), the stream buffer size given to openStreamAdvanced.
     */
    private static final int STREAM_BUFFER_SIZE = 2 << 20;

    private TextureView textureView;
    private ImageView coverImage;
    private ImageButton playButton;
    private LinearLayout horizontalLineLayout;
    private TextView horizontalLineText;
    private LinearLayout alphaCoverLayout;

    private LinearLayout fullCameraLayout;
    private ImageButton fullBackButton;
    private TextView videoInfoText;
    private TextView sdStatusText;
    private RelativeLayout bottomBarLayout;
    private ImageButton voiceSwitchButton;
    private ImageButton zoomSwitchButton;

    /**
     * Defaults that hold when the fragment is created without arguments: camera mode on channel 1.
     */
    private int cameraType = TYPE_CAMERA;
    private int streamType = 1;
    private String streamUrl = CHANNEL1_URL;

    /**
     * -1 marks "no port"; openStream sets it from getPort, accepting only 0 to 15, and closeStream
     * resets it to -1 after freePort.
     */
    private Player player = null;
    private int playerPort = -1;
    /**
     * Like playerPort, -1 means no client; set by npcCreate in openStream and reset after
     * npcDestroy in closeStream.
     */
    private NPClient npClient = null;
    private NPClient.NPCSignalProtocol npcSignalProtocol = null;
    private int npcClientId = -1;

    private static final boolean DEBUG_ENABLED = false;

    /**
     * Set by startPreview and cleared by stopPreview and closeStream; stopPreview uses it to
     * decide whether there is anything to stop.
     */
    private boolean previewActive = false;
    /**
     * True only in camera mode while the "starting" loading dialog is shown; the first video data,
     * the header timeout and an npcOpen failure each hide the dialog and clear it.
     */
    private boolean previewStarting = false;
    /**
     * Armed after the SDP header when preview is active; if no video data arrives within
     * PREVIEW_TIMEOUT_MS it reports failure and stops preview. Video data and stopPreview cancel
     * it.
     */
    private Timer hideCoverTimer;

    /**
     * Runs openStream and closeStream on its own thread so native stream setup and teardown stay
     * off the UI thread and run one at a time in posting order.
     */
    private Handler playHandler;
    private HandlerThread playHandlerThread;

    private static final int MSG_START_PREVIEW = 1;
    private static final int MSG_STOP_PREVIEW = 2;

    /**
     * Timeout for the first video frame after the header; the loading dialogs use three times this
     * value, 15000 ms.
     */
    private static final int PREVIEW_TIMEOUT_MS = 5000;

    /**
     * Records which listener onViewCreated added so onDestroyView removes exactly that one and
     * nothing else.
     */
    private int calverelListenerId;
    private boolean calverelListenerAdded;
    private boolean deviceListenerRegistered;

    /**
     * Y position of the touch that may drag the horizontal line; set on ACTION_DOWN and moved
     * along with the line while dragging.
     */
    private float touchStartY = 0;
    /**
     * One cover file per stream and last Wi-Fi name, shared by the cover load in initViews and the
     * overwrite in takeSnapshot.
     */
    private String snapshotFileName;

    /**
     * Set by toggleRecord when no preview is running, so that the first displayed frame starts
     * recording; the play button and the surface-available path clear it so a plain preview never
     * starts a recording.
     */
    private boolean playAfterSurface = false;

    /**
     * The open cache file of the current recording; writeRecordData and the close in stopRecording
     * both hold the fragment's monitor, and null means no recording is being written.
     */
    private FileOutputStream recordStream;
    private String recordFileName;
    private String recordTmpFileName;

    /**
     * Delivers posted messages to onMessage and schedules the bottom bar auto-hide; the fragment
     * is held weakly.
     */
    private final WeakHandler<CameraPreviewFragment> uiHandler = new WeakHandler<>(this);

    /**
     * Called by the player for each displayed frame on a non-UI thread; hideCover returns at once
     * when the cover is already gone, so only the first frame after a stop does real work.
     */
    private PlayerCallBack.PlayerDisplayCB displayCallback = new PlayerCallBack.PlayerDisplayCB() {

        @Override
        public void onDisplay(
                int i, byte[] bytes, int i1, int i2, int i3, int i4, int i5, int i6
        ) {
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideCover();

                    // This check and the reset run on the UI thread, so one deferred recording
                    // starts exactly once after toggleRecord started the preview.
                    if (playAfterSurface) {
                        startRecording();
                        playAfterSurface = false;
                    }
                }
            });
        }

    };

    /**
     * Receives pre-record data chunks from the player after setPreRecordFlag(true) and appends
     * them to the recording file; i1 is logged as the data length.
     */
    PlayerCallBack.PlayerPreRecordCB preRecordCallback = new PlayerCallBack.PlayerPreRecordCB() {

        @Override
        public void onPreRecord(int i, byte[] bytes, int i1) {
            Logger.info(TAG, "PlayerPreRecordCB nDataLen = " + i1);
            writeRecordData(bytes);
        }
    };

    /**
     * Posted with a 5000 ms delay in landscape to hide the bottom bar; removeCallbacks in onClick
     * and hideFullscreenControls cancels a pending run.
     */
    Runnable hideBottomBarRunnable = new Runnable() {
        @Override
        public void run() {
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bottomBarLayout.setVisibility(View.GONE);
                }
            });
        }
    };

    /**
     * Arguments are read here before the view exists; for example PARAM_STREAM 2 picks
     * CHANNEL2_URL and a snapshot name "SC_PREVIEW_2_<last wifi>.jpg". If arguments exist but lack
     * PARAM_TYPE, getInt yields 0 and the fragment runs in horizontal-line mode.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (getArguments() != null) {
            cameraType = getArguments().getInt(PARAM_TYPE);
            streamType = getArguments().getInt(PARAM_STREAM);
            if (streamType == 1) {
                streamUrl = CHANNEL1_URL;
            } else if (streamType == 2) {
                streamUrl = CHANNEL2_URL;
            }
        }

        // Must be set before initViews, which loads the cover from this name.
        snapshotFileName = "SC_PREVIEW_" + streamType + "_" + PreferenceUtils.getString(activity, "last_wifi")
                + ".jpg";

        return super.createView(inflater, container, R.layout.fragment_camera_preview);
    }

    @Override
    public void initViews(View view) {

        textureView = (TextureView) view.findViewById(R.id.tv_player);
        textureView.setOnClickListener(this);

        coverImage = (ImageView) view.findViewById(R.id.iv_cover);

        // The cover is the last snapshot saved for this stream and Wi-Fi; when the file is absent
        // Glide shows the error drawable.
        String imagePath = AppConfig.ROOT_DIR + File.separator + snapshotFileName;
        Logger.debug(TAG, imagePath);
        RequestOptions requestOptions = new RequestOptions();
        // takeSnapshot overwrites the same path, so a time-based signature keeps Glide from
        // reusing a cached image of the old file.
        requestOptions.placeholder(R.drawable.preview_image_vcr).error(R.drawable.preview_image_vcr)
                .signature(new ObjectKey(Long.valueOf(System.currentTimeMillis())));

        Glide.with(this).load(new File(imagePath)).apply(requestOptions).into(coverImage);

        playButton = (ImageButton) view.findViewById(R.id.ib_play);
        playButton.setOnClickListener(this);

        horizontalLineLayout = (LinearLayout) view.findViewById(R.id.ll_horizontal_line);
        horizontalLineText = (TextView) view.findViewById(R.id.tv_horizontal_line);

        fullBackButton = (ImageButton) view.findViewById(R.id.ib_full_back);
        fullBackButton.setOnClickListener(this);

        videoInfoText = (TextView) view.findViewById(R.id.tv_video_info);

        sdStatusText = (TextView) view.findViewById(R.id.tv_sd_status);

        bottomBarLayout = (RelativeLayout) view.findViewById(R.id.rl_preview_bottom_bar);

        voiceSwitchButton = (ImageButton) view.findViewById(R.id.ib_voice_switch);
        voiceSwitchButton.setOnClickListener(this);
        zoomSwitchButton = (ImageButton) view.findViewById(R.id.ib_zoom_switch);
        zoomSwitchButton.setOnClickListener(this);

        fullCameraLayout = (LinearLayout) view.findViewById(R.id.ll_full_camera);
        // The full-screen photo and video buttons are not kept in fields; onClick forwards them to
        // the parent fragment.
        view.findViewById(R.id.ib_full_camera).setOnClickListener(this);
        view.findViewById(R.id.ib_full_video).setOnClickListener(this);

        alphaCoverLayout = (LinearLayout) view.findViewById(R.id.ll_alpha_cover);
    }

    @Override
    public void initData(View view) {

        // Player and NP client are shared singletons; openStream checks them for null before use.
        player = Player.getInstance();
        npClient = NPClient.getInstance();
        npcSignalProtocol = new NPClient.NPCSignalProtocol();

        textureView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_DOWN returns false so the tap still reaches onClick and can toggle the
                // bottom bar, while ACTION_MOVE always returns true and consumes the drag.
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        touchStartY = event.getY();
                        return false;

                    case MotionEvent.ACTION_MOVE:

                        final int originalMarginTop =
                                ((RelativeLayout.LayoutParams) horizontalLineLayout.getLayoutParams()).topMargin;
                        // The hit band is 20 px either side of the line's centre; for example a 60
                        // dp line at 3x density is 180 px, so a top margin of 300 accepts touches
                        // between 370 and 410.
                        final int lineHeight = FormatUtils.dpToPx(activity, 60);
                        // only drag when the touch started on the line itself
                        if (touchStartY < originalMarginTop + lineHeight / 2 + 20 && touchStartY > originalMarginTop +
                                lineHeight / 2 - 20) {

                            // Storing the current Y keeps later MOVE events inside the band
                            // because the line is moved to centre on the same point below.
                            touchStartY = event.getY();

                            // The preview height is taken as 16:9 of the screen width; with width
                            // 1080 it is 607, so a touch at Y 394 gives progress 64 after
                            // truncation.
                            final int videoViewHeight = (ScreenUtils.getScreenWidth(activity) * 9) / 16;
                            int progress = (int) ((touchStartY * 100) / videoViewHeight);

                            // Outside the configured range the line is not moved, so dragging
                            // stops at the limits.
                            if (progress <= AppConfig2.horizonLineMax && progress >= AppConfig2.horizonLineMin) {
                                RelativeLayout.LayoutParams params =
                                        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                FormatUtils.dpToPx(activity, 60));
                                // Centres the line on the finger: top margin is the touch Y minus
                                // half the line height.
                                params.setMargins(2, (int) (touchStartY) - lineHeight / 2, 2, 0);
                                horizontalLineLayout.setLayoutParams(params);

                                horizontalLineText
                                        .setText(getString(R.string.progress_number_with_percent, progress));

                                // Only a HorizontalLineActivity host receives the new ratio.
                                if (activity instanceof HorizontalLineActivity) {
                                    ((HorizontalLineActivity) activity).setRatio(progress);
                                }
                            }
                        }
                        return true;

                    default:
                        return false;
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Camera mode uses the token-based notification listener when a token is valid and the
        // DeviceClient listener otherwise. onDestroyView removes the one registered here.
        if (cameraType == TYPE_CAMERA) {
            if (CalverelClient.getInstance().isTokenValid()) {
                calverelListenerId = CalverelClient.getInstance().addNotificationListener(this);
                calverelListenerAdded = true;
            } else {
                registerCalverelEvents();
            }
            // In camera mode a ready surface starts nothing; preview begins from the play button,
            // toggleRecord or device event 802.
            updateBottomBar();
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                    // setDefaultBufferSize needs API 15, so older devices keep the texture's own
                    // buffer size.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        surface.setDefaultBufferSize(width, height);
                    }
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    // Returning false leaves releasing the SurfaceTexture to the fragment instead
                    // of the TextureView.
                    return false;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {

                }
            });
        } else {
            // In horizontal-line mode only event 802 is registered, and only when there is no
            // valid token; with a token no listener is added.
            if (!CalverelClient.getInstance().isTokenValid()) {
                registerCameraEvents();
            }
            initHorizontalLine();
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    // Starts preview automatically once the surface exists, but only while the
                    // fragment is marked visible.
                    if (getUserVisibleHint()) {
                        playAfterSurface = false;
                        NetworkUtils.bringUpHttpNetwork(activity, CameraPreviewFragment.this);
                    }
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        surface.setDefaultBufferSize(width, height);
                    }
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    return false;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {

                }
            });

        }
    }

    @Override
    public void onDestroyView() {
        // onPause has already posted a stop message, and quitSafely lets messages that are already
        // due run before the thread ends, so the stream is still closed.
        super.onDestroyView();
        if (calverelListenerAdded) {
            CalverelClient.getInstance().removeNotificationListener(calverelListenerId);
            calverelListenerAdded = false;
        }
        if (deviceListenerRegistered) {
            DeviceClient.getInstance().unregisterListener(TAG);
            deviceListenerRegistered = false;
        }

        if (playHandlerThread != null) {
            playHandlerThread.quitSafely();
            // Both fields are cleared so the next startPreview or stopPreview builds a fresh
            // thread and handler through initPlayThread.
            playHandler = null;
            playHandlerThread = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving fullscreen first restores the parent's layout before the preview is stopped.
        if (ScreenUtils.isLandscape(activity)) {
            hideFullscreenControls();
        }
        stopPreview();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the bar in camera mode, since AppConfig2 values may have changed while paused.
        if (cameraType == TYPE_CAMERA) {
            updateBottomBar();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming invisible stops preview; becoming visible starts nothing.
        if (!isVisibleToUser) {
            stopPreview();
        }
    }

    /**
     * onMessage handles these two codes: 7 carries device notifications and 802 starts preview.
     */
    private void registerCalverelEvents() {

        final List<Integer> eventList = new ArrayList<>();
        eventList.add(7);
        eventList.add(802);
        DeviceClient.getInstance().registerListener(TAG, eventList, this);
        deviceListenerRegistered = true;
    }

    /**
     * Horizontal-line mode only needs the start-preview code.
     */
    private void registerCameraEvents() {

        final List<Integer> events = new ArrayList<>();
        events.add(802);
        DeviceClient.getInstance().registerListener(TAG, events, this);
        deviceListenerRegistered = true;
    }

    private void startPreview() {
        MobclickAgent.onEvent(activity, "D_live");

        // Only camera mode shows a loading dialog, with a 15000 ms timeout and a failure text.
        if (cameraType == TYPE_CAMERA) {
            previewStarting = true;
            showMessageWithOption(getString(R.string.preview_starting), PREVIEW_TIMEOUT_MS * 3, false,
                    getString(R.string.preview_start_failed));
        }
        previewActive = true;
        playButton.setVisibility(View.GONE);
        // The thread may have been quit in onDestroyView, so it is rebuilt on demand.
        if (playHandlerThread == null) {
            initPlayThread();
        }
        // Pending start and stop requests are dropped so only the latest one runs; the handler's
        // own playing flag also ignores a start while already playing.
        playHandler.removeMessages(MSG_START_PREVIEW);
        playHandler.removeMessages(MSG_STOP_PREVIEW);
        playHandler.sendEmptyMessage(MSG_START_PREVIEW);

        // The line appears only when the main activity is launched and the stored preference says
        // the device supports it.
        if (cameraType == TYPE_HORIZONTAL_LINE && activity != null) {
            if (MainActivity.launched && PreferenceUtils.getBoolean(activity, "horizontal_line_support", false)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        horizontalLineLayout.setVisibility(View.VISIBLE);
                        horizontalLineText.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    public void stopPreview() {

        // Skipped once the fragment is detached, since the UI work below needs the activity.
        if (!isAdded()) {
            return;
        }

        // With nothing running, only the play button is restored.
        if (!previewActive) {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playButton.setVisibility(View.VISIBLE);
                    }
                });
            }
            return;
        }

        previewActive = false;

        // Cancelled first so the header timeout cannot report a failure for a preview the user
        // stopped.
        if (hideCoverTimer != null) {
            hideCoverTimer.cancel();
            hideCoverTimer = null;
        }
        // The snapshot is taken on the UI thread from the last frame so the cover matches what was
        // shown.
        if (player != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    takeSnapshot();
                }
            });
        }
        if (playHandlerThread == null) {
            initPlayThread();
        }
        // Stop cancels any queued start so a quick start and stop does not leave a stream open.
        playHandler.removeMessages(MSG_START_PREVIEW);
        playHandler.removeMessages(MSG_STOP_PREVIEW);
        playHandler.sendEmptyMessage(MSG_STOP_PREVIEW);
    }

    /**
     * Returns early when already shown, so repeated calls do not restart the 800 ms fade.
     */
    private void showCover() {
        if (coverImage.getVisibility() == View.VISIBLE) {
            return;
        }
        if (!isAdded()) {
            return;
        }

        final Animation fadeInAnim = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
        fadeInAnim.setDuration(800);
        coverImage.setAnimation(fadeInAnim);
        coverImage.setVisibility(View.VISIBLE);
    }

    /**
     * Same early return as showCover; the display callback calls this for every frame.
     */
    private void hideCover() {
        if (coverImage.getVisibility() != View.VISIBLE) {
            return;
        }
        if (!isAdded()) {
            return;
        }

        final Animation fadeOutAnim = AnimationUtils.loadAnimation(activity, android.R.anim.fade_out);
        fadeOutAnim.setDuration(800);
        coverImage.setAnimation(fadeOutAnim);
        coverImage.setVisibility(View.GONE);
    }

    /**
     * Assumes the parent is CameraConnectedFragment, whose enterFullScreen changes the orientation
     * or layout; the bar hides itself after 5000 ms.
     */
    public void showFullscreenControls() {
        ((CameraConnectedFragment) getParentFragment()).enterFullScreen();

        fullBackButton.setVisibility(View.VISIBLE);
        videoInfoText.setVisibility(View.GONE);
        sdStatusText.setVisibility(View.GONE);
        zoomSwitchButton.setImageResource(R.drawable.public_btn_fullscreen_2);
        // The full-screen photo and video buttons are only offered while the main activity is
        // launched.
        if (MainActivity.launched) {
            fullCameraLayout.setVisibility(View.VISIBLE);
        }
        bottomBarLayout.setVisibility(View.VISIBLE);

        uiHandler.postDelayed(hideBottomBarRunnable, 5000);
    }

    /**
     * Restores the portrait controls and cancels a pending auto-hide so the bar stays visible.
     */
    public void hideFullscreenControls() {
        ((CameraConnectedFragment) getParentFragment()).exitFullScreen();

        fullBackButton.setVisibility(View.GONE);
        if (MainActivity.launched) {
            videoInfoText.setVisibility(View.VISIBLE);
            // The SD warning is hidden only for the status "normal", compared without case.
            sdStatusText.setVisibility(AppConfig2.sdCardStatus.equalsIgnoreCase("normal") ? View.GONE
                    : View.VISIBLE);
        }
        zoomSwitchButton.setImageResource(R.drawable.public_btn_fullscreen_1);
        fullCameraLayout.setVisibility(View.GONE);
        bottomBarLayout.setVisibility(View.VISIBLE);

        uiHandler.removeCallbacks(hideBottomBarRunnable);
    }

    /**
     * Without a launched main activity every device-dependent control is hidden; otherwise each
     * control is filled from the current AppConfig2 values.
     */
    public void updateBottomBar() {
        alphaCoverLayout.setVisibility(View.GONE);
        if (!MainActivity.launched) {
            videoInfoText.setVisibility(View.GONE);
            sdStatusText.setVisibility(View.GONE);
            voiceSwitchButton.setVisibility(View.GONE);
            horizontalLineLayout.setVisibility(View.GONE);
            horizontalLineText.setVisibility(View.GONE);
            fullCameraLayout.setVisibility(View.GONE);
        } else {
            String resolution = FormatUtils.localizeLabel(AppConfig2.videoResolution, activity);
            if (StringUtils.isEmpty(resolution)) {
                videoInfoText.setVisibility(View.GONE);
            } else {
                // Only the part before "@" is shown; for example a label "1080P@30fps" is shown as
                // "1080P".
                if (resolution.contains("@")) {
                    if (resolution.length() > resolution.indexOf("@")) {
                        resolution = resolution.substring(0, resolution.indexOf("@"));
                        videoInfoText.setText(resolution);
                        videoInfoText.setVisibility(View.VISIBLE);
                    }
                } else {
                    videoInfoText.setText(resolution);
                    videoInfoText.setVisibility(View.VISIBLE);
                }
            }

            voiceSwitchButton.setVisibility(View.VISIBLE);
            // The icon follows soundSwitch: "on" shows the pressed icon, and anything else shows
            // the normal one.
            if (AppConfig2.soundSwitch.equalsIgnoreCase("on")) {
                voiceSwitchButton.setImageResource(R.drawable.preview_btn_audio_p);
            } else {
                voiceSwitchButton.setImageResource(R.drawable.preview_btn_audio_n);
            }

            sdStatusText.setVisibility(AppConfig2.sdCardStatus.equalsIgnoreCase("normal") ? View.GONE
                    : View.VISIBLE);
            // The text is set even when hidden, so showSdStatus only has to change visibility.
            sdStatusText.setText(getString(R.string.abnormal));
        }
    }

    /**
     * Repeats the SD part of updateBottomBar for callers that only need the status refreshed.
     */
    public void updateAbnormalStatus() {
        sdStatusText.setVisibility(AppConfig2.sdCardStatus.equalsIgnoreCase("normal") ? View.GONE
                : View.VISIBLE);
        sdStatusText.setText(getString(R.string.abnormal));
    }

    /**
     * Horizontal-line mode hides the camera controls and shows the alpha cover instead.
     */
    public void initHorizontalLine() {
        alphaCoverLayout.setVisibility(View.VISIBLE);
        bottomBarLayout.setVisibility(View.GONE);
        videoInfoText.setVisibility(View.GONE);
        sdStatusText.setVisibility(View.GONE);
        voiceSwitchButton.setVisibility(View.GONE);
        zoomSwitchButton.setVisibility(View.GONE);

        // 65 percent is used when no ratio has been saved.
        int progress =
                PreferenceUtils.getInt(activity, "horizontal_line_ratio", 65);
        setLinePosition(progress);
    }

    /**
     * In portrait the line is placed within a 16:9 area from the screen width; for example width
     * 1080 gives 607, progress 65 gives 394, and a 180 px line gets a top margin of 304. Landscape
     * uses the full screen height.
     */
    public void setLinePosition(int progress) {

        horizontalLineText.setText(getString(R.string.progress_number_with_percent, progress));
        final int lineHeight = FormatUtils.dpToPx(activity, 60);
        if (ScreenUtils.isLandscape(activity)) {
            final int topMargin = (ScreenUtils.getScreenHeight(activity) * progress) / 100;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    FormatUtils.dpToPx(activity, 60));
            params.setMargins(2, topMargin - lineHeight / 2, 2, 0);
            horizontalLineLayout.setLayoutParams(params);
        } else {
            final int videoViewHeight = (ScreenUtils.getScreenWidth(activity) * 9) / 16;
            final int topMargin = (videoViewHeight * progress) / 100;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    FormatUtils.dpToPx(activity, 60));
            params.setMargins(2, topMargin - lineHeight / 2, 2, 0);
            horizontalLineLayout.setLayoutParams(params);
        }
    }

    /**
     * Runs only on API 21 or later and only when both storage permissions are held; otherwise the
     * old cover stays.
     */
    private void takeSnapshot() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            String[] PRC = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
            if (!PermissionHelper.hasPermissions(getActivity(), PRC)) {
                return;
            }

            final Player.MPInteger MPIntegerX = new Player.MPInteger();
            final Player.MPInteger MPIntegerY = new Player.MPInteger();
            boolean result = player.getPictureSize(playerPort, MPIntegerX, MPIntegerY);
            Logger.error(TAG, result + " " + player.getLastError(playerPort));
            if (!result) {
                return;
            }

            final Player.MPInteger length = new Player.MPInteger();
            // The buffer holds width times height times 3/2 bytes; for example 1280x720 gives
            // 1,382,400 bytes for the JPEG.
            final byte[] pictureData = new byte[MPIntegerX.value * MPIntegerY.value * 3 / 2];
            result = player.getJPEG(playerPort, pictureData, pictureData.length, length);
            Logger.error(TAG, result + " " + player.getLastError(playerPort));
            if (!result) {
                return;
            }

            final String filePath = AppConfig.ROOT_DIR + File.separator + snapshotFileName;
            // The old file is deleted first so the same name always holds only the newest frame.
            FileUtil.deleteFileByPath(filePath);
            FileUtil.writeFileToDir(pictureData, AppConfig.ROOT_DIR, snapshotFileName);

            // The new cover is loaded only while attached, with a fresh signature so Glide reads
            // the new file.
            if (isAdded()) {
                Logger.info(TAG, "glide " + filePath);
                RequestOptions requestOptions = new RequestOptions();
                requestOptions.placeholder(R.drawable.preview_image_vcr).error(R.drawable.preview_image_vcr)
                        .signature(new ObjectKey(Long.valueOf(System.currentTimeMillis())));
                Glide.with(this).load(new File(filePath)).apply(requestOptions).into(coverImage);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_player:
                // A tap on the video toggles the bar only in landscape; showing it restarts the
                // 5000 ms auto-hide.
                if (ScreenUtils.isLandscape(activity)) {
                    if (bottomBarLayout.getVisibility() == View.VISIBLE) {
                        bottomBarLayout.setVisibility(View.GONE);
                        uiHandler.removeCallbacks(hideBottomBarRunnable);
                    } else {
                        bottomBarLayout.setVisibility(View.VISIBLE);
                        uiHandler.removeCallbacks(hideBottomBarRunnable);
                        uiHandler.postDelayed(hideBottomBarRunnable, 5000);
                    }
                }
                break;
            case R.id.ib_play:
                // A manual play must not start a recording left pending by toggleRecord; preview
                // then continues in onHttpNetworkReady.
                playAfterSurface = false;
                NetworkUtils.bringUpHttpNetwork(activity, CameraPreviewFragment.this);
                break;
            case R.id.ib_full_camera:
                // The photo and video actions need a CameraConnectedFragment parent; any other
                // parent ignores the tap.
                if (getParentFragment() == null || !(getParentFragment() instanceof CameraConnectedFragment)) {
                    break;
                }
                ((CameraConnectedFragment) getParentFragment()).takePhoto();
                break;
            case R.id.ib_full_video:
                if (getParentFragment() == null || !(getParentFragment() instanceof CameraConnectedFragment)) {
                    break;
                }
                ((CameraConnectedFragment) getParentFragment()).toggleRecording();
                break;
            case R.id.ib_full_back:
                hideFullscreenControls();
                break;
            case R.id.ib_zoom_switch:
                MobclickAgent.onEvent(activity, "D_full");
                // The button toggles fullscreen by the current orientation.
                if (ScreenUtils.isLandscape(activity)) {
                    hideFullscreenControls();
                } else {
                    showFullscreenControls();
                }
                break;
            case R.id.ib_voice_switch:
                // In the token path setRemoteAudio's callbacks hide this dialog.
                showMessageWithOption(getString(R.string.set_param_loading), PREVIEW_TIMEOUT_MS * 3, false,
                        getString(R.string.setting_failure));
                // Only "off" and "on" are handled. The token path updates soundSwitch after
                // success. The DeviceClient path stores the requested state in pendingSoundSwitch and
                // leaves soundSwitch unchanged.
                if (AppConfig2.soundSwitch.equalsIgnoreCase("off")) {
                    if (CalverelClient.getInstance().isTokenValid()) {
                        setRemoteAudio(true);
                    } else {
                        AppConfig2.pendingSoundSwitch = "on";
                        DeviceClient.getInstance().sendMessage(2, "on", "sound_switch");
                    }
                } else if (AppConfig2.soundSwitch.equalsIgnoreCase("on")) {
                    if (CalverelClient.getInstance().isTokenValid()) {
                        setRemoteAudio(false);
                    } else {
                        AppConfig2.pendingSoundSwitch = "off";
                        DeviceClient.getInstance().sendMessage(2, "off", "sound_switch");
                    }
                }
                // With supportsModeSwitch set, changing audio also stops the preview.
                if (AppConfig2.supportsModeSwitch) {
                    stopPreview();
                }
                MobclickAgent.onEvent(activity, "D_voice");
                break;
            default:
                break;
        }
    }

    /**
     * Sends channel 1 "microphone" as "1" or "0"; only success changes the icon and soundSwitch,
     * and an error leaves both as they were.
     */
    private void setRemoteAudio(final boolean state) {

        ChannelParamCommand cmd = new ChannelParamCommand();
        cmd.setChannel(1);
        cmd.setType("microphone");
        String value = state ? "1" : "0";
        cmd.setValue(value);
        SettingsApi.requestSetSetting(cmd, new TypedCallback<ChannelTypeBO>() {

            @Override
            public void onSuccess(ChannelTypeBO response) {
                hideLoading();
                updateAudioIcon(state);
            }

            @Override
            public void onError(BaseBO error) {
                hideLoading();
                showErrorToast(activity, error.getErrorMsg());
            }
        });
    }

    /**
     * Public so other code can apply an audio state; it writes the shared soundSwitch value as
     * well as the icon.
     */
    public void updateAudioIcon(final boolean state) {
        voiceSwitchButton.setVisibility(View.VISIBLE);
        if (state) {
            AppConfig2.soundSwitch = "on";
            voiceSwitchButton.setImageResource(R.drawable.preview_btn_audio_p);
        } else {
            AppConfig2.soundSwitch = "off";
            voiceSwitchButton.setImageResource(R.drawable.preview_btn_audio_n);
        }
    }

    /**
     * With no preview the stream is started first and recording waits for the first displayed
     * frame through playAfterSurface; otherwise recording starts now.
     */
    public void toggleRecord() {

        if (!previewActive) {
            playAfterSurface = true;
            NetworkUtils.bringUpHttpNetwork(activity, this);
        } else {
            startRecording();
        }
    }

    /**
     * Writes a fixed header chosen by encodeMode ("H265" in any case selects the second one,
     * anything else the first), then enables pre-record data into the same file. The dialog
     * appears only when both player calls succeed.
     */
    private void startRecording() {

        byte[] H264_16_9_HEADER = new byte[]{73, 77, 75, 72, 1, 1, 0, 0, 2, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0};
        byte[] H265_16_9_HEADER = new byte[]{73, 77, 75, 72, 1, 1, 0, 0, 2, 0, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0};
        byte[] pHead;
        if ("H265".equalsIgnoreCase(AppConfig2.encodeMode)) {
            pHead = H265_16_9_HEADER;
        } else {
            pHead = H264_16_9_HEADER;
        }

        // Both names come from one timestamp, so the final and temporary files share a stem,
        // "VC_<yyyyMMdd_HHmmss>".
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        Date curDate = new Date(System.currentTimeMillis());
        recordFileName = "VC_" + dateFormat.format(curDate) + ".mp4";
        recordTmpFileName = "VC_" + dateFormat.format(curDate) + "tmp.mp4";
        try {
            File file = new File(AppConfig.CACHE_DIR + File.separator + recordFileName);
            // If the cache file cannot be created, recording is abandoned before the player is
            // touched.
            if (!FileUtil.createFile(AppConfig.CACHE_DIR + File.separator + recordFileName)) {
                Logger.error(TAG, "createNewFile failed");
                showErrorToast(activity, getString(R.string.record_failed));
                return;
            }
            recordStream = new FileOutputStream(file);
            Logger.info(TAG, "length = " + pHead.length);
            // The header goes first so the pre-record chunks follow it in the file.
            writeRecordData(pHead);
        } catch (IOException e) {
            Logger.error(TAG, e.getMessage());
        }

        boolean result = player.setPreRecordFlag(playerPort, true);
        Logger.error(TAG, "setPreRecordFlag result = " + result);
        boolean result2 = player.setPreRecordCallBack(playerPort, preRecordCallback);
        Logger.error(TAG, "setPreRecordCallBack result = " + result2 + " " + player.getLastError(playerPort));

        if (result && result2) {
            EventRecordDialogFragment dialog = new EventRecordDialogFragment();
            dialog.showDialog(getChildFragmentManager());
        } else {
            showErrorToast(activity, getString(R.string.record_failed));
        }
    }

    /**
     * Turns off pre-record data, closes the cache file, then converts it into ROOT_DIR using the
     * temp path, announces the result to the media scanner and saves a database record.
     */
    public void stopRecording() {

        if (!isAdded()) {
            return;
        }

        boolean result = player.setPreRecordFlag(playerPort, false);
        Logger.debug(TAG, "setPreRecordFlag result = " + result);
        // Held while closing so a writeRecordData call in progress finishes before the stream is
        // set to null.
        synchronized (this) {
            if (recordStream != null) {
                try {
                    recordStream.close();
                } catch (IOException e) {
                    Logger.error(TAG, e.getMessage());
                }
                recordStream = null;
            }
        }

        final String filePath = AppConfig.ROOT_DIR + File.separator + recordFileName;
        final String cacheFilePath = AppConfig.CACHE_DIR + File.separator + recordFileName;
        final String tmpFilePath = AppConfig.CACHE_DIR + File.separator + recordTmpFileName;
        // Reads the cache file and writes the final file in ROOT_DIR, using the tmp path during
        // conversion.
        PackageTransform.startTransform(cacheFilePath, filePath, tmpFilePath, 1, 11, 0);
        Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(filePath));
        scan.setData(uri);
        // The scanner broadcast makes the new file visible to other apps' media lists.
        activity.sendBroadcast(scan);

        // A database failure is only logged; the share dialog is still shown.
        DbManager db = DbHelper.getDbManager();
        try {
            MediaFileDBModel mediaFile = new MediaFileDBModel();
            mediaFile.setFilePath(filePath);
            mediaFile.setThumbPath("");
            mediaFile.setGpsPath("");
            mediaFile.setStartTime(FileUtil.getStartTimeText(filePath));
            mediaFile.setType(5);
            db.save(mediaFile);
        } catch (DbException e) {
            Logger.info(TAG, e.getMessage());
        }

        showVideoShareDialog(activity, filePath, getString(R.string.preview_record_success),
                FileUtil.getStartTimeText(filePath));
        // Both cache files are deleted only after the share dialog is shown, leaving the converted
        // copy in ROOT_DIR.
        FileUtil.deleteFileByPath(cacheFilePath);
        FileUtil.deleteFileByPath(tmpFilePath);
    }

    /**
     * Called by the NP client off the UI thread; the header must come before video so the player
     * stream is open before inputData.
     */
    @Override
    public void onNPCData(int nHandle, int nDataType, byte[] inputData, int nDataLen, byte[] outputData) {
        switch (nDataType) {
            case NPC_DATA_SDP: {

                if (player != null) {

                    Logger.info(TAG, "NPC_DATA_SDP inputData nDataLen = " + nDataLen);

                    // Each player step logs its own failure and the sequence goes on, so a failed
                    // step shows up only in the log.
                    boolean result = player.setStreamOpenMode(playerPort, 0);
                    if (!result) {
                        Logger.error(TAG, "setStreamOpenMode getLastError = " + player.getLastError(playerPort));
                    }

                    // The SDP bytes are passed as session info, with their length and the SDP
                    // type.
                    final Player.SESSION_INFO sessionInfo = new Player.SESSION_INFO();
                    sessionInfo.nInfoLen = nDataLen;
                    sessionInfo.nInfoType = STREAM_MODE_SDP;

                    result = player.openStreamAdvanced(playerPort, STREAM_MODE_SDP, sessionInfo, inputData,
                            STREAM_BUFFER_SIZE);
                    if (!result) {
                        Logger.error(TAG, "openStreamAdvanced getLastError = " + player.getLastError(playerPort));
                    }

                    result = player.setDisplayBuf(playerPort, 15);
                    if (!result) {
                        Logger.error(TAG, "setDisplayBuf getLastError = " + player.getLastError(playerPort));
                    }

                    // Playback renders to the TextureView's current SurfaceTexture.
                    result = player.playEx(playerPort, textureView.getSurfaceTexture());
                    if (!result) {
                        Logger.error(TAG, "play getLastError = " + player.getLastError(playerPort));
                    }

                    // Registering the display callback lets the first frame hide the cover and
                    // start a pending recording.
                    result = player.setDisplayCB(playerPort, displayCallback);
                    if (!result) {
                        Logger.error(TAG, "setDisplayCB getLastError = " + player.getLastError(playerPort));
                    }
                }
                Logger.info(TAG, "header execute done");
                if (activity == null) {
                    break;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playButton.setVisibility(View.GONE);
                        // Starts the timeout only if the preview was not stopped while the header
                        // was handled.
                        if (previewActive) {
                            hideCoverTimer = new Timer();
                            hideCoverTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    if (activity == null) {
                                        return;
                                    }
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (previewStarting) {
                                                hideLoading();
                                                previewStarting = false;
                                            }
                                            showErrorToast(activity, getString(R.string.preview_start_failed));
                                            stopPreview();
                                        }
                                    });
                                }
                            }, PREVIEW_TIMEOUT_MS);
                        }
                        // The cellular network is brought up after the header is handled. onInternetNetworkReady
                        // only logs success.
                        NetworkUtils.bringUpCellularNetwork(activity, CameraPreviewFragment.this);
                    }
                });
                break;
            }
            case NPC_DATA_VIDEO: {
                if (player != null) {
                    // The first video data ends the starting state and cancels the timeout, so
                    // later packets skip these steps.
                    if (previewStarting) {
                        hideLoading();
                        previewStarting = false;
                    }
                    if (hideCoverTimer != null) {
                        hideCoverTimer.cancel();
                        hideCoverTimer = null;
                    }
                    Logger.info(TAG, "NPC_DATA_VIDEO inputData nDataLen=" + nDataLen);

                    boolean result = player.inputData(playerPort, inputData, nDataLen);
                    if (!result) {
                        Logger.error(TAG, "inputData " + nDataLen + " getLastError =  " + player
                                .getLastError(playerPort));
                    }

                    Logger.info(TAG, "inputData getSourceBufferRemain = " + player.getSourceBufferRemain(playerPort));
                }
                break;
            }

            default:
                Logger.error(TAG, "onNPCData nDataType = " + nDataType);
                break;
        }
    }

    /**
     * Synchronized with the close in stopRecording so a write and a close never overlap.
     */
    public synchronized void writeRecordData(byte[] data) {
        // A chunk handed out just before setPreRecordFlag(false) can arrive after stopRecording.
        if (recordStream == null) {
            return;
        }
        try {
            recordStream.write(data);
        } catch (IOException e) {
            Logger.error(TAG, e.getMessage());
            // A message containing "No space" gets the storage-full toast; any other write failure
            // gets the generic record failure toast.
            if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("No space")) {
                showErrorToast(activity, getString(R.string.download_failure_with_no_space));
            } else {
                showErrorToast(activity, getString(R.string.record_failed));
            }
        }
    }

    @Override
    public void onNPCMsg(int nHandle, int nMsgType, byte[] inputData, int nMsgLen, byte[] outputData) {
        // Message type 1 is logged as a stream close and stops the preview; other types are
        // ignored.
        switch (nMsgType) {
            case 1: {
                Logger.info(TAG, "NPC_STREAM_CLOSE");
                stopPreview();
                break;
            }
            default:
                break;
        }
    }

    /**
     * With supportsModeSwitch set, the device is first asked for switchMode 0. In the token path,
     * preview starts only after that succeeds. The DeviceClient path only sends the parameter.
     * Without the feature, preview starts at once.
     */
    @Override
    public void onHttpNetworkReady() {

        if (AppConfig2.supportsModeSwitch) {
            if (CalverelClient.getInstance().isTokenValid()) {
                sendSwitchModeRequest();
            } else {
                // Sends [{"switchMode":0}] through DeviceClient; no preview is started here.
                JSONArray paramArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("switchMode", 0);
                paramArray.add(jsonObject);
                DeviceClient.getInstance().sendParamArray(paramArray);
            }
        } else {
            startPreview();
        }
    }

    /**
     * Asks channel 1 for switchMode "0"; preview starts only on success, and an error shows a
     * toast without starting.
     */
    private void sendSwitchModeRequest() {

        ExtraParamRequest cmd = new ExtraParamRequest();
        cmd.setChannel(1);

        android.support.v4.util.ArrayMap<String, String> map = new android.support.v4.util.ArrayMap<>();
        map.put("switchMode", "0");
        cmd.setParams(map);
        CustomCommands.setCustom(cmd, new TypedCallback<BaseBO>() {
            @Override
            public void onSuccess(BaseBO response) {
                startPreview();
            }

            @Override
            public void onError(BaseBO error) {
                showErrorToast(activity, error.getErrorMsg());
            }
        });
    }

    /**
     * The playing flag lives in the handler and is only touched on the play thread, so repeated
     * starts or stops are no-ops; a new thread brings a new handler whose flag starts false.
     */
    private void initPlayThread() {

        if (playHandlerThread == null) {
            playHandlerThread = new HandlerThread("play-thread");
            playHandlerThread.start();
            playHandler = new Handler(playHandlerThread.getLooper()) {

                private boolean playing = false;

                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_START_PREVIEW:
                            if (!playing) {
                                playing = true;
                                openStream();
                            }
                            break;
                        case MSG_STOP_PREVIEW:
                            if (playing) {
                                playing = false;
                                closeStream();
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
        }
    }

    /**
     * Runs on the play thread; any failed step returns early and is logged, and only an npcOpen
     * failure is reported on screen.
     */
    private void openStream() {

        if (player == null || npClient == null || npcSignalProtocol == null) {
            Logger.error(TAG, "mPlayer == null  || mNPClient == null || mNPClientProtocol == null");
            return;
        }

        playerPort = player.getPort();
        // Only ports 0 to 15 are accepted.
        if (playerPort < 0 || playerPort > 15) {
            Logger.error(TAG, "getPort fail mPortID = " + playerPort);
            return;
        }

        npcClientId = npClient.npcCreate(streamUrl, 0);
        if (npcClientId < 0) {
            Logger.error(TAG, "npcCreate fail mClientID = " + npcClientId);
            return;
        }

        Logger.info(TAG, streamUrl);

        // The URL is passed as UTF-8 bytes with a trailing zero byte; for example a 30-character
        // URL becomes a 31-byte array.
        byte[] c_rtspUrl = null;
        if (streamUrl != null) {
            byte[] temp = streamUrl.getBytes(Charset.forName("UTF-8"));
            try {
                c_rtspUrl = new byte[temp.length + 1];
                System.arraycopy(temp, 0, c_rtspUrl, 0, temp.length);
                c_rtspUrl[c_rtspUrl.length - 1] = '\0'; // 最后一个字节用\0结束。
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The message callback is set before npcOpen so a stream close can reach onNPCMsg.
        int nRet = npClient.npcSetMsgCallBack(npcClientId, this, c_rtspUrl);
        if (nRet != 0) {
            Logger.error(TAG, "npcSetMsgCallBack fail nRet = " + nRet);
            return;
        }

        int nopen = npClient.npcOpen(npcClientId, this, c_rtspUrl);

        Logger.info(TAG, "npcOpen nopen=" + nopen);

        if (nopen != 0) {
            Logger.error(TAG, "npcOpen fail nopen=" + nopen);
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clears the loading dialog only if it is still showing, then stops preview.
                    if (previewStarting) {
                        hideLoading();
                        previewStarting = false;
                    }
                    showErrorToast(activity, getString(R.string.preview_start_failed));
                    stopPreview();
                }
            });
        }
    }

    /**
     * Runs on the play thread; the client is closed and destroyed before the player port is reset,
     * stopped, closed and freed.
     */
    private void closeStream() {

        if (npClient != null) {

            int result = npClient.npcClose(npcClientId);

            Logger.debug(TAG, "npcClose result is " + result);

            result = npClient.npcDestroy(npcClientId);
            Logger.debug(TAG, "npcDestroy result is " + result);

            npcClientId = -1;
        }

        if (player != null) {

            boolean result = player.resetBuffer(playerPort, 1);
            if (!result) {
                Logger.error(TAG, "resetBuffer getLastError = " + player.getLastError(playerPort));
            }
            result = player.stop(playerPort);
            if (!result) {
                Logger.error(TAG, "stop getLastError = " + player.getLastError(playerPort));
            }
            result = player.closeStream(playerPort);
            if (!result) {
                Logger.error(TAG, "closeStream getLastError = " + player.getLastError(playerPort));
            }
            result = player.freePort(playerPort);
            if (!result) {
                Logger.error(TAG, "freePort getLastError = " + player.getLastError(playerPort));
            }
            playerPort = -1;
        }

        // Cleared here as well because a stream closed from the play thread does not pass through
        // stopPreview's flag reset.
        previewActive = false;

        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Restores the idle look: cover, play button, and the line hidden.
                showCover();
                playButton.setVisibility(View.VISIBLE);
                horizontalLineLayout.setVisibility(View.GONE);
                horizontalLineText.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onInternetNetworkReady() {
        // Only logs success.
        Logger.info(TAG, "bring up cellular success");
    }

    /**
     * sub thread post message to ui handler
     */
    @Override
    public void postMessage(int what, String msg) {
        // Message.obtain reuses pooled messages; the result string travels in obj to onMessage.
        Message message = Message.obtain();
        message.what = what;
        message.obj = msg;
        uiHandler.sendMessage(message);
    }

    @Override
    public void onMessage(@NonNull Message msg) {
        // A null payload becomes an empty string, and a result that fails checkResponseSuccess is
        // dropped before the code is read.
        int what = msg.what;
        String result = msg.obj == null ? "" : msg.obj.toString();
        if (!checkResponseSuccess(result)) {
            return;
        }

        switch (what) {

            case 7:
                // Notifications change the bottom bar only while the main activity is launched.
                if (MainActivity.launched) {
                    final NotificationJson right = DeviceClient.parseNotification(result);
                    // SD removal or an SD error shows the warning; insertion hides it.
                    if ("SD_rm".equalsIgnoreCase(right.getType()) || DeviceClient
                            .isSdError(right.getType())) {
                        showSdStatus();
                    } else if ("SD_insert".equalsIgnoreCase(right.getType())) {
                        hideSdStatus();
                    } else if ("RES_CHG".equalsIgnoreCase(right.getType())) {
                        setResolution(right.getParam());
                    } else if ("AUDIO_SWITCH".equalsIgnoreCase(right.getType())) {
                        setAudioSwitch(right.getParam());
                    } else if ("camera".equalsIgnoreCase(right.getType())) {
                        // Attaching a camera sets secondCameraAlive to "on" and detaching sets it to
                        // "off". Both stop the preview.
                        switch (right.getParam()) {
                            case "tvi_in":
                                showWarningToast(activity, getString(R.string.camera_tvi_in));
                                AppConfig2.secondCameraAlive = "on";
                                stopPreview();
                                break;
                            case "usb_in":
                                showWarningToast(activity, getString(R.string.camera_usb_in));
                                AppConfig2.secondCameraAlive = "on";
                                stopPreview();
                                break;
                            case "ahd_in":
                                showWarningToast(activity, getString(R.string.camera_ahd_in));
                                AppConfig2.secondCameraAlive = "on";
                                stopPreview();
                                break;
                            case "tvi_out":
                                showWarningToast(activity, getString(R.string.camera_tvi_out));
                                AppConfig2.secondCameraAlive = "off";
                                stopPreview();
                                break;
                            case "usb_out":
                                showWarningToast(activity, getString(R.string.camera_usb_out));
                                AppConfig2.secondCameraAlive = "off";
                                stopPreview();
                                break;
                            case "ahd_out":
                                showWarningToast(activity, getString(R.string.camera_ahd_out));
                                AppConfig2.secondCameraAlive = "off";
                                stopPreview();
                                break;
                            default:
                                break;
                        }
                    }
                }
                break;
            // Code 802 starts preview in both modes.
            case 802:
                startPreview();
                break;
            default:
                break;
        }
    }

    /**
     * The payload is parsed first, so a parse failure drops every event kind, SD events included.
     */
    @Override
    public void onEvent(MediaFileList event) {
        JSONArray array;
        if (MainActivity.launched) {
            try {
                array = JSONArray.parseArray(event.getName2());
            } catch (Exception e) {
                Logger.error(TAG, e.getMessage());
                return;
            }
            // The event kind comes from the folder path field; resolution and microphone values
            // come from the parsed array.
            if ("SDRemove".equalsIgnoreCase(event.getFolderPath())) {
                showSdStatus();
            } else if ("SDInsert".equalsIgnoreCase(event.getFolderPath())) {
                hideSdStatus();
            } else if ("resolutionChange".equalsIgnoreCase(event.getFolderPath())) {

                for (int i = 0; i < array.size(); i++) {
                    if (!array.getJSONObject(i).containsKey("resolution")) {
                        continue;
                    }
                    setResolution(array.getJSONObject(i).getString("resolution"));
                }
            } else if ("microphone".equalsIgnoreCase(event.getFolderPath())) {
                for (int i = 0; i < array.size(); i++) {
                    if (!array.getJSONObject(i).containsKey("status")) {
                        continue;
                    }
                    // A status of 1 means "on", and any other value means "off".
                    setAudioSwitch(array.getJSONObject(i).getInteger("status") == 1 ? "on" : "off");
                }
            }
        }
    }

    private void showSdStatus() {
        // The warning is only shown in portrait; in landscape the fullscreen layout keeps it
        // hidden.
        if (ScreenUtils.isPortrait(activity)) {
            sdStatusText.setVisibility(View.VISIBLE);
        }
    }

    private void hideSdStatus() {
        sdStatusText.setVisibility(View.GONE);
    }

    /**
     * Stores the raw value and shows its localized label as is, without the "@" trimming that
     * updateBottomBar does.
     */
    private void setResolution(String status) {
        AppConfig2.videoResolution = status;
        videoInfoText.setText(FormatUtils.localizeLabel(AppConfig2.videoResolution, activity));
    }

    /**
     * Stores the device's reported value and matches the icon to it; only "on" in any case shows
     * the pressed icon.
     */
    private void setAudioSwitch(String status) {
        AppConfig2.soundSwitch = status;
        if (AppConfig2.soundSwitch.equalsIgnoreCase("on")) {
            voiceSwitchButton.setImageResource(R.drawable.preview_btn_audio_p);
        } else {
            voiceSwitchButton.setImageResource(R.drawable.preview_btn_audio_n);
        }
    }
}

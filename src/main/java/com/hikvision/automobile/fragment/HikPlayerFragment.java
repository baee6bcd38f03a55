package com.hikvision.automobile.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.hikvision.automobile.activity.HikPlayActivity;
import com.hikvision.automobile.activity.HikPlaybackActivity;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.callback.ActionListener;
import com.hikvision.automobile.config.AppConfig;
import com.hikvision.automobile.config.AppConfig2;
import com.hikvision.automobile.model.MediaFileDBModel;
import com.hikvision.automobile.utils.DbHelper;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.NetworkUtils;
import com.hikvision.automobile.utils.PreferenceUtils;
import com.hikvision.automobile.utils.ScreenUtils;
import com.hikvision.automobile.utils.StringUtils;
import com.hikvision.automobile.utils.WeakHandler;
import com.hikvision.automobileblack.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.PlayerCallBack;
import org.hik.np.NPClient;
import org.hik.np.NPClientCB;
import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * 视频播放
 */
public class HikPlayerFragment extends BaseFragment implements View.OnClickListener,
        ActionListener, WeakHandler.HandlerCallback, NPClientCB.NPCDataCB, NPClientCB.NPCMsgCB {

    private ImageView coverImage;

    private TextureView textureView;

    private RelativeLayout controllerBar;

    private TextView currentTimeText;

    private TextView totalTimeText;

    private ImageButton backButton;

    private ImageButton captureButton;

    private ImageButton centerPlayButton;

    private ImageButton pauseButton;

    private ImageButton zoomButton;

    private ImageButton shotButton;

    private ImageButton editButton;

    private SeekBar seekBar;

    private ProgressBar bufferingBar;

    private TextView centerPlayLabel;

    /**
     * Carries MSG_PLAY_END and MSG_DISPLAY from the decoder callbacks to onMessage, and schedules
     * hideControllerTask. Every place that posts that task removes the pending one first, so only
     * the latest delay counts.
     */
    private WeakHandler<HikPlayerFragment> uiHandler = new WeakHandler<>(this);

    /**
     * Delay in milliseconds before hideControllerTask hides the controller bar; 5000 gives five
     * seconds after playback starts, resumes or the bar is shown again.
     */
    private final int hideDelayMs = 5000;

    /**
     * Double-tap state for surfaceClickListener: false while a first tap waits to see whether a
     * second one follows, true otherwise.
     */
    private boolean tapPending = true;

    /**
     * Window in milliseconds within which a second tap on the video counts as a double tap rather
     * than a single one.
     */
    private final int tapTimeoutMs = 300;

    private String url = "";

    private String thumbUrl = "";

    public static final String ARG_URL = "param_url";

    public static final String ARG_THUMB_URL = "param_thumb_url";

    /**
     * Start position in seconds that startPlayback restores for HikPlaybackActivity, read only
     * while inputEnded is false.
     */
    public static final String ARG_PLAYED_TIME = "param_played_time";

    /**
     * When true, startPlayback sets seeking, so a stream reopened at the saved position is paused
     * again right after the reopen.
     */
    public static final String ARG_PAUSED = "param_paused";

    /**
     * Handler codes: MSG_PLAY_END makes onMessage call stopPlayback, MSG_DISPLAY makes it call
     * updateProgress.
     */
    private static final int MSG_PLAY_END = 4;

    private static final int MSG_DISPLAY = 5;

    /**
     * Decoder port from player.getPort(), -1 when none is held. Setup goes ahead only for ports 0
     * to 15, and releasePlayer sets it back to -1.
     */
    private int playPort = -1;

    /**
     * Decoder instance while a session is set up, null otherwise. Many methods treat null as not
     * playing: togglePlayPause starts playback, pause and resume do nothing, and FeedThread waits.
     */
    private Player player;

    /**
     * Source kinds stored in playType. releasePlayer has teardown for PLAY_TYPE_LOCAL and
     * PLAY_TYPE_STREAM_PLAIN; any other value falls to its default branch and releases nothing.
     */
    private static final int PLAY_TYPE_LOCAL = 0;

    private static final int PLAY_TYPE_FILE_CONTROL = 1;

    private static final int PLAY_TYPE_STREAM_PLAIN = 2;

    private static final int PLAY_TYPE_STREAM_LIVE = 3;

    /**
     * Set by startLocalPlayback or startStreamPlayback; releasePlayer and updateProgress read it
     * to choose file or stream handling.
     */
    private int playType;

    private NPClient npClient = null;

    /**
     * NPClient session handle from npcCreate; a negative value means no session. releasePlayer
     * resets it to -1 after close and destroy.
     */
    private int npcClientId = -1;

    /**
     * Background feeder started once a stream opens; seekStream pauses and resumes it around a
     * reopen, and releasePlayer stops it.
     */
    private FeedThread feedThread;

    /**
     * UTF-8 bytes of url plus one trailing zero byte, passed as user data to npcSetMsgCallBack,
     * npcOpen and npcOpenEx; null until a stream's playEx succeeds.
     */
    private byte[] npcUrlBytes = null;

    /**
     * Spool file for stream data: writeChunk appends through fileOutput and readChunk drains it
     * through fileInput, two streams over the same file. seekStream recreates it so data from
     * before the seek is discarded.
     */
    private String tempFilePath = AppConfig.CACHE_DIR + "tmp.txt";

    private FileInputStream fileInput;

    private FileOutputStream fileOutput;

    /**
     * Copied from ARG_PAUSED; while true, seekStream pauses playback right after reopening the
     * stream. onStopTrackingTouch clears it, so a user drag ends that behaviour.
     */
    private boolean seeking = false;

    /**
     * Total length in seconds and the seek bar maximum. It comes from getFileTime for local files
     * and non-PS streams, and for PS streams from FileUtil.getFileIndex(url) or the downloaded
     * thumbnail header.
     */
    private long fileDuration = 0;

    /**
     * Position in seconds. Depending on state it holds the live position copied by updateProgress,
     * a saved position to restore, or a stream seek target read by onHttpNetworkReady.
     * stopPlayback zeroes it.
     */
    private int playedTime = 0;

    /**
     * Buffering state for FeedThread: false while playback is paused for lack of data, true
     * otherwise. The seek bar listener ignores drags while it is false.
     */
    private boolean playing = true;

    /**
     * Set when the NPC session reports its stream closed and cleared on each stream open or
     * reopen. Once set, updateProgress may signal end of input and FeedThread resumes playback
     * instead of pausing for buffering.
     */
    private boolean streamEnded = false;

    /**
     * Buffer preference in megabytes, 0, 5 or 10. Zero turns off FeedThread's buffering pause;
     * otherwise a buffering pause ends once the player's source buffer value exceeds this many
     * megabytes.
     */
    private int bufferSizeMb = 0;

    private static final int BUFFER_STATE_MAX = 4;

    private static final int STREAM_OPEN_MODE = 1;

    private static final int DISPLAY_MODE_NONE = 0;

    private static final int DISPLAY_MODE_STREAM = 2;

    /**
     * True from each start until the first displayed frame; updateProgress then does its one-time
     * setup and clears it. onHttpNetworkReady starts a stream while it is true and seeks once it
     * is false.
     */
    private boolean needsSetup = true;

    /**
     * True after a successful player pause and false after a successful resume; updateProgress
     * stops moving playedTime and the position display while it is set.
     */
    private boolean paused;

    /**
     * Set once the player has been told input is over (inputData with length -1) and by
     * stopPlayback, cleared on each start. It blocks a second end signal, stops controller
     * toggling, and makes startPlayback ignore the saved-position arguments.
     */
    private boolean inputEnded = false;

    /**
     * stopPlayback touches widgets, so it does nothing until onViewCreated sets this.
     */
    private boolean viewCreated;

    public static final String TAG = HikPlayerFragment.class.getSimpleName();

    /**
     * Gathers the first stream bytes after the NPC head message so they reach the player in one
     * inputData call. Allocated at 512 * 1024 * 4 = 2,097,152 bytes and set to null once flushed.
     */
    private byte[] headBuffer;

    /**
     * Number of bytes currently held in headBuffer.
     */
    private int headBufferLength = 0;

    /**
     * While true, multi-part data goes into headBuffer, if one is allocated, instead of the spool
     * file; the head message sets it and flushing the head clears it.
     */
    private boolean collectingHead = true;

    /**
     * Touch start and end points shared by both touch listeners; a vertical move of more than 200
     * pixels counts as a swipe.
     */
    private float touchDownX = 0;

    private float touchUpX = 0;

    private float touchDownY = 0;

    private float touchUpY = 0;

    /**
     * Decoder end-of-file hook; it only posts MSG_PLAY_END, so stopPlayback runs from the handler
     * and not inside the callback.
     */
    private PlayerCallBack.PlayerPlayEndCB playEndCallback = new PlayerCallBack.PlayerPlayEndCB() {
        @Override
        public void onPlayEnd(int port) {
            Logger.debug(TAG, "onPlayEnd " + port);
            uiHandler.sendEmptyMessage(MSG_PLAY_END);
        }
    };

    private PlayerCallBack.PlayerFileRefCB fileRefCallback = new PlayerCallBack.PlayerFileRefCB() {
        @Override
        public void onFileRefDone(int port) {
            Logger.debug(TAG, "onFileRefDone " + port);
        }
    };

    /**
     * Decoder display hook; it posts MSG_DISPLAY so updateProgress runs through the handler. The
     * frame data passed in is not used.
     */
    private PlayerCallBack.PlayerDisplayCB displayCallback = new PlayerCallBack.PlayerDisplayCB() {
        @Override
        public void onDisplay(int port, byte[] buf, int nSize, int nWidth, int nHeight, int ntype,
                              int frameRate, int reserved) {
            uiHandler.sendEmptyMessage(MSG_DISPLAY);
        }
    };

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            url = getArguments().getString(ARG_URL);
            thumbUrl = getArguments().getString(ARG_THUMB_URL);
            Logger.info(TAG, "file url = " + url);
            Logger.info(TAG, "thumb url = " + thumbUrl);
        }
        // Maps the play_buffer preference to megabytes: play_buffer_5 gives 5, play_buffer_10
        // gives 10, and play_buffer_0 or any other value gives 0, which turns off FeedThread's
        // buffering pause.
        String playBufferConfig = PreferenceUtils.getString(activity, "play_buffer",
                "play_buffer_0");
        switch (playBufferConfig) {
            case "play_buffer_0":
                bufferSizeMb = 0;
                break;
            case "play_buffer_5":
                bufferSizeMb = 5;
                break;
            case "play_buffer_10":
                bufferSizeMb = 10;
                break;
            default:
                bufferSizeMb = 0;
                break;
        }
        return super.createView(inflater, container, R.layout.fragment_hik_player);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // stopPlayback checks this flag before it touches any widget.
        viewCreated = true;
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void initViews(View view) {
        coverImage = (ImageView) view.findViewById(R.id.iv_cover);
        textureView = (TextureView) view.findViewById(R.id.tv_player);
        // Sizes cover and video to a 16:9 box across the screen width, e.g. width 1080 gives
        // height 1080 * 9 / 16 = 607 after integer division.
        int screenWidth = ScreenUtils.getScreenWidth(activity);
        coverImage.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenWidth * 9 / 16));
        textureView.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenWidth * 9 / 16));
        textureView.setEnabled(true);
        backButton = ((ImageButton) view.findViewById(R.id.ib_play_back));
        backButton.setOnClickListener(this);
        captureButton = ((ImageButton) view.findViewById(R.id.ib_play_capture));
        captureButton.setOnClickListener(this);
        centerPlayButton = ((ImageButton) view.findViewById(R.id.ib_center_play));
        centerPlayButton.setOnClickListener(this);
        centerPlayLabel = (TextView) view.findViewById(R.id.tv_center_play);
        bufferingBar = (ProgressBar) view.findViewById(R.id.pb_buffering);
        seekBar = (SeekBar) view.findViewById(R.id.sb_play);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        currentTimeText = (TextView) view.findViewById(R.id.tv_current_time);
        totalTimeText = (TextView) view.findViewById(R.id.tv_total_time);
        controllerBar = (RelativeLayout) view.findViewById(R.id.rl_controller_bar);
        pauseButton = (ImageButton) view.findViewById(R.id.ib_pause);
        pauseButton.setOnClickListener(this);
        zoomButton = (ImageButton) view.findViewById(R.id.ib_zoom);
        zoomButton.setOnClickListener(this);
        shotButton = (ImageButton) view.findViewById(R.id.ib_shot);
        shotButton.setOnClickListener(this);
        editButton = (ImageButton) view.findViewById(R.id.ib_edit);
        editButton.setOnClickListener(this);
        // Capture, shot, zoom (on tablets) and seeking stay off until the first-frame setup in
        // updateProgress turns them on.
        disableCaptureControls();
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                // Only HikPlaybackActivity starts as soon as the surface exists; in
                // HikPlayActivity playback waits for a play tap or for onHttpNetworkReady.
                if (activity instanceof HikPlaybackActivity) {
                    startPlayback();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
                // SurfaceTexture.setDefaultBufferSize exists from API 15, so older devices keep
                // their current buffer size.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    texture.setDefaultBufferSize(width, height);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Playback cannot continue without the surface, so it is stopped. Returning false
                // leaves releasing the SurfaceTexture to the app instead of the TextureView.
                stopPlayback();
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
        // Vertical swipes over the video frame switch HikPlayActivity's trajectory mode: down at
        // y=800 and up at y=550 is a 250-pixel move up, over 200, so it enters; the same move
        // downward exits. This listener consumes every event.
        RelativeLayout videoFrame = (RelativeLayout) view.findViewById(R.id.rl_video_frame);
        videoFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        touchUpX = event.getX();
                        touchUpY = event.getY();
                        if (touchDownY - touchUpY > 200) {
                            if (activity != null) {
                                if (activity instanceof HikPlayActivity) {
                                    ((HikPlayActivity) activity).enterTrajectoryMode();
                                }
                            }
                        } else if (touchUpY - touchDownY > 200) {
                            if (activity != null) {
                                if (activity instanceof HikPlayActivity) {
                                    ((HikPlayActivity) activity).exitTrajectoryMode();
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        // Same swipe handling on the video surface, but it returns true only for swipes. Returning
        // false for taps lets the view's own touch handling run, so surfaceClickListener still
        // receives clicks.
        textureView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        touchUpX = event.getX();
                        touchUpY = event.getY();
                        if (touchDownY - touchUpY > 200) {
                            if (activity != null) {
                                if (activity instanceof HikPlayActivity) {
                                    ((HikPlayActivity) activity).enterTrajectoryMode();
                                }
                            }
                            return true;
                        } else if (touchUpY - touchDownY > 200) {
                            if (activity != null) {
                                if (activity instanceof HikPlayActivity) {
                                    ((HikPlayActivity) activity).exitTrajectoryMode();
                                }
                            }
                            return true;
                        }
                        break;
                    default:
                        break;

                }
                return false;
            }
        });
    }

    @Override
    public void initData(View view) {
        loadThumbnail();
    }

    private void loadThumbnail() {
        if (url.startsWith("http://")) {
            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.img_screenshot)
                    .error(R.drawable.img_screenshot);
            Glide.with(this)
                    .load(thumbUrl)
                    .apply(options)
                    .into(coverImage);
        } else if (FileUtil.fileExists(FileUtil.toThumbName(url))) {
            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.img_screenshot)
                    .error(R.drawable.img_screenshot);
            Glide.with(this)
                    .load(FileUtil.toThumbName(url))
                    .apply(options)
                    .into(coverImage);
        } else {
            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.img_screenshot)
                    .error(R.drawable.img_screenshot);
            Glide.with(this)
                    .load(Uri.fromFile(new File(url)))
                    .apply(options)
                    .into(coverImage);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only HikPlayActivity stops here, leaving full screen first when in landscape;
        // HikPlaybackActivity stops when its surface is destroyed.
        if (activity instanceof HikPlayActivity) {
            if (ScreenUtils.isLandscape(activity)) {
                exitFullscreen();
            }
            stopPlayback();
        }
    }

    /**
     * Re-enables capture, shot and zoom at full opacity; the seek bar is turned on separately in
     * updateProgress.
     */
    private void enableCaptureControls() {
        captureButton.setEnabled(true);
        captureButton.setAlpha(1f);
        shotButton.setEnabled(true);
        shotButton.setAlpha(1f);
        zoomButton.setEnabled(true);
        zoomButton.setAlpha(1f);
    }

    /**
     * Greys out capture and shot, greys out zoom only on tablets so it stays usable elsewhere, and
     * locks the seek bar.
     */
    private void disableCaptureControls() {
        captureButton.setEnabled(false);
        captureButton.setAlpha(0.5f);
        shotButton.setEnabled(false);
        shotButton.setAlpha(0.5f);
        if (ScreenUtils.isTablet(activity)) {
            zoomButton.setEnabled(false);
            zoomButton.setAlpha(0.5f);
        }
        seekBar.setEnabled(false);
    }

    /**
     * 开始播放
     */
    public void startPlayback() {
        Logger.debug(TAG, url);
        textureView.setOnClickListener(surfaceClickListener);
        if (activity instanceof HikPlaybackActivity) {
            if (inputEnded) {
                playedTime = 0;
                seeking = false;
            } else {
                playedTime = getArguments().getInt(ARG_PLAYED_TIME);
                seeking = getArguments().getBoolean(ARG_PAUSED);
            }
            Logger.debug(TAG, "played time = " + playedTime);
            shotButton.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
            captureButton.setVisibility(View.GONE);
            controllerBar.setVisibility(View.VISIBLE);
            zoomButton.setImageResource(R.drawable.public_btn_fullscreen_2);
            int screenHeight = ScreenUtils.getScreenHeight(activity);
            coverImage.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight));
            textureView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight));
        }
        if (!url.startsWith("http://")) {
            //本地
            startLocalPlayback();
        } else {
            String fileName = FileUtil.getFileName(url);
            String dstPath = AppConfig.ROOT_DIR + File.separator + fileName;
            if (FileUtil.fileExists(dstPath)) {
                //本地
                url = dstPath;
                startLocalPlayback();
            } else {
                //流媒体
                startStreamPlayback();
            }
        }
    }

    /**
     * Tears down the decoder and, for streams, the NPC session, feeder thread and spool streams.
     * Each step runs even if an earlier one fails, and it ends with player null and playPort -1 so
     * later calls treat playback as stopped. The display callback is removed before stop.
     */
    private void releasePlayer() {
        boolean result;
        switch (playType) {
            case PLAY_TYPE_LOCAL:
                if (player != null) {
                    result = player.setDisplayCB(playPort, null);
                    if (result == false) {
                        Logger.error(TAG, "setDisplayCB getLastError = " + player.getLastError(playPort));
                    }
                    result = player.stop(playPort);
                    if (result == false) {
                        Logger.error(TAG, "stop getLastError = " + player.getLastError(playPort));
                    }
                    result = player.setHardDecode(playPort, 0);
                    if (result == false) {
                        Logger.error(TAG, "setHardDecode getLastError = " + player.getLastError(playPort));
                    }
                    result = player.closeFile(playPort);
                    if (result == false) {
                        Logger.error(TAG, "closeFile getLastError = " + player.getLastError(playPort));
                    }
                    result = player.freePort(playPort);
                    if (result == false) {
                        Logger.error(TAG, "freePort getLastError = " + player.getLastError(playPort));
                    }
                    player = null;
                    playPort = -1;
                }
                break;
            case PLAY_TYPE_STREAM_PLAIN:
                // The NPC session is closed and destroyed whenever one was created.
                if (npClient != null) {
                    if (npcClientId >= 0) {
                        npClient.npcClose(npcClientId);
                        npClient.npcDestroy(npcClientId);
                        npcClientId = -1;
                    }
                }
                if (feedThread != null) {
                    feedThread.stopFeeding();
                }
                try {
                    if (fileInput != null) {
                        fileInput.close();
                    }
                    if (fileOutput != null) {
                        fileOutput.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // resetBuffer drops queued stream data before the decoder is stopped, its stream
                // closed and the port freed.
                if (player != null) {
                    result = player.resetBuffer(playPort, 1);
                    Logger.debug(TAG, "reset buffer result is " + result);
                    player.setDisplayCB(playPort, null);
                    result = player.stop(playPort);
                    Logger.debug(TAG, "play end result:" + result);
                    result = player.setHardDecode(playPort, 0);
                    Logger.debug(TAG, "set hard decode result:" + result);
                    result = player.closeStream(playPort);
                    Logger.debug(TAG, "play close result:" + result);
                    result = player.freePort(playPort);
                    Logger.debug(TAG, "free port result:" + result);
                    player = null;
                    playPort = -1;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Resets the UI to the stopped state and releases everything. needsSetup makes the next start
     * redo first-frame setup, inputEnded makes the next startPlayback ignore the saved-position
     * arguments, and removing the surface click listener disables tap gestures until playback
     * starts again.
     */
    public void stopPlayback() {
        if (viewCreated) {
            if (activity instanceof HikPlayActivity) {
                ((HikPlayActivity) activity).stopTrackTimer();
            }
            playedTime = 0;
            pauseButton.setImageResource(R.drawable.selector_public_btn_play);
            currentTimeText.setText(getString(R.string.zero_time));
            seekBar.setProgress(0);
            coverImage.setVisibility(View.VISIBLE);
            centerPlayButton.setVisibility(View.VISIBLE);
            disableCaptureControls();
            bufferingBar.setVisibility(View.GONE);
            centerPlayLabel.setVisibility(View.GONE);
            controllerBar.setVisibility(View.GONE);
            needsSetup = true;
            inputEnded = true;

            releasePlayer();

            loadThumbnail();
            textureView.setOnClickListener(null);
        }
    }

    /**
     * 保存当前播放位置并停止播放
     */
    public void stopAndSavePosition() {
        // stopPlayback zeroes playedTime, so the position, read fresh from the player when one
        // exists, is kept in a local and written back afterwards. A later start in HikPlayActivity
        // then restores it through updateProgress, which seeks when playedTime is not 0.
        if (player != null) {
            playedTime = player.getPlayedTime(playPort);
        }
        int savedTime = playedTime;
        stopPlayback();
        playedTime = savedTime;
    }

    /**
     * 开始本地播放
     */
    private void startLocalPlayback() {
        // Opens url as a local file on a new port and decodes onto the TextureView surface with
        // hardware decoding, sound and adjustWaveAudio at 100. A port outside 0 to 15 is logged
        // and nothing is opened; a failed step is logged and setup continues. Duration and seek
        // bar maximum come straight from getFileTime.
        inputEnded = false;
        paused = false;
        needsSetup = true;
        bufferingBar.setVisibility(View.VISIBLE);
        centerPlayButton.setVisibility(View.GONE);
        centerPlayLabel.setVisibility(View.GONE);
        pauseButton.setImageResource(R.drawable.selector_public_btn_pause);
        boolean result;
        playType = PLAY_TYPE_LOCAL;
        player = Player.getInstance();
        String version = player.getSdkVersion();
        Logger.info(TAG, "player version is " + version);
        playPort = player.getPort();
        if (playPort >= 0 && playPort <= 15) {
            result = player.setFileEndCB(playPort, playEndCallback);
            if (result == false) {
                Logger.error(TAG, "setFileEndCB getLastError = " + player.getLastError(playPort));
            }
            result = player.setFileRefCB(playPort, fileRefCallback);
            if (result == false) {
                Logger.error(TAG, "setFileRefCB  getLastError = " + player.getLastError(playPort));
            }
            result = player.openFile(playPort, url);
            if (result == false) {
                Logger.error(TAG, "openFile getLastError = " + player.getLastError(playPort));
            }
            result = player.setHardDecode(playPort, 1);
            if (result == false) {
                Logger.error(TAG, "setHardDecode getLastError = " + player.getLastError(playPort));
            }
            result = player.setDisplayCB(playPort, displayCallback);
            if (result == false) {
                Logger.error(TAG, "setDisplayCB getLastError = " + player.getLastError(playPort));
            }
            result = player.playSound(playPort);
            if (result == false) {
                Logger.error(TAG, "playSound getLastError = " + player.getLastError(playPort));
            }
            result = player.adjustWaveAudio(playPort, 100);
            if (result == false) {
                Logger.error(TAG, "adjustWaveAudio getLastError = " + player.getLastError(playPort));
            }
            result = player.playEx(playPort, textureView.getSurfaceTexture());
            if (result == false) {
                Logger.error(TAG, "play getLastError = " + player.getLastError(playPort));
            }
            fileDuration = player.getFileTime(playPort);
            String totalLength = StringUtils.formatHhMmSs(Long.valueOf(fileDuration));
            totalTimeText.setText(totalLength);
            seekBar.setMax((int)fileDuration);
        } else {
            Logger.error(TAG, "invalid port " + playPort);
        }
    }

    /**
     * 开始流媒体播放
     */
    public void startStreamPlayback() {
        // Creates the spool file, an NPC session for url and a decoder port in stream mode; after
        // playEx succeeds it registers this fragment for NPC messages and data and opens the
        // session. A failure is logged and the later steps are skipped. On success it starts
        // FeedThread and, in HikPlayActivity, asks for the cellular network.
        inputEnded = false;
        paused = false;
        needsSetup = true;
        bufferingBar.setVisibility(View.VISIBLE);
        centerPlayButton.setVisibility(View.GONE);
        centerPlayLabel.setVisibility(View.GONE);
        pauseButton.setImageResource(R.drawable.selector_public_btn_pause);
        boolean result;
        try {
            // Output and input streams are opened on the same file, so bytes written from
            // onNPCData can be read back by FeedThread. If the file cannot be prepared, playback
            // is stopped.
            FileUtil.createFile(tempFilePath);
            fileInput = new FileInputStream(new File(tempFilePath));
            fileOutput = new FileOutputStream(new File(tempFilePath));
        } catch (IOException e) {
            e.printStackTrace();
            stopPlayback();
            return;
        }
        playType = PLAY_TYPE_STREAM_PLAIN;
        player = Player.getInstance();
        npClient = NPClient.getInstance();
        NPClient.NPCSignalProtocol protocol = new NPClient.NPCSignalProtocol();
        if (player != null && npClient != null && protocol != null) {
            String version = player.getSdkVersion();
            Logger.info(TAG, "player version is " + version);
            npcClientId = npClient.npcCreate(url, NPClient.NPCSignalProtocol.NPC_PRO_AUTO);
            if (npcClientId < 0) {
                Logger.error(TAG, "npcCreate fail clientID=" + npcClientId);
            } else {
                playPort = player.getPort();
                if (playPort >= 0 && playPort <= 15) {
                    result = player.setFileEndCB(playPort, playEndCallback);
                    if (result == false) {
                        Logger.error(TAG, "setFileEndCB getLastError = " + player.getLastError(playPort));
                    }
                    result = player.setStreamOpenMode(playPort, STREAM_OPEN_MODE);
                    if (result == false) {
                        Logger.error(TAG, "setStreamOpenMode getLastError = " + player.getLastError(playPort));
                    }
                    // openStream is given null, bufPoolSize 40 and a size of 20 * 1024 * 1024 =
                    // 20,971,520 bytes; the stream's head bytes reach the player later through
                    // onNPCData.
                    int bufPoolSize = 40;
                    result = player.openStream(playPort, null, bufPoolSize, 20 * 1024 * 1024);
                    if (result == false) {
                        Logger.error(TAG, "openStream getLastError = " + player.getLastError(playPort));
                    }
                    result = player.setHardDecode(playPort, 1);
                    if (result == false) {
                        Logger.error(TAG, "setHardDecode getLastError = " + player.getLastError(playPort));
                    }
                    result = player.setDisplayCB(playPort, displayCallback);
                    if (result == false) {
                        Logger.error(TAG, "setDisplayCB getLastError = " + player.getLastError(playPort));
                    }
                    result = player.playSound(playPort);
                    if (result == false) {
                        Logger.error(TAG, "playSound getLastError = " + player.getLastError(playPort));
                    }
                    result = player.adjustWaveAudio(playPort, 100);
                    if (result == false) {
                        Logger.error(TAG, "adjustWaveAudio getLastError = " + player.getLastError(playPort));
                    }
                    result = player.playEx(playPort, textureView.getSurfaceTexture());
                    if (result == false) {
                        Logger.error(TAG, "play getLastError = " + player.getLastError(playPort));
                    } else {
                        if (url != null) {
                            byte[] byteStringTemp = url.getBytes(Charset.forName("UTF-8"));
                            try {
                                npcUrlBytes = new byte[byteStringTemp.length + 1];
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            for (int i = 0; i < byteStringTemp.length; i++) {
                                npcUrlBytes[i] = byteStringTemp[i];
                            }//复制数组
                            npcUrlBytes[npcUrlBytes.length - 1] = 0;
                        }
                        // The message callback is registered first and npcOpen runs only if that
                        // returns 0; a non-zero result from either ends setup before FeedThread
                        // starts.
                        int npcSetMsgCallBackResult = npClient.npcSetMsgCallBack(npcClientId,
                                HikPlayerFragment.this, npcUrlBytes);
                        if (npcSetMsgCallBackResult != 0) {
                            Logger.error(TAG, "npcSetMsgCallBack fail npcSetMsgCallBackResult = " + npcSetMsgCallBackResult);
                        } else {
                            int npcOpenResult = npClient.npcOpen(npcClientId,
                                    HikPlayerFragment.this, npcUrlBytes);
                            if (npcOpenResult != 0) {
                                Logger.error(TAG, "npcOpen fail npcOpenResult = " + npcOpenResult);
                            } else {
                                // For PS packaging updateProgress does not use getFileTime; the
                                // length comes from FileUtil.getFileIndex(url) or, when that gives
                                // 0, from a background download of the .thm file whose header
                                // isValidHeader parses. A failed download shows an error toast but
                                // playback continues.
                                if (AppConfig2.packageFormat.equalsIgnoreCase("PS")) {
                                    int index = FileUtil.getFileIndex(url);
                                    if (index != 0) {
                                        fileDuration = index;
                                        String totalLength = StringUtils.formatHhMmSs(Long.valueOf(index));
                                        totalTimeText.setText(totalLength);
                                        seekBar.setMax(index);
                                    } else {
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                String thumbUrl = url.replace(".mp4", ".thm");
                                                boolean getResult = downloadThumbnail(thumbUrl);
                                                Logger.debug(TAG, "getThumbnailFromWeb result is " + getResult);
                                                if (!getResult) {
                                                    if (activity != null) {
                                                        activity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                showErrorToast(activity, getString(R.string.get_file_length_failed));
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                        }).start();
                                    }
                                }
                                // playing and streamEnded are reset before the feeder starts, so
                                // its buffering rules begin from a live stream.
                                playing = true;
                                streamEnded = false;
                                feedThread = new FeedThread();
                                feedThread.start();
                                if (activity instanceof HikPlayActivity) {
                                    NetworkUtils.bringUpCellularNetwork(activity, this);
                                }
                            }
                        }

                    }
                } else {
                    Logger.error(TAG, "invalid port " + playPort);
                }
            }
        } else {
            Logger.error(TAG, "startPlay player == null  || npclient == null || NPCProtocol == null");
        }
    }

    /**
     * Once storage permission is granted, requests the HTTP network; its onHttpNetworkReady
     * callback starts the stream while needsSetup is true.
     */
    @Override
    protected void onStoragePermissionGranted() {
        super.onStoragePermissionGranted();
        NetworkUtils.bringUpHttpNetwork(activity, HikPlayerFragment.this);
    }

    /**
     * Fetches the start of the .thm file with 10-second connect and 6-second read timeouts and
     * checks it with isValidHeader, which also sets the duration on success. A single read fills
     * at most 14 bytes. A non-200 response, an empty read, a failed check or an IOException
     * returns false.
     */
    private boolean downloadThumbnail(String thumbnailUrl) {
        boolean result = false;
        HttpURLConnection httpUrlConnection;
        try {
            URL httpUrl = new URL(thumbnailUrl);
            httpUrlConnection = (HttpURLConnection) httpUrl.openConnection();
            httpUrlConnection.setConnectTimeout(10000);
            httpUrlConnection.setReadTimeout(6000);
            httpUrlConnection.setDoInput(true);
            int responseCode = httpUrlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                InputStream inputStream = httpUrlConnection.getInputStream();
                byte[] buffer = new byte[14];
                int bytesLength = inputStream.read(buffer);
                if (bytesLength > 0) {
                    boolean headerResult = isValidHeader(buffer);
                    if (headerResult) {
                        result = true;
                        httpUrlConnection.disconnect();
                    } else {
                        result = false;
                        httpUrlConnection.disconnect();
                    }
                } else {
                    result = false;
                    httpUrlConnection.disconnect();
                }
            } else {
                result = false;
                httpUrlConnection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Needs 14 bytes: bytes 3 then 2, read as hex, must equal 0xe2ff, and bytes 10 to 13 in order
     * form a millisecond value. On the UI thread it is rounded to seconds, e.g. 61500 gives
     * Math.round(61.5) = 62, and sets fileDuration, the total time text and the seek bar maximum.
     * A value too large for Integer.valueOf throws, which is caught and returns false.
     */
    private boolean isValidHeader(byte[] headerBytes) {
        boolean result = false;
        try {
            if (headerBytes.length < 14) {
                Logger.error(TAG, "data length is not correct!");
            } else {
                String startCode = StringUtils.bytesToHex(new byte[]{headerBytes[3],
                        headerBytes[2]});
                int videoTimeInteger = Integer.valueOf(startCode, 16);
                if (videoTimeInteger != 0xe2ff) {
                    Logger.error(TAG, "start code is not correct!");
                } else {
                    String videoTimeHex = StringUtils.bytesToHex(new byte[]{headerBytes[10],
                            headerBytes[11], headerBytes[12], headerBytes[13]});
                    final int videoTime = Integer.valueOf(videoTimeHex, 16);
                    Logger.debug(TAG, "video time is " + videoTime);
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fileDuration = Math.round(videoTime / 1000.0);
                                String totalLength = StringUtils.formatHhMmSs(Long.valueOf(Math.round(videoTime / 1000.0)));
                                totalTimeText.setText(totalLength);
                                seekBar.setMax((int) Math.round(videoTime / 1000.0));
                            }
                        });
                    }
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Moves the decoder to pos seconds, passed in milliseconds (90 becomes 90000), then resumes,
     * so a local seek made during a paused drag continues playing; a failed move is only logged.
     */
    private void seekToSecond(int pos) {
        if (!player.setPlayedTimeEx(playPort, pos * 1000)) {
            Logger.debug(TAG, "setPlayedTimeEx getLastError = " + player.getLastError(playPort));
        }
        resumePlayback();
    }

    /**
     * 重置视频流并从指定的时间位置加载播放
     */
    private void seekStream(final int second) {
        // Reopens the stream at a new time. A target at or past fileDuration first tells the
        // player input is over. The byte offset for second * 1000 ms is taken before the session
        // closes; then the feeder pauses, the spool is recreated, the player buffer is cleared and
        // the session reopens at that offset. Only a successful reopen resumes feeding and
        // playback, pausing again when seeking is set.
        if (!inputEnded) {
            if (second >= fileDuration) {
                Logger.debug(TAG, "player input data -1");
                player.inputData(playPort, null, -1);
                inputEnded = true;
            }
        }
        int offset = player.getPlayTimeOffset(playPort, second * 1000);
        Logger.debug(TAG, "time = " + second + " offset = " + offset);
        int closeResult = npClient.npcClose(npcClientId);
        Logger.debug(TAG, "npcClose result is " + closeResult);
        if (feedThread != null) {
            feedThread.pauseFeeding();
        }
        try {
            fileInput.close();
            fileOutput.close();
            FileUtil.createFile(tempFilePath);
            fileOutput = new FileOutputStream(new File(tempFilePath));
            fileInput = new FileInputStream(new File(tempFilePath));
        } catch (IOException e) {
            e.printStackTrace();
        }
        player.resetBuffer(playPort, 1);
        int npcOpenExResult = npClient.npcOpenEx(npcClientId, HikPlayerFragment.this,
                npcUrlBytes, offset);
        if (npcOpenExResult != 0) {
            Logger.error(TAG, "npcOpenEx fail npcOpenExResult = " + npcOpenExResult);
        } else {
            if (feedThread != null) {
                feedThread.resumeFeeding();
            }
            playing = true;
            streamEnded = false;
            resumePlayback();
            if (activity instanceof HikPlayActivity) {
                NetworkUtils.bringUpCellularNetwork(activity, this);
            }
            if (seeking) {
                pausePlayback();
            }
        }
    }

    /**
     * Reports the decoder's played time, in the same seconds unit as playedTime, or 0 with no
     * player.
     */
    public int getCurrentPosition() {
        int currentPosition = 0;
        if (player != null) {
            currentPosition = player.getPlayedTime(playPort);
        }
        return currentPosition;
    }

    /**
     * 更新播放进度
     */
    private void updateProgress() {
        // Runs on each MSG_DISPLAY. The first frame after a start does one-time setup: duration
        // and seek bar (PS streams keep seeking off), hiding cover and spinner, showing and
        // auto-hiding the controls, restoring a saved position and starting HikPlayActivity's
        // track timer. Every frame then copies the decoder's position into playedTime and the
        // display unless paused.
        if (player != null) {
            if (needsSetup) {
                needsSetup = false;
                if (playType == PLAY_TYPE_STREAM_PLAIN) {
                    if (AppConfig2.packageFormat.equalsIgnoreCase("PS")) {
                        seekBar.setEnabled(false);
                    } else {
                        seekBar.setEnabled(true);
                        fileDuration = player.getFileTime(playPort);
                        Logger.debug(TAG, "file total seconds = " + fileDuration);
                        // Duration text and seek bar maximum are set only when fileDuration does
                        // not print as FFFFFFFF in hex.
                        if (!Long.toHexString(fileDuration).equalsIgnoreCase("FFFFFFFF")) {
                            String totalLength = StringUtils.formatHhMmSs(Long.valueOf(fileDuration));
                            Logger.debug(TAG, "file total length = " + totalLength);
                            totalTimeText.setText(totalLength);
                            seekBar.setMax((int) fileDuration);
                        }
                    }
                } else {
                    seekBar.setEnabled(true);
                    fileDuration = player.getFileTime(playPort);
                    Logger.debug(TAG, "file total seconds = " + fileDuration);
                    if (!Long.toHexString(fileDuration).equalsIgnoreCase("FFFFFFFF")) {
                        String totalLength = StringUtils.formatHhMmSs(Long.valueOf(fileDuration));
                        Logger.debug(TAG, "file total length = " + totalLength);
                        totalTimeText.setText(totalLength);
                        seekBar.setMax((int) fileDuration);
                    }
                }
                coverImage.setVisibility(View.GONE);
                bufferingBar.setVisibility(View.GONE);
                controllerBar.setVisibility(View.VISIBLE);
                enableCaptureControls();
                uiHandler.removeCallbacks(hideControllerTask);
                uiHandler.postDelayed(hideControllerTask, hideDelayMs);
                // A non-zero playedTime restores a saved position. A local file seeks directly. A
                // stream pauses, shows the saved time and brings the HTTP network up with this
                // fragment as listener; onHttpNetworkReady then seeks the stream to playedTime.
                if (playedTime != 0) {
                    Logger.debug(TAG, "played time = " + playedTime);
                    pausePlayback();
                    if (url.toLowerCase(Locale.US).startsWith("http://")) {
                        if (activity instanceof HikPlaybackActivity) {
                            currentTimeText.setText(StringUtils.formatHhMmSs(Long.valueOf(playedTime)));
                            seekBar.setProgress(playedTime);
                        }
                        NetworkUtils.bringUpHttpNetwork(activity, this);
                    } else {
                        seekToSecond(playedTime);
                    }
                }
                if (activity instanceof HikPlayActivity) {
                    ((HikPlayActivity) activity).startTrackTimer();
                }
            }
            // The shown time is capped at the total: playedTime 125 with fileDuration 120 shows
            // 120 seconds, while the seek bar receives 125 and the SeekBar holds it at its
            // maximum.
            int mCurTime = player.getPlayedTime(playPort);
            Logger.info(TAG, "playedTime = " + playedTime + " fileTotalSeconds = " + fileDuration);
            if (!Long.toHexString(fileDuration).equalsIgnoreCase("FFFFFFFF")) {
                if (!paused) {
                    playedTime = mCurTime;
                    Logger.info(TAG, "playedTime = " + playedTime + " fileTotalSeconds = " + fileDuration);
                    long curTimeDisplay;
                    if (playedTime > fileDuration) {
                        curTimeDisplay = fileDuration;
                    } else {
                        curTimeDisplay = playedTime;
                    }
                    currentTimeText.setText(StringUtils.formatHhMmSs(Long.valueOf(curTimeDisplay)));
                    seekBar.setProgress(playedTime);
                    Logger.info(TAG, playedTime + " " + curTimeDisplay);
                    // After the NPC stream has closed, end of input is signalled once playback
                    // reaches the total; inputEnded keeps this to a single inputData(-1) call.
                    if (!inputEnded && streamEnded) {
                        if (playedTime >= fileDuration) {
                            Logger.info(TAG, "player input data -1");
                            player.inputData(playPort, null, -1);
                            inputEnded = true;
                        }
                    }
                }
            } else {
                // Without a usable total only the raw position is shown; playedTime and the seek
                // bar stay unchanged.
                currentTimeText.setText(StringUtils.formatHhMmSs(Long.valueOf(mCurTime)));
            }
        }
    }

    /**
     * 播放或暂停点击事件
     */
    private void togglePlayPause() {
        // With no decoder this starts playback; otherwise it switches between pause and resume
        // according to paused.
        if (player == null) {
            startPlayback();
        } else {
            if (paused) {
                resumePlayback();
            } else {
                pausePlayback();
            }
        }
    }

    /**
     * 手动暂停播放
     */
    public void pausePlayback() {
        // Pauses with pause(port, 1). State and UI change only when the call succeeds and the
        // player was not already paused; the controller bar stays visible because the pending hide
        // task is removed and none is posted.
        if (player != null) {
            if (!paused) {
                boolean pauseResult = player.pause(playPort, 1);
                if (!pauseResult) {
                    Logger.error(TAG, "pause getLastError = " + player.getLastError(playPort));
                } else {
                    paused = true;
                    pauseButton.setImageResource(R.drawable.selector_public_btn_play);
                    centerPlayLabel.setVisibility(View.VISIBLE);
                    if (activity instanceof HikPlayActivity) {
                        ((HikPlayActivity) activity).stopTrackTimer();
                    }
                    controllerBar.setVisibility(View.VISIBLE);
                    uiHandler.removeCallbacks(hideControllerTask);
                }
            }
        }
    }

    /**
     * 因Buffer不足而暂停播放
     */
    public void pauseForBuffering() {
        // Buffering counterpart of pausePlayback: the pause button is disabled and the spinner
        // shown instead of the center label, so the user cannot resume until resumePlayback
        // enables the button again.
        if (player != null) {
            if (!paused) {
                boolean pauseResult = player.pause(playPort, 1);
                if (!pauseResult) {
                    Logger.error(TAG, "pause getLastError = " + player.getLastError(playPort));
                } else {
                    paused = true;
                    pauseButton.setEnabled(false);
                    bufferingBar.setVisibility(View.VISIBLE);
                    if (activity instanceof HikPlayActivity) {
                        ((HikPlayActivity) activity).stopTrackTimer();
                    }
                    controllerBar.setVisibility(View.VISIBLE);
                    uiHandler.removeCallbacks(hideControllerTask);
                }
            }
        }
    }

    /**
     * 恢复播放
     */
    public void resumePlayback() {
        // Ends either kind of pause with pause(port, 0); on success it restores the buttons, hides
        // spinner and labels, enables capture controls, restarts the track timer and schedules
        // auto-hide. It does nothing when not paused or with no player.
        if (player != null) {
            if (paused) {
                boolean pauseResult = player.pause(playPort, 0);
                if (!pauseResult) {
                    Logger.error(TAG, "pause getLastError = " + player.getLastError(playPort));
                } else {
                    paused = false;
                    pauseButton.setEnabled(true);
                    pauseButton.setImageResource(R.drawable.selector_public_btn_pause);
                    centerPlayButton.setVisibility(View.GONE);
                    centerPlayLabel.setVisibility(View.GONE);
                    bufferingBar.setVisibility(View.GONE);
                    enableCaptureControls();
                    if (activity instanceof HikPlayActivity) {
                        ((HikPlayActivity) activity).startTrackTimer();
                    }
                    uiHandler.removeCallbacks(hideControllerTask);
                    uiHandler.postDelayed(hideControllerTask, hideDelayMs);
                }
            }
        }
    }

    /**
     * Asks HikPlayActivity for full screen and shows the full-screen button set; auto-hide is
     * scheduled only when not paused.
     */
    private void enterFullscreen() {
        ((HikPlayActivity) activity).enterFullScreen();
        shotButton.setVisibility(View.GONE);
        editButton.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        captureButton.setVisibility(View.VISIBLE);
        controllerBar.setVisibility(View.VISIBLE);
        zoomButton.setImageResource(R.drawable.public_btn_fullscreen_2);

        if (!paused) {
            uiHandler.removeCallbacks(hideControllerTask);
            uiHandler.postDelayed(hideControllerTask, hideDelayMs);
        }
    }

    /**
     * 退出全屏
     */
    public void exitFullscreen() {
        // In HikPlaybackActivity, leaving full screen hands position and paused flag back to the
        // activity: playedTime is copied before stopPlayback zeroes it, and 0 is passed when no
        // player exists; zoom is disabled first. In HikPlayActivity it restores the portrait
        // button set and the 5-second auto-hide unless paused.
        if (activity instanceof HikPlaybackActivity) {
            zoomButton.setEnabled(false);
            if (player != null) {
                int playedTime_ = playedTime;
                stopPlayback();
                ((HikPlaybackActivity) activity).exitFullscreen(playedTime_, paused);
            } else {
                ((HikPlaybackActivity) activity).exitFullscreen(0, paused);
            }
        } else {
            ((HikPlayActivity) activity).exitFullScreen();
            shotButton.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
            captureButton.setVisibility(View.GONE);
            zoomButton.setImageResource(R.drawable.public_btn_fullscreen_1);
            controllerBar.setVisibility(View.VISIBLE);

            if (!paused) {
                uiHandler.removeCallbacks(hideControllerTask);
                uiHandler.postDelayed(hideControllerTask, hideDelayMs);
            }
        }
    }

    /**
     * Landscape fills the width at full screen height; portrait returns to the 16:9 box used in
     * initViews.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (ScreenUtils.isLandscape(activity)) {
            int screenHeight = ScreenUtils.getScreenHeight(activity);
            coverImage.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, screenHeight));
            textureView.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, screenHeight));
        } else {
            int screenWidth = ScreenUtils.getScreenWidth(activity);
            coverImage.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth,
                    screenWidth * 9 / 16));
            textureView.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth,
                    screenWidth * 9 / 16));
        }
    }

    /**
     * Appends one chunk to the spool file for FeedThread to read. A write error is printed and
     * that chunk is lost.
     */
    public void writeChunk(byte[] chunkData) {
        try {
            fileOutput.write(chunkData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads what the spool holds, up to 512 * 1024 = 524,288 bytes: 200,000 available gives
     * 200,000 bytes, 1,000,000 gives 524,288. Nothing available gives an empty array, and an
     * exception before allocation gives null; FeedThread waits 100 ms on either.
     */
    public byte[] readChunk() {
        byte[] buffer = null;
        int chunkSize = 512 * 1024;
        try {
            int availableSize = fileInput.available();
            if (availableSize <= chunkSize) {
                chunkSize = availableSize;
            }
            buffer = new byte[chunkSize];
            fileInput.read(buffer);
        } catch (Exception e) {
            Logger.debug(TAG, "exception:" + e.toString());
            e.printStackTrace();
        }
        return buffer;
    }

    /**
     * A drag shows the target time live, pauses the player when it starts and moves the player
     * when it ends. Start and end handling are both skipped while playing is false, that is during
     * a buffering pause.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Logger.debug(TAG, "onProgressChanged :" + progress);
            if (fromUser) {
                HikPlayerFragment.this.seekBar.setProgress(progress);
                HikPlayerFragment.this.currentTimeText.setText(StringUtils.formatHhMmSs(Long.valueOf(progress)));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            Logger.debug(TAG, "onStartTrackingTouch");
            if (playing) {
                if (player != null && !paused) {
                    pausePlayback();
                }
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Logger.debug(TAG, "onStopTrackingTouch");
            if (playing) {
                // Clearing seeking stops the following seekStream from pausing playback again
                // after the reopen.
                seeking = false;
                if (player != null) {
                    // A local file seeks at once. A stream saves the target in playedTime and
                    // brings the HTTP network up, and onHttpNetworkReady seeks the stream.
                    if (!url.toLowerCase(Locale.US).startsWith("http://")) {
                        int rate = seekBar.getProgress();
                        seekToSecond(rate);
                    } else {
                        if (player != null) {
                            if (npClient != null) {
                                playedTime = seekBar.getProgress();
                                NetworkUtils.bringUpHttpNetwork(activity, HikPlayerFragment.this);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Hides the controller bar as INVISIBLE, keeping its layout space; it runs through uiHandler
     * after hideDelayMs.
     */
    Runnable hideControllerTask = new Runnable() {
        @Override
        public void run() {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        controllerBar.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }
    };

    /**
     * Shows or hides the controller bar on a single tap, but only while not paused and before
     * input has ended; showing it restarts the hide timer.
     */
    private void toggleControllerBar() {
        if (!paused) {
            if (!inputEnded) {
                if (controllerBar.getVisibility() != View.VISIBLE) {
                    controllerBar.setVisibility(View.VISIBLE);
                    uiHandler.removeCallbacks(hideControllerTask);
                    uiHandler.postDelayed(hideControllerTask, hideDelayMs);
                } else {
                    controllerBar.setVisibility(View.INVISIBLE);
                    uiHandler.removeCallbacks(hideControllerTask);
                }
            }
        }
    }

    /**
     * 单击切换控制栏，双击切换播放/暂停
     */
    private View.OnClickListener surfaceClickListener = new View.OnClickListener() {
        // The first tap starts a thread that sleeps tapTimeoutMs and, if tapPending is still
        // false, resets it and posts toggleControllerBar to the UI thread. A second tap inside
        // that window resets tapPending itself and goes straight to onCenterTap, so the sleeping
        // thread then does nothing.
        @Override
        public void onClick(View v) {
            if (tapPending) {
                tapPending = false;
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            sleep(tapTimeoutMs);
                            if (!tapPending) {
                                tapPending = true;
                                if (activity != null) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            toggleControllerBar();
                                        }
                                    });
                                }
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            } else {
                tapPending = true;
                onCenterTap();
            }
        }
    };

    /**
     * Double-tap action, the same as pressing the play or pause button.
     */
    private void onCenterTap() {
        togglePlayPause();
    }

    /**
     * Saves the current frame as SC_ plus a yyyyMMdd_HHmmssSSS timestamp and .jpg under ROOT_DIR
     * on a background thread, and needs API 21 or newer. getBMP is called twice: first with no
     * buffer to learn the size in rSize, then with a buffer of that size. On success the file is
     * sent to the media scanner, saved to the database with type 4 and offered in a share dialog;
     * a failure hides the loading message and shows a toast.
     */
    private void captureScreenshot() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            showErrorToast(activity, getString(R.string.capture_failed_with_android_level));
        } else {
            showMessageWithOption(getString(R.string.video_screenshoting), 15000, false,
                    getString(R.string.video_screenshot_failed));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Copied, as onPause may clear the fields while this thread runs.
                    final Player shotPlayer = player;
                    final int shotPort = playPort;
                    if (shotPlayer != null) {
                        int currentPlayedTime = shotPlayer.getPlayedTime(shotPort);
                        Logger.debug(TAG, "captureVideoImage at time " + currentPlayedTime);
                        SimpleDateFormat dateFormat = new SimpleDateFormat(
                                "yyyyMMdd_HHmmssSSS", Locale.getDefault());
                        final String fileName = "SC_" + dateFormat.format(new Date(
                                System.currentTimeMillis())) + ".jpg";
                        Player.MPInteger rSize = new Player.MPInteger();
                        boolean result = shotPlayer.getBMP(shotPort, null,
                                0, rSize);
                        Logger.debug(TAG, result + " " + shotPlayer.getLastError(shotPort));
                        int screenshotSize = rSize.value;
                        byte[] imageBytes = new byte[screenshotSize];
                        result = shotPlayer.getBMP(shotPort, imageBytes, screenshotSize,
                                rSize);
                        Logger.debug(TAG, result + " " + shotPlayer.getLastError(shotPort));
                        if (!result) {
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoading();
                                        showErrorToast(activity, activity.getString(R.string.video_screenshot_failed));
                                    }
                                });
                            }
                            return;
                        }
                        FileUtil.writeFileToDir(imageBytes, AppConfig.ROOT_DIR, fileName);
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    String dstPath = AppConfig.ROOT_DIR + File.separator + fileName;
                                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    intent.setData(Uri.fromFile(new File(dstPath)));
                                    activity.sendBroadcast(intent);
                                    DbManager db = DbHelper.getDbManager();
                                    MediaFileDBModel mediaFileDBModel = new MediaFileDBModel();
                                    mediaFileDBModel.setFilePath(dstPath);
                                    mediaFileDBModel.setThumbPath(dstPath);
                                    mediaFileDBModel.setGpsPath("");
                                    mediaFileDBModel.setStartTime(FileUtil.getStartTimeText(dstPath));
                                    mediaFileDBModel.setType(4);
                                    try {
                                        db.save(mediaFileDBModel);
                                    } catch (DbException e) {
                                        Logger.error(TAG, "DbException :" + e.getMessage());
                                    }
                                    showShareDialog(activity, dstPath, getString(R.string.video_screenshot_success));
                                }
                            });
                        }

                    }
                }
            }).start();
        }
    }

    /**
     * Routes button clicks: center and pause buttons toggle play, back leaves full screen, both
     * capture buttons take a screenshot, zoom switches full screen according to the current
     * orientation, and edit starts HikPlayActivity's clip mode.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_center_play:
                togglePlayPause();
                break;
            case R.id.ib_play_back:
                exitFullscreen();
                break;
            case R.id.ib_play_capture:
            case R.id.ib_shot:
                captureScreenshot();
                break;
            case R.id.ib_pause:
                togglePlayPause();
                break;
            case R.id.ib_zoom:
                if (ScreenUtils.isLandscape(activity)) {
                    exitFullscreen();
                } else {
                    enterFullscreen();
                }
                break;
            case R.id.ib_edit:
                ((HikPlayActivity) activity).startClip();
                break;
            default:
                break;
        }
    }

    /**
     * Runs the work posted by the decoder callbacks: end of file stops playback, a displayed frame
     * updates progress.
     */
    @Override
    public void onMessage(@NonNull Message msg) {
        switch (msg.what) {
            case MSG_PLAY_END:
                stopPlayback();
                break;
            case MSG_DISPLAY:
                updateProgress();
                break;
            default:
                break;
        }
    }

    /**
     * Called when the requested HTTP network is up. Before the first frame it starts the stream;
     * afterwards it is a seek request, e.g. a drag released at 45 leaves playedTime 45 and the
     * stream is reopened there.
     */
    @Override
    public void onHttpNetworkReady() {
        if (needsSetup) {
            startStreamPlayback();
        } else {
            seekStream(playedTime);
        }
    }

    @Override
    public void onInternetNetworkReady() {

    }

    /**
     * Data from the NPC session. Type 4 starts header collection with a fresh 2 MB buffer, types 0
     * to 2 are only logged, and type 3 carries the media bytes.
     */
    @Override
    public void onNPCData(int handle, int dataType, byte[] data, int dataLength, byte[] userData) {
        switch (dataType) {
            case 0:
                Logger.info(TAG, "NPC_DATA_SDP");
                break;
            case 1:
                Logger.info(TAG, "NPC_DATA_VIDEO");
                break;
            case 2:
                Logger.info(TAG, "NPC_DATA_AUDIO");
                break;
            case 3:
                if (player != null) {
                    Logger.info(TAG, "NPC_DATA_MULTI nDataLen=" + dataLength);
                    // Lengths that are negative or larger than the array are dropped before any
                    // copy.
                    if (data == null || dataLength < 0 || dataLength > data.length) {
                        Logger.error(TAG, "onNPCData invalid nDataLen=" + dataLength);
                        break;
                    }
                    // While collecting, a chunk that does not fit flushes the head to the player
                    // and goes to the spool instead: with 2,000,000 bytes held, 200,000 more
                    // exceeds the 97,152 left. A chunk that fits is appended, and the head is
                    // flushed once it passes 1.5 MB (1,572,864 bytes). Outside collection, or
                    // before a head message has allocated the buffer, chunks go straight to the
                    // spool.
                    if (collectingHead && headBuffer != null
                            && dataLength > headBuffer.length - headBufferLength) {
                        boolean result = player.inputData(playPort, headBuffer, headBufferLength);
                        if (!result) {
                            Logger.info(TAG, "inputData getLastError " + player.getLastError(playPort));
                        }
                        Logger.info(TAG, "inputData getSourceBufferRemain = " + player.getSourceBufferRemain(playPort));
                        collectingHead = false;
                        headBuffer = null;
                        writeChunk(data);
                    } else if (collectingHead && headBuffer != null) {
                        System.arraycopy(data, 0, headBuffer, headBufferLength, dataLength);
                        headBufferLength += dataLength;
                        Logger.debug(TAG, "byte length = " + headBufferLength);
                        if (headBufferLength > 1.5 * 1024 * 1024) {
                            boolean result = player.inputData(playPort, headBuffer, headBufferLength);
                            if (!result) {
                                Logger.info(TAG, "inputData getLastError " + player.getLastError(playPort));
                            }
                            Logger.info(TAG, "inputData getSourceBufferRemain = " + player.getSourceBufferRemain(playPort));
                            collectingHead = false;
                            headBuffer = null;
                        }
                    } else {
                        writeChunk(data);
                    }
                }
                break;
            case 4:
                Logger.info(TAG, "NPC_DATA_HEAD");
                headBuffer = new byte[512 * 1024 * 4];
                headBufferLength = 0;
                collectingHead = true;
                break;
            default:
                Logger.error(TAG, "onNPCData nDataType=" + dataType);
                break;
        }
    }

    /**
     * Type 1 marks the NPC stream closed. If the head was still being collected it is flushed now;
     * an empty head instead shows an error toast and stops playback on the UI thread.
     */
    @Override
    public void onNPCMsg(int handle, int msgType, byte[] data, int dataLength, byte[] userData) {
        switch (msgType) {
            case 1:
                Logger.debug(TAG, "NPC_STREAM_CLOSE");
                streamEnded = true;
                if (collectingHead) {
                    if (player != null) {
                        if (headBufferLength == 0) {
                            Logger.error(TAG, "headBuffer length = 0");
                            collectingHead = false;
                            headBuffer = null;
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showErrorToast(activity, getString(R.string.video_play_failure_not_exits));
                                        stopPlayback();
                                    }
                                });
                            }

                        } else {
                            boolean result = player.inputData(playPort, headBuffer, headBufferLength);
                            if (!result) {
                                Logger.error(TAG, "inputData getLastError " + player.getLastError(playPort));
                            }
                            Logger.info(TAG, "inputData getSourceBufferRemain = " + player.getSourceBufferRemain(playPort));
                            collectingHead = false;
                            headBuffer = null;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 从临时文件读取流数据并送入播放器
     */
    private class FeedThread extends Thread {

        /**
         * Cleared only by stopFeeding; run checks it at the top of each pass and exits when it is
         * false.
         */
        private boolean running = true;

        /**
         * Set by pauseFeeding during a seek: run waits at the top of its next pass, and the
         * inputData retry loop gives up on its current chunk.
         */
        private boolean feedPaused = false;

        /**
         * notify wakes waitForResume so the thread sees running is false and leaves its loop.
         */
        synchronized void stopFeeding() {
            running = false;
            notify();
        }

        /**
         * No notify is needed here, since setting the flag only makes the next pass wait.
         */
        synchronized void pauseFeeding() {
            feedPaused = true;
        }

        /**
         * Blocks while running and the player is missing or feeding is paused, until
         * resumeFeeding or stopFeeding calls notify. The outer loop then rechecks running, player
         * and feedPaused.
         */
        private void waitForResume() {
            try {
                synchronized (this) {
                    while (running && (player == null || feedPaused)) {
                        this.wait();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Clears the pause and wakes waitForResume so feeding goes on from the recreated spool.
         */
        synchronized void resumeFeeding() {
            feedPaused = false;
            notify();
        }

        /**
         * Each pass takes player into a local, reads one spool chunk, applies the buffering rules
         * when bufferSizeMb is not 0, then retries inputData every 100 ms until the player accepts
         * the chunk. The retry ends early if feeding is paused or player becomes null, and that
         * chunk is then dropped.
         */
        @Override
        public void run() {
            while (running) {
                final Player feedPlayer = player;
                if (feedPlayer == null || feedPaused) {
                    waitForResume();
                    continue;
                }
                byte[] readBytes = readChunk();
                if (readBytes == null || readBytes.length <= 0) {
                    Logger.info(TAG, "readBytes == null || readBytes length = 0");
                    try {
                        Thread.sleep(100);
                        continue;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        continue;
                    }
                }
                Logger.info(TAG, "input data bytes length = " + readBytes.length);
                Logger.info(TAG, "input data source buffer=" +
                        feedPlayer.getSourceBufferRemain(playPort));
                // With data still arriving, playback pauses for buffering when
                // getSourceBufferRemain reports under 512 KB. Because && binds tighter than ||, it
                // resumes when the stream has ended, or when paused for buffering and the value
                // exceeds bufferSizeMb megabytes, e.g. 5 gives 5,242,880 bytes. The pause and
                // resume calls are posted to the UI thread.
                if (bufferSizeMb != 0) {
                    if (!streamEnded && playing) {
                        if (feedPlayer.getSourceBufferRemain(playPort) < 512 * 1024) {
                            Logger.debug(TAG, "less than 0.5M，start buffering");
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        pauseForBuffering();
                                    }
                                });
                            }
                            playing = false;
                        }
                    }
                    if (streamEnded || !playing
                            && feedPlayer.getSourceBufferRemain(playPort) > bufferSizeMb * 1024 * 1024) {
                        Logger.debug(TAG, "stop buffering " + bufferSizeMb + "M，start playing");
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    resumePlayback();
                                }
                            });
                        }
                        playing = true;
                    }
                }
                while (!feedPaused && player != null) {
                    boolean result = feedPlayer.inputData(playPort, readBytes, readBytes.length);
                    if (!result) {
                        Logger.info(TAG, "inputData fail nDataLen = " + readBytes.length);
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        break;
                    }
                }
            }
        }
    }
}

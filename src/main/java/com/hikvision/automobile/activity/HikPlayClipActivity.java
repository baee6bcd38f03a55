/*
 * Plays one recorded video and lets the user cut a window of 15, 30 or 60 seconds from it, then
 * save the cut to the album or share and upload it. Playback goes through Player on a TextureView,
 * and each decoded frame posts MSG_DISPLAY to PlayHandler; updatePlayback then hides the cover,
 * moves the thumb cursor and loops back once playback passes endSecond. A ThumbnailThread pulls
 * frames with MediaMetadataRetriever into cache files and appends them to a horizontal
 * RecyclerView. Scrolling that list sets startSecond and endSecond. cutVideo either copies the
 * file or runs the media editor on a worker thread, then records the result or opens the share
 * dialog. onPause tears down the player, the thread and the retriever, and playback restarts when
 * the surface becomes available or the user taps play.
 */
package com.hikvision.automobile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.hikvision.automobile.adapter.ThumbGalleryAdapter;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.callback.ActionListener;
import com.hikvision.automobile.config.AppConfig;
import com.hikvision.automobile.fragment.HikDialogFragment;
import com.hikvision.automobile.fragment.ThirdPartyShareVideoFragment;
import com.hikvision.automobile.fragment.VideoClipDurationPickerFragment;
import com.hikvision.automobile.fragment.VideoUploadingDialogFragment;
import com.hikvision.automobile.model.MediaFileDBModel;
import com.hikvision.automobile.utils.DbHelper;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.FirmwareUtil;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.NetworkUtils;
import com.hikvision.automobile.utils.PreferenceUtils;
import com.hikvision.automobile.utils.ScreenUtils;
import com.hikvision.automobile.utils.StringUtils;
import com.hikvision.automobileblack.R;
import com.hikvision.mediaedit.HikMediaEditor;
import com.video.upload.UploadListener;
import com.video.upload.VideoUploader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.PlayerCallBack;
import org.hik.np.NPClient;
import org.hik.np.NPClientCB;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;

import uk.co.senab.photoview.utils.MyToast;

/**
 * 视频裁剪页面
 */
public class HikPlayClipActivity extends BaseActivity implements View.OnClickListener, ActionListener,
        NPClientCB.NPCDataCB, NPClientCB.NPCMsgCB, MyToast.Builder.OnToastClickListener {
    /**
     * 点击事件延迟，双击判断
     */
    private static final int CLICK_DELAY_MS = 300;
    /**
     * 播放器状态
     */
    private static final int STATE_IDLE = 0;
    /**
     * 连接状态
     */
    private static final int STATE_PLAYING = 1;
    /**
     * 暂停状态
     */
    private static final int STATE_PAUSED = 2;
    /**
     * 停止连接
     */
    private static final int STATE_FINISHED = 3;
    /**
     * Handler code that restarts playback from startSecond; its value 0 equals STATE_IDLE, which
     * is what playEndCallback sends after initPlayer.
     */
    private static final int MSG_RESET = 0;
    /**
     * Posted once per decoded frame by displayCallback and handled on the main thread by
     * updatePlayback.
     */
    public static final int MSG_DISPLAY = 100;

    public static final String TAG = HikPlayClipActivity.class.getSimpleName();

    /**
     * Value of PARAM_CLIP_TYPE that writes the cut to AppConfig.ROOT_DIR and records it in the
     * media database; readIntentExtras falls back to it when the extra is absent.
     */
    public static final int CLIP_TYPE_SAVE = 0;
    /**
     * Value of PARAM_CLIP_TYPE that sends the cut to the share dialog instead of the album.
     */
    public static final int CLIP_TYPE_SHARE = 1;
    private static final int CLIP_TYPE_DEFAULT = 1;
    private static final int ICON_SIZE_SMALL = 3;
    private static final int ICON_SIZE_LARGE = 4;
    /**
     * Intent extra keys read once in readIntentExtras; the path and start-time text also form the
     * screen title.
     */
    public static final String PARAM_CLIP_PATH = "param_clip_path";
    public static final String PARAM_CLIP_TYPE = "param_clip_type";
    public static final String PARAM_CLIP_START_TIME = "param_clip_start_time";
    public static final int DEFAULT_SPEED = 1;

    /**
     * Chooses between the save and share outcomes in cutVideo and the label of the clip button.
     */
    private int clipType;
    /**
     * 当前播放
     */
    private int playState;
    private String filePath = "";
    private String startTimeText = "";

    /**
     * Set by initPlayer and cleared to null by releasePlayer; most playback methods return early
     * on null.
     */
    private Player player;
    /**
     * Port handed out by Player.getPort; -1 while no player is held, and initPlayer stops setup
     * for values outside 0..15.
     */
    private int playPort = -1;

    private TextureView playerView;
    private ImageView coverImage;

    private NPClient npClient = null;

    private int lastError = -1;

    private byte[] frameBuffer = null;

    /**
     * Length in seconds reported by getFileTime; it bounds scrolling, the thumbnail count, the
     * duration picker and the copy-versus-edit choice in cutVideo.
     */
    private long videoDuration = 0;

    /**
     * Position saved in onPause and when the surface is destroyed; updatePlayback seeks back to it
     * once the cover is hidden.
     */
    private int playedTime = 0;
    /**
     * Guards pause and resume so each calls player.pause only when the state actually changes.
     */
    private boolean paused;

    private String tmpTextPath = AppConfig.CACHE_DIR + "tmp.txt";
    private File tmpFile;
    private String tmpName = "";

    private int retryCount = 0;

    /**
     * 点击按钮
     */
    private ImageButton centerPlayButton;
    private TextView centerPlayText;
    /**
     * 进度条
     */
    private ProgressBar bufferingBar;
    private FileInputStream inputStream;
    private FileOutputStream outputStream;
    /**
     * 是否点击事件被监听
     */
    private boolean clickPending = true;
    /**
     * 是否正在剪切
     */
    private boolean cutting = false;

    /**
     * Created each time the duration label is tapped; the 15 s, 30 s and 1 min options dismiss it
     * through onClick.
     */
    private VideoClipDurationPickerFragment durationPicker;
    /**
     * Share dialog opened after a successful cut in share mode; closed when an upload starts.
     */
    private ThirdPartyShareVideoFragment shareFragment;

    private boolean firstPlay = true;
    private boolean streamClosed = false;

    /**
     * Progress dialog for the upload; callbacks check isAdded before touching it.
     */
    private VideoUploadingDialogFragment uploadingDialog;

    /**
     * Backing list of ThumbGalleryAdapter, cleared in startThumbnailThread and appended on the
     * main thread by runnables that ThumbnailThread posts.
     */
    private List<String> thumbPaths = new ArrayList<>();

    /**
     * 视频长度
     */
    private int clipDuration = 15;
    /**
     * Divides clipDuration to give clipSpan, so one clip window always covers this many
     * thumbnails, e.g. 15 / 5 = 3 seconds per thumbnail.
     */
    private int thumbsPerSecond = 5;
    /**
     * Shows the chosen clip length; initPlayer hides it or disables it for short videos.
     */
    private TextView durationText;
    /**
     * Show startSecond and endSecond of the selected window in hh:mm:ss form.
     */
    private TextView currentTimeText;
    private TextView totalTimeText;

    /**
     * Horizontal thumbnail strip; its scroll position decides the window start through
     * computeStartSecond.
     */
    private RelativeLayout thumbsContainer;
    private RecyclerView thumbsRecycler;
    private ThumbGalleryAdapter thumbsAdapter;
    /**
     * Moves across the strip with a one-second TranslateAnimation per played second, started from
     * updatePlayback.
     */
    private ImageView thumbCursor;
    /**
     * 是否正在清除缩略图
     */
    private boolean thumbsClearing;
    /**
     * Created in the upload start method and cancelled from the uploading dialog's cancel button.
     */
    private VideoUploader youkuUploader;
    /**
     * Read by ThumbnailThread and replaced or released by the main thread, always under the
     * activity's monitor.
     */
    private MediaMetadataRetriever metadataRetriever;
    /**
     * Used by onKeyDown to change the music stream volume.
     */
    private AudioManager audioManager;
    /**
     * Seconds of video per thumbnail; the initializer runs after clipDuration and thumbsPerSecond,
     * giving 15 / 5 = 3, and setClipDuration recomputes it (30 gives 6, 60 gives 12).
     */
    private int clipSpan = clipDuration / thumbsPerSecond;
    /**
     * Start of the selected window in whole seconds; updated when a scroll settles and reset to 0
     * by setClipDuration.
     */
    private int startSecond = 0;
    /**
     * End of the window, startSecond + clipDuration capped at videoDuration; updatePlayback loops
     * back once playback passes it.
     */
    private int endSecond = clipDuration;
    /**
     * Last played second for which the cursor was animated, so each second starts only one
     * animation.
     */
    private int lastThumbTime = 0;
    /**
     * Destination of the last cut; cutVideo replaces it, and the database record and upload read
     * it.
     */
    private String outputPath = AppConfig.CACHE_DIR + "clip_des.mp4";
    /**
     * Scratch file handed to the media editor together with the output path.
     */
    private String tmpClipPath = AppConfig.CACHE_DIR + "clip_tmp.mp4";
    /**
     * True from startPlayback until ten display callbacks have arrived; while true the cover and
     * buffering bar stay visible.
     */
    private boolean showCover = true;
    /**
     * Counts display callbacks while the cover is shown; reset at 10 and in startPlayback.
     */
    private int frameCounter = 0;

    /**
     * Extras must be read before the views are built, because the title, the clip button label and
     * the thumbnail paths use them; the screen receiver registered here is unregistered in
     * onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hik_play_clip);
        readIntentExtras();
        initViews();
        initPlayerViews();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenReceiver, filter);

    }

    /**
     * Reads the source path, title text and clip type, and takes fileSize from File.length, which
     * gives 0 for a missing file and feeds the per-second size shown in the picker.
     */
    private void readIntentExtras() {
        filePath = getIntent().getStringExtra(PARAM_CLIP_PATH);
        startTimeText = getIntent().getStringExtra(PARAM_CLIP_START_TIME);
        clipType = getIntent().getIntExtra(PARAM_CLIP_TYPE, CLIP_TYPE_SAVE);
        Logger.info(TAG, "filePath = " + filePath);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        fileSize = new File(filePath).length();
    }

    /**
     * Wires the title, time labels, thumbnail strip, cursor and bottom buttons; both time labels
     * start at the default 0 and 15 second window.
     */
    private void initViews() {
        setTitleWithSubtitle(filePath, startTimeText);
        ImageButton backButton = (ImageButton) findViewById(R.id.ib_back);
        backButton.setImageResource(R.drawable.selector_publicnav_btn_cancel);

        durationText = (TextView) findViewById(R.id.tv_clip_duration);
        durationText.setOnClickListener(this);
        // Starts at 15 to match the initial clipDuration.
        durationText.setText(getString(R.string.time_second, 15));

        currentTimeText = (TextView) findViewById(R.id.tv_current_time);
        currentTimeText.setText(StringUtils.formatHhMmSs((long) startSecond));

        totalTimeText = (TextView) findViewById(R.id.tv_total_time);
        totalTimeText.setText(StringUtils.formatHhMmSs((long) endSecond));

        thumbsContainer = (RelativeLayout) findViewById(R.id.rl_video_thumbs);
        thumbsRecycler = (RecyclerView) findViewById(R.id.rv_video_thumbs);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        thumbsRecycler.setLayoutManager(manager);

        thumbsAdapter = new ThumbGalleryAdapter(this, thumbPaths);
        thumbsRecycler.setAdapter(thumbsAdapter);

        thumbsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Scrolling only moves the window when the video is longer than one clip;
                // otherwise the whole video is already selected.
                if (videoDuration > clipDuration) {
                    switch (newState) {
                        // Drop停止
                        case RecyclerView.SCROLL_STATE_IDLE:
                            // When a scroll settles the window is recomputed, e.g. videoDuration
                            // 40, start 30 and clip 15 give end min(40, 45) = 40, and playback
                            // jumps to the new start.
                            startSecond = computeStartSecond();
                            endSecond = Math.min((int) videoDuration, startSecond + clipDuration);
                            currentTimeText.setText(StringUtils.formatHhMmSs((long) startSecond));
                            totalTimeText.setText(StringUtils.formatHhMmSs((long) endSecond));
                            seekTo(startSecond);
                            break;
                        // Drag滚动
                        case RecyclerView.SCROLL_STATE_DRAGGING:
                            // Dragging pauses playback and stops the cursor so it does not run on
                            // while the window moves.
                            pausePlayback();
                            thumbCursor.clearAnimation();
                            break;
                        // fling
                        case RecyclerView.SCROLL_STATE_SETTLING:

                            break;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        thumbsRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes touches while the list is being rebuilt, so the user
                // cannot scroll a strip whose items are still arriving.
                if (thumbsClearing) {
                    Logger.debug(TAG, "mVideoThumbs is clearing");
                    return true;
                }
                return false;
            }
        });
        thumbCursor = (ImageView) findViewById(R.id.iv_thumb_cursor);

        findViewById(R.id.btn_share_cancel).setOnClickListener(this);
        Button clipButton = (Button) findViewById(R.id.btn_share_clip);
        // The same button saves or shares depending on clipType; both paths go through cutVideo.
        if (clipType == CLIP_TYPE_SAVE) {
            clipButton.setText(getString(R.string.save));
        } else {
            clipButton.setText(getString(R.string.share));
        }
        clipButton.setOnClickListener(this);
    }

    private void initPlayerViews() {
        // Cover and player views get a 16:9 box across the screen width, e.g. 1080 px wide gives
        // 1080 * 9 / 16 = 607 px high after integer division.
        int windowWidth = ScreenUtils.getScreenWidth(this);
        centerPlayButton = ((ImageButton) findViewById(R.id.ib_center_play));
        centerPlayButton.setOnClickListener(this);
        centerPlayText = ((TextView) findViewById(R.id.tv_center_play));
        bufferingBar = ((ProgressBar) findViewById(R.id.pb_buffering));


        coverImage = ((ImageView) findViewById(R.id.iv_cover));
        RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(windowWidth,
                windowWidth * 9 / 16);
        coverImage.setLayoutParams(coverParams);


        playerView = (TextureView) findViewById(R.id.tv_player);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(windowWidth,
                windowWidth * 9 / 16);
        playerView.setLayoutParams(params);
        // Playback starts from this listener because initPlayer passes the view's SurfaceTexture
        // to playEx.
        playerView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(final SurfaceTexture surface, int width, int height) {
                Logger.info(TAG, "onSurfaceTextureAvailable");
                // Once cutVideo has set cutting, a new surface does not restart playback behind
                // the cut.
                if (!cutting) {
                    startPlayback();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                Logger.info(TAG, "onSurfaceTextureSizeChanged");
                // setDefaultBufferSize exists from API 15, so older devices skip it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    surface.setDefaultBufferSize(width, height);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                Logger.debug(TAG, "onSurfaceTextureDestroyed");
                // Saves the position before the surface goes away so updatePlayback can seek back
                // to it on the next start.
                if (player != null) {
                    playedTime = player.getPlayedTime(playPort);
                    Logger.info(TAG, "getPlayedTime = " + playedTime);
                }

                // Returning false leaves release of the SurfaceTexture to the caller rather than
                // the TextureView.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
        playerView.setEnabled(true);
        // Taps on the video go through the delayed single/double tap detector instead of toggling
        // at once.
        playerView.setOnClickListener(toggleClickListener);

    }

    /**
     * Pausing first matters: seekTo ends with resumePlayback, which does nothing unless paused is
     * true, so this pair restarts playback at startSecond.
     */
    private void restartPlayback() {
        pausePlayback();
        seekTo(startSecond);
    }

    /**
     * Runs on the main thread once per decoded frame, hiding the cover after ten frames, moving
     * the cursor each second and looping at the window end.
     */
    private void updatePlayback() {
        if (player != null) {
            if (showCover) {
                frameCounter++;
                if (frameCounter == 10) {
                    bufferingBar.setVisibility(View.GONE);
                    coverImage.setVisibility(View.GONE);
                    showCover = false;
                    frameCounter = 0;
                    if (playedTime != 0) {
                        pausePlayback();
                        if (player != null && !filePath.toLowerCase(Locale.US).startsWith("http://")) {
                            Logger.info(TAG, "setPlayedTimeEx: " + playedTime);
                            // Player times are in milliseconds, e.g. playedTime 12 gives 12000.
                            boolean result = player.setPlayedTimeEx(playPort, playedTime * 1000);
                            Logger.info(TAG, "setPlayedTimeEx:" + result);
                            if (!result) {
                                int errorCode = player.getLastError(playPort);
                                Logger.error(TAG, "setPlayedTimeEx " + errorCode);
                            }
                            resumePlayback();
                        }
                    }
                }
            }

            // Whole seconds played; the cursor moves only for a new second whose offset from
            // startSecond lies between 1 and the smaller of clipDuration and videoDuration.
            int nowTime = player.getPlayedTime(playPort);
            if (nowTime != lastThumbTime && nowTime - startSecond <= Math.min(clipDuration, videoDuration) &&
                    nowTime - startSecond - 1 >= 0) {
                // Pixels per second of video: thumbnail width divided by clipSpan, e.g. 150 px / 3
                // = 50 px, so at startSecond + 2 the cursor slides from 50 to 100 px over one
                // second.
                int width = (getResources().getDimensionPixelSize(R.dimen.thumb_gallery_item_width)) / clipSpan;
                TranslateAnimation animation = new TranslateAnimation(width * (nowTime - startSecond - 1),
                        width * (nowTime - startSecond), 0, 0);
                animation.setDuration(1000);
                animation.setInterpolator(new LinearInterpolator());
                animation.setFillAfter(true);
                thumbCursor.startAnimation(animation);
                lastThumbTime = nowTime;
            }
            // Past endSecond playback pauses and seeks back, which loops the window; an endSecond
            // of 0 turns the loop off.
            if (endSecond != 0 && nowTime > endSecond) {
                pausePlayback();
                seekTo(startSecond);
            }
        }
    }

    /**
     * Resets cover and pause state before initPlayer so the buffering bar and cover stay until ten
     * frames have been drawn.
     */
    public void startPlayback() {
        bufferingBar.setVisibility(View.VISIBLE);
        showCover = true;
        paused = false;
        centerPlayButton.setVisibility(View.GONE);
        centerPlayText.setVisibility(View.GONE);
        frameCounter = 0;
        initPlayer();
    }

    /**
     * Handles this activity's buttons plus ids from the duration picker and the upload dialogs,
     * which route their clicks here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_center_play:
                togglePlayPause();
                break;
            case R.id.tv_clip_duration:
                // Stopping the fling keeps the window from changing while the picker is open.
                thumbsRecycler.stopScroll();
                durationPicker = new VideoClipDurationPickerFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("param_duration", clipDuration);
                bundle.putLong("param_seconds", videoDuration);
                // Passes bytes per second so the picker can estimate clip sizes, e.g. 90,000,000
                // bytes over 60 s gives 1,500,000; a zero duration sends 0 instead of dividing.
                bundle.putLong("size", videoDuration > 0 ? fileSize / videoDuration : 0);
                durationPicker.setArguments(bundle);
                durationPicker.showDialog(getSupportFragmentManager());
                break;
            case R.id.btn_share_cancel:
                finish();
                break;
            case R.id.btn_share_clip:
                // Cuts the window chosen by the last settled scroll.
                cutVideo(startSecond, endSecond);
                break;
            case R.id.tv_download_cancel:
                // Cancels the running upload and closes its progress dialog.
                youkuUploader.cancel();
                if (uploadingDialog != null && uploadingDialog.isAdded()) {
                    uploadingDialog.dismiss();
                }
                break;
            case R.id.btn_youku_share:
                NetworkUtils.bringUpCellularNetwork(this, this);
                break;
            // Each option sets the new length and closes the picker opened above.
            case R.id.rl_15s:
                setClipDuration(15);
                durationPicker.dismiss();
                break;
            case R.id.rl_30s:
                setClipDuration(30);
                durationPicker.dismiss();
                break;
            case R.id.rl_1m:
                setClipDuration(60);
                durationPicker.dismiss();
                break;

        }
    }

    /**
     * 设置剪切视频时长
     *
     * @param duration 视频时长
     */
    private void setClipDuration(int duration) {
        // Resets the window to the start for the new length, e.g. 30 gives clipSpan 6 and a 0 to
        // 30 window, then recreates the player so initPlayer rebuilds the thumbnails at the new
        // spacing.
        clipDuration = duration;
        clipSpan = clipDuration / thumbsPerSecond;
        startSecond = 0;
        endSecond = clipDuration;
        lastThumbTime = 0;
        durationText.setText(getString(R.string.time_second, duration));
        currentTimeText.setText(StringUtils.formatHhMmSs((long) startSecond));
        totalTimeText.setText(StringUtils.formatHhMmSs((long) endSecond));
        // Releasing before starting frees the old port before initPlayer asks for a new one.
        releasePlayer(playState);
        startPlayback();
    }

    /**
     * Starts a new player when none exists, otherwise flips between paused and playing.
     */
    private void togglePlayPause() {
        if (player == null) {
            startPlayback();
        } else if (paused) {
            resumePlayback();
        } else {
            pausePlayback();
        }
    }

    /**
     * Tells a single tap from a double tap: the first tap clears clickPending and starts a 300 ms
     * timer thread, and a second tap inside that time restores the flag and toggles playback.
     */
    private View.OnClickListener toggleClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // First tap of a possible pair; the timer decides later whether it stayed single.
            if (clickPending) {
                clickPending = false;
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            sleep(CLICK_DELAY_MS);
                            // If no second tap restored the flag, the tap was single: the flag is
                            // reset and onSharePlayback runs on the main thread.
                            if (!clickPending) {
                                clickPending = true;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onSharePlayback();
                                    }
                                });
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            } else {
                // Second tap within the delay toggles play and pause; the sleeping timer then
                // finds clickPending true and does nothing.
                clickPending = true;
                onClickPlayToggle();
            }
        }
    };

    /**
     * Pauses through Player.pause with 1 and shows the play hint; on failure the paused flag and
     * views stay unchanged.
     */
    private void pausePlayback() {
        if (player == null || paused) {
            return;
        }
        if (!player.pause(playPort, 1)) {
            int errorCode = player.getLastError(playPort);
            Logger.debug(TAG, "pause failed: error code is " + errorCode);
            return;
        }
        paused = true;
        bufferingBar.setVisibility(View.GONE);
        centerPlayText.setVisibility(View.VISIBLE);
    }

    /**
     * 暂停
     */
    private void pauseForBuffering() {
        // Same pause as pausePlayback, but it shows the buffering bar and leaves the play hint
        // hidden.
        if (player == null || paused) {
            return;
        }
        if (!player.pause(playPort, 1)) {
            int errorCode = player.getLastError(playPort);
            Logger.debug(TAG, "pause failed: error code is " + errorCode);
            return;
        }
        paused = true;
        bufferingBar.setVisibility(View.VISIBLE);
    }

    /**
     * Resumes through Player.pause with 0; it acts only while paused, so callers that want a
     * restart must pause first.
     */
    private void resumePlayback() {
        if (player == null || !paused) {
            return;
        }

        // The cover is hidden before the call, so it stays hidden even when resuming fails.
        coverImage.setVisibility(View.GONE);
        if (!player.pause(playPort, 0)) {
            int errorCode = player.getLastError(playPort);
            Logger.debug(TAG, "resume failed: error code is " + errorCode);
            return;
        }
        paused = false;
        centerPlayButton.setVisibility(View.GONE);
        centerPlayText.setVisibility(View.GONE);
        bufferingBar.setVisibility(View.GONE);
    }


    /**
     * Sets up one player session: callbacks first so end events are caught, then open, decode
     * mode, duration, display callback, sound and play, and finally the thumbnail thread.
     */
    private void initPlayer() {
        playState = STATE_IDLE;
        // Player.getInstance is reused on each start; releasePlayer frees the port and clears the
        // reference when the session ends.
        player = Player.getInstance();

        String playerSdkVersion = player.getSdkVersion();
        Logger.debug(TAG, "player version is " + playerSdkVersion);
        playPort = player.getPort();
        // Ports outside 0..15 end setup here, before any file is opened or callback set.
        if (playPort < 0 || playPort > 15) {
            return;
        }

        boolean result = player.setFileEndCB(playPort, playEndCallback);
        Logger.debug(TAG, "set tmpFile end callback result is " + result);
        if (!result) {
            int errCode = player.getLastError(playPort);
            Logger.error(TAG, "set tmpFile end callback error code is " + errCode);
        }

        result = player.setFileRefCB(playPort, fileRefCallback);
        Logger.debug(TAG, "set tmpFile ref callback result is " + result);
        if (!result) {
            int errCode = player.getLastError(playPort);
            Logger.error(TAG, "set tmpFile ref callback error code is " + errCode);
        }

        // Opening is attempted even if the callbacks could not be set; each failure is only
        // logged.
        result = player.openFile(playPort, filePath);
        Logger.debug(TAG, "open tmpFile result is " + result);
        if (!result) {
            int errCode = player.getLastError(playPort);
            Logger.error(TAG, "open tmpFile error code is " + errCode);
        }

        // Hardware decoding is requested here and turned off again in releasePlayer.
        if (!player.setHardDecode(playPort, 1)) {
            int errCode = player.getLastError(playPort);
            Logger.error(TAG, "setHardDecode error code is " + errCode);
        }

        // The duration decides the picker state: under 15 s the label is hidden, 15 to 29 s shows
        // it disabled, 30 s or more enables it, e.g. 20 s shows but cannot be tapped.
        videoDuration = player.getFileTime(playPort);
        if (videoDuration < 15) {
            durationText.setVisibility(View.GONE);
        } else if (videoDuration < 30) {
            durationText.setVisibility(View.VISIBLE);
            durationText.setEnabled(false);
        } else {
            durationText.setVisibility(View.VISIBLE);
            durationText.setEnabled(true);
        }

        // When the whole video fits in one window, the end label shows the video length instead of
        // the window end.
        if (videoDuration <= clipDuration) {
            totalTimeText.setText(StringUtils.formatHhMmSs(videoDuration));
        }

        // 设置显示回调，回调函数中可以获取解码之后的音视频原始数据。
        result = player.setDisplayCB(playPort, displayCallback);
        Logger.debug(TAG, "set display callback result is " + result);
        if (!result) {
            int errCode = player.getLastError(playPort);
            Logger.error(TAG, "set display callback error code is " + errCode);
        }

        // 打开声音通道
        result = player.playSound(playPort);
        Logger.debug(TAG, "play sound result is " + result);
        if (!result) {
            int errCode = player.getLastError(playPort);
            Logger.error(TAG, "play sound error code is " + errCode);
        }

        // 音频音量最大
        result = player.adjustWaveAudio(playPort, 100);
        Logger.debug(TAG, "set volume result is " + result);
        if (!result) {
            int errCode = player.getLastError(playPort);
            Logger.error(TAG, "set volume error code is " + errCode);
        }

        // Rendering goes to the TextureView's surface, which is available when this runs from
        // onSurfaceTextureAvailable.
        result = player.playEx(playPort, playerView.getSurfaceTexture());
        Logger.debug(TAG, "play result is " + result);
        if (!result) {
            int errCode = player.getLastError(playPort);
            Logger.error(TAG, "play error code is " + errCode);
        }
        // Thumbnails start after getFileTime because ThumbnailThread derives its frame count from
        // videoDuration.
        startThumbnailThread();
    }

    /**
     * Saves the position, then frees the player and stops thumbnail work so nothing keeps decoding
     * while the screen is hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Position is read before releasePlayer sets player to null.
        if (player != null) {
            playedTime = player.getPlayedTime(playPort);
        }
        centerPlayText.setVisibility(View.VISIBLE);
        // releasePlayer acts only for STATE_IDLE, the only value initPlayer assigns.
        releasePlayer(playState);


        // Stopping the thread first and then releasing the retriever under the lock makes the
        // thread find a null retriever and leave its loop.
        if (thumbnailThread != null) {
            thumbnailThread.stopRunning();
        }
        releaseMetadataRetriever();
    }

    /** Under the lock the thumbnail thread takes to read frames from it. */
    private synchronized void releaseMetadataRetriever() {
        if (metadataRetriever != null) {
            try {
                // release() declares IOException on later SDKs
                metadataRetriever.release();
            } catch (IOException e) {
                Logger.error(TAG, e.getMessage());
            }
            // A null retriever is the signal ThumbnailThread checks under the same lock before
            // grabbing a frame.
            metadataRetriever = null;
        }
    }

    /**
     * Resume does not start the player itself; that comes from the surface callback or a tap on
     * play.
     */
    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Size in bytes of the source file, used only for the per-second size estimate given to the
     * picker.
     */
    private long fileSize;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(screenReceiver);
    }

    /**
     * Request code 1 returns an access token, which is saved in preferences and used to start the
     * upload; results without data are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    String accessToken = data.getStringExtra("access_token");
                    PreferenceUtils.putString(this, "youku_access_token", accessToken);
                    startYoukuUpload(accessToken);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs on a player thread, so it only posts to playHandler; the code sent is playState, 0
     * after initPlayer, which the handler treats as a restart.
     */
    private PlayerCallBack.PlayerPlayEndCB playEndCallback = new PlayerCallBack.PlayerPlayEndCB() {
        @Override
        public void onPlayEnd(int port) {
            Logger.info(TAG, "playEndCB");
            playHandler.sendEmptyMessage(playState);
        }
    };

    /**
     * Only logs when the player finishes indexing the file.
     */
    private PlayerCallBack.PlayerFileRefCB fileRefCallback = new PlayerCallBack.PlayerFileRefCB() {
        @Override
        public void onFileRefDone(int port) {
            Logger.info(TAG, "file ref done with port:" + port);
        }
    };

    /**
     * Decoded frame data is not used here; each call posts MSG_DISPLAY so updatePlayback runs on
     * the main thread.
     */
    private PlayerCallBack.PlayerDisplayCB displayCallback = new PlayerCallBack.PlayerDisplayCB() {
        @Override
        public void onDisplay(int port, byte[] pVideoData, int bufSize, int width,
                              int height, int TimeStamp, int nType, int pictureNumber) {
            playHandler.sendEmptyMessage(MSG_DISPLAY);
        }
    };

    /**
     * Only the STATE_IDLE branch has code: it removes the display callback first so no further
     * frame messages arrive, then stops, turns hardware decoding off, closes the file and frees
     * the port.
     */
    private void releasePlayer(int playState) {
        switch (playState) {
            case STATE_IDLE:
                // 播放
                if (player != null) {
                    player.setDisplayCB(playPort, null);
                    boolean result = player.stop(playPort);
                    Logger.debug(TAG, "play end result:" + result);

                    result = player.setHardDecode(playPort, 0);
                    Logger.debug(TAG, "set hard decode result:" + result);
                    result = player.closeFile(playPort);
                    Logger.debug(TAG, "play close result:" + result);
                    result = player.freePort(playPort);
                    Logger.debug(TAG, "free port result:" + result);
                    // Clearing both fields makes later pause, resume and seek calls return early
                    // until a new initPlayer.
                    player = null;
                    playPort = -1;
                }
                break;
        }
    }

    /**
     * Sends an HTTP request with a 10 s connect and 6 s read timeout and reads up to 14 bytes; it
     * returns true only for status 200 and a header accepted by checkStreamHeader, and it does
     * network I/O, so it must run off the main thread.
     */
    private boolean checkUrlStream(String url) {
        try {
            URL mUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(6000);

            conn.setDoInput(true); // 允许读入
            // Any other status, a read of no bytes, or an IOException gives false; the connection
            // is closed on each path that returns normally.
            if (200 == conn.getResponseCode()) {
                InputStream inputStream = conn.getInputStream();
                byte[] data = new byte[14];
                // 把数据存入内存
                int nread = inputStream.read(data);
                if (nread > 0) {
                    boolean result = checkStreamHeader(data);
                    if (result) {
                        conn.disconnect();
                        return true;
                    } else {
                        conn.disconnect();
                        return false;
                    }
                }
                conn.disconnect();
                return false;
            } else {
                conn.disconnect();
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Checks a 14-byte stream header and, when it matches, posts the duration it carries to the
     * UI.
     */
    private boolean checkStreamHeader(byte[] data) {
        try {
            // Shorter arrays are rejected before any index is read.
            if (data.length < 14) {
                Logger.error(TAG, "data length is not correct!");
                return false;
            }

            // Bytes 3 and 2, in that order, form a 16-bit value that must equal the fixed start
            // code.
            String str3 = StringUtils.bytesToHex(new byte[]{
                    data[3], data[2]
            });
            Integer fileStart = Integer.valueOf(str3, 16);
            if (fileStart != 0xe2ff) {
                Logger.error(TAG, "start code is not correct!");
                return false;
            }

            // Bytes 10 to 13 are read big-endian as milliseconds; a top bit set overflows
            // Integer.valueOf, which throws and lands in the catch that returns false.
            String str5 = StringUtils.bytesToHex(new byte[]{
                    data[10], data[11], data[12], data[13]
            });
            Integer videoTime = Integer.valueOf(str5, 16);
            Logger.debug(TAG, "video time is " + videoTime);

            final int finalVideoTime = videoTime;
            // The duration is rounded to seconds on the main thread, e.g. 15,400 ms gives 15 and
            // 15,500 ms gives 16.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    videoDuration = Math.round(finalVideoTime / 1000.0);
                    totalTimeText.setText(StringUtils.formatHhMmSs(Math.round(finalVideoTime / 1000.0)));
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Only one thread is kept; startThumbnailThread stops the previous one before replacing it.
     */
    private ThumbnailThread thumbnailThread;

    @Override
    public void onNPCData(int ncmHandle, int nDataType, byte[] pInData, int nDataLen, byte[] extraInfo) {
        // Data type codes other than 3 are only logged; type 3 carries the stream fed to the
        // player.
        switch (nDataType) {
            case 4:
                Logger.debug(TAG, "NPC_DATA_HEAD");
                break;
            case 0:
                Logger.debug(TAG, "NPC_DATA_SDP");
                break;
            case 1:
                Logger.debug(TAG, "NPC_DATA_VIDEO");
                break;
            case 2:
                Logger.debug(TAG, "NPC_DATA_AUDIO");
                break;
            case 3:
                if (player != null) {
                    Logger.info(TAG, "NPC_DATA_MULTI nDataLen=" + nDataLen);
                    // While buffering, chunks pile up in streamBuffer until they pass 1.5 MiB
                    // (1,572,864 bytes), then go to the player in one inputData call, e.g. 100 KiB
                    // chunks flush on the 16th, at 1,638,400 bytes.
                    if (bufferingStream) {
                        System.arraycopy(pInData, 0, streamBuffer, 0 + streamBufferLength, nDataLen);
                        streamBufferLength += nDataLen;
                        Logger.debug(TAG, "byte length = " + streamBufferLength);
                        if (streamBufferLength > 1.5 * 1024 * 1024) {
                            if (!player.inputData(playPort, streamBuffer, streamBufferLength)) {
                                Logger.info(TAG, "inputData fail nDataLen=" + nDataLen);
                            }
                            Logger.info(TAG, "inputData 1 sourcebuf=" + player.getSourceBufferRemain(playPort));
                            bufferingStream = false;
                            streamBuffer = null;
                        }
                    } else {
                        // After the first flush, incoming chunks go to writeStreamData instead of
                        // the player.
                        writeStreamData(pInData);
                    }
                }
                break;
            default:
                Logger.error(TAG, "onNPCData nDataType=" + nDataType);
                break;
        }
    }

    @Override
    public void onNPCMsg(int ncmHandle, int nMessageType, byte[] pInData, int nDataLen, byte[] extraInfo) {
        // Message type 1 closes the stream; whatever is still buffered is handed to the player
        // even below the 1.5 MiB threshold.
        switch (nMessageType) {
            case 1:
                Logger.debug(TAG, "NPC_STREAM_CLOSE");
                streamClosed = true;
                if (bufferingStream && player != null) {
                    if (!player.inputData(playPort, streamBuffer, streamBufferLength)) {
                        Logger.info(TAG, "inputData fail");
                    }
                    Logger.info(TAG, "inputData 1 sourcebuf=" + player.getSourceBufferRemain(playPort));
                    bufferingStream = false;
                    streamBuffer = null;
                }
                break;
        }
    }

    /**
     * Pulls one frame every clipSpan seconds from the retriever, caches each as a JPEG and hands
     * its path to the adapter on the main thread.
     */
    private class ThumbnailThread extends Thread {
        /**
         * Cleared by stopRunning; posted runnables also check it so a stopped thread adds nothing
         * to a newer list.
         */
        private boolean running = true;
        /**
         * Index of the next thumbnail; its frame is taken at frameIndex * clipSpan seconds.
         */
        private int frameIndex = 0;
        /**
         * The clipDuration in force when the thread started; a mismatch later makes the thread
         * return.
         */
        private int thumbDuration = 0;

        /**
         * Ends the loop at its next check and blocks any runnables still waiting to post.
         */
        void stopRunning() {
            Logger.info(TAG, "stopData");
            running = false;
        }

        void setThumbDuration(int thumbDuration) {
            this.thumbDuration = thumbDuration;
        }


        @Override
        public void run() {
            while (running) {
                // Thumbnails run from 0 up to videoDuration / clipSpan, e.g. 40 s with a 3 s span
                // gives indices 0 to 13, while 45 s gives 0 to 14 because the final slot is
                // dropped.
                if (frameIndex > videoDuration / clipSpan) {
                    break;
                }
                // no thumb for the final slot when the duration divides evenly
                if (frameIndex == videoDuration / clipSpan && (videoDuration % clipSpan) == 0) {
                    break;
                }
                // The cache path holds the source base name, clip length and index, so different
                // lengths never share files and an existing file is reused.
                final String thumbPath = AppConfig.CACHE_DIR + FileUtil.getBaseName(filePath) + File.separator
                        + clipDuration + "_" + frameIndex + ".jpg";
                if (FileUtil.fileExists(thumbPath)) {
                    Logger.info(TAG, "mThumbThread saveBitmap exited " + thumbPath);
                    // If the clip length changed since the thread started, its thumbnails belong
                    // to an old layout and the thread quits without posting.
                    if (thumbDuration != clipDuration) return;
                } else {
                    Bitmap frame;
                    // The retriever may be released by onPause or replaced by
                    // startThumbnailThread, so the frame is taken under the same lock they use.
                    synchronized (HikPlayClipActivity.this) {
                        if (metadataRetriever == null) {
                            break;
                        }
                        // Offset in microseconds, for example index 4 with a 3 s span gives
                        // 12,000,000. The product is computed as a long.
                        frame = metadataRetriever.getFrameAtTime((long) frameIndex * clipSpan * 1000 * 1000,
                                MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    }
                    if (frame == null) {
                        Logger.error(TAG, "mThumbThread saveBitmap null");
                    } else {
                        FileUtil.saveBitmap(frame, AppConfig.CACHE_DIR + FileUtil.getBaseName(filePath) + File.separator, thumbPath, 1);
                        Logger.info(TAG, "mThumbThread saveBitmap new " + thumbPath);
                    }

                    // Same length check after the slow frame grab, since the user may have picked
                    // a new length meanwhile.
                    if (thumbDuration != clipDuration) return;
                }

                // The adapter list is touched only on the main thread; the first arriving
                // thumbnail also ends thumbsClearing and unblocks touches.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!running) {
                            return;
                        }
                        thumbPaths.add(thumbPath);
                        thumbsAdapter.notifyDataSetChanged();
                        thumbsClearing = false;
                        Logger.info(TAG, "mThumbThread mAdapter notifyDataSetChanged");
                    }
                });
                frameIndex++;
            }
        }
    }

    /**
     * Appends one stream chunk to outputStream; any exception is printed and the chunk is dropped.
     */
    public void writeStreamData(byte[] data) {
        try {
            outputStream.write(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //读取文件数据,返回读取的字节
    public byte[] readFileData() {
        // Reads at most 512 KiB (524,288 bytes) per call, e.g. 800,000 available bytes give a
        // 524,288-byte buffer; an exception before allocation returns null.
        byte[] buffer = null;
        int BUFFER_SIZE = 512 * 1024;
        try {
            int readLength = inputStream.available();
            if (readLength > BUFFER_SIZE) {
                readLength = BUFFER_SIZE;
            }
            buffer = new byte[readLength];
            inputStream.read(buffer);
        } catch (Exception e) {
            Logger.debug(TAG, "exception:" + e.toString());
            e.printStackTrace();
        }
        return buffer;
    }

    @Override
    public void onDisconnectShutdown() {
        super.onDisconnectShutdown();
        // Finishes only when playState is STATE_FINISHED.
        if (playState == STATE_FINISHED) {
            finish();
        }
    }

    private void seekTo(int seekSecond) {
        if (player == null || filePath.toLowerCase(Locale.US).startsWith("http://")) {
            return;
        }

        Logger.info(TAG, "setPlayedTimeEx: " + seekSecond);
        // Seconds become milliseconds, e.g. 12 gives 12000.
        boolean result = player.setPlayedTimeEx(playPort, seekSecond * 1000);
        Logger.info(TAG, "setPlayedTimeEx:" + result);
        if (!result) {
            int errorCode = player.getLastError(playPort);
            Logger.info(TAG, "setPlayedTimeEx " + errorCode);
        }
        resumePlayback();
    }

    /**
     * Estimates the scrolled-to second from the strip position as a share of the full strip width
     * times videoDuration.
     */
    private int computePlayedSecond() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) thumbsRecycler.getLayoutManager();
        // Measures from the item after the first visible one, whose view is fully laid out; a
        // missing view gives 0.
        int firstVisible = layoutManager.findFirstVisibleItemPosition() + 1;
        View firstVisibleChildView = layoutManager.findViewByPosition(firstVisible);

        if (firstVisibleChildView == null) {
            Logger.error(TAG, "firstVisibleChildView == null");
            return 0;
        }

        int itemWidth = firstVisibleChildView.getWidth();
        int itemCount = thumbPaths.size();
        int itemLeft = firstVisibleChildView.getLeft();
        int totalWidth = itemWidth * itemCount;

        // Example: width 150, position 2, left 30 and 14 items give (300 - 30) * 40 / 2100 = 5 for
        // a 40 s video, with the fraction dropped.
        int startSecond = (int) ((itemWidth * firstVisible - itemLeft) * videoDuration / totalWidth);
        return startSecond;
    }

    /**
     * Converts the strip scroll position into the window's start second at the gallery's left
     * edge, rounded to whole seconds.
     */
    private int computeStartSecond() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) thumbsRecycler.getLayoutManager();
        // Uses the item after the first visible one as the reference; when no view exists for it
        // the start falls back to 0.
        int firstVisible = layoutManager.findFirstVisibleItemPosition() + 1;
        View firstVisibleChildView = layoutManager.findViewByPosition(firstVisible);

        if (firstVisibleChildView == null) {
            Logger.error(TAG, "firstVisibleChildView == null");
            return 0;
        }

        int thumbLeft = firstVisibleChildView.getLeft();
        int itemHalfWidth = firstVisibleChildView.getWidth();
        // Half the screen width left over beside the gallery, which is where the gallery starts.
        int centerX = (ScreenUtils.getScreenWidth(this) - getResources().getDimensionPixelSize(R.dimen.thumb_gallery_width)) / 2;
        // Whole thumbnails before the reference item plus the fraction between it and the gallery
        // edge, e.g. edge 90, item 4 at left 140, width 150, span 3 give 9 + (90 - 140) / 150 * 3
        // = 8.
        double secondInView = (firstVisible - 1) * clipSpan + (double) (centerX - thumbLeft) / itemHalfWidth * clipSpan;

        // Math.round on a double returns a long, which is cast back to int for the caller.
        long startSecond = Math.round(secondInView);
        Logger.debug(TAG, "mClipSpan = " + clipSpan + " " + itemHalfWidth + "  " + firstVisible
                + " " + thumbLeft + " " + itemHalfWidth +
                (double) (itemHalfWidth - thumbLeft) / itemHalfWidth * clipSpan);
        Logger.debug(TAG, "start second = " + startSecond);
        return (int) startSecond;
    }


    /**
     * Target of a single tap on the video, called on the main thread by toggleClickListener.
     */
    private void onSharePlayback() {
    }

    /**
     * Target of a double tap on the video.
     */
    private void onClickPlayToggle() {
        togglePlayPause();
    }

    /**
     * Pauses when the screen turns off and resumes when the user unlocks; SCREEN_ON has no branch,
     * so playback waits for the unlock.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {
                Logger.debug(TAG, action);
                pausePlayback();
            } else if (action.equalsIgnoreCase(Intent.ACTION_USER_PRESENT)) {
                Logger.debug(TAG, action);
                resumePlayback();
            }
        }
    };


    /**
     * Volume keys change the music stream with the system UI and a feedback sound and are consumed
     * by returning true; other keys go to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Rebuilds the thumbnail strip: a new retriever under the lock, an emptied list, the old
     * thread stopped and a new thread bound to the current clipDuration.
     */
    private void startThumbnailThread() {
        Logger.info(TAG, "mThumbThread start");
        // Without a readable local file nothing is cleared or started, so the old thumbnails stay.
        if (TextUtils.isEmpty(filePath) || !FileUtil.fileExists(filePath)) {
            return;
        }

        // The swap is made under the lock the thread uses, so no frame is read from a
        // half-released retriever; releaseMetadataRetriever can take the lock again because
        // monitors are reentrant.
        synchronized (this) {
            releaseMetadataRetriever();
            metadataRetriever = new MediaMetadataRetriever();
            metadataRetriever.setDataSource(filePath);
        }
        // Touches stay blocked until the first new thumbnail arrives.
        thumbsClearing = true;
        thumbPaths.clear();
        Logger.info(TAG, "mThumbThread mVideoThumbs clear");

        if (thumbnailThread != null) {
            thumbnailThread.stopRunning();
        }

        thumbnailThread = new ThumbnailThread();
        thumbnailThread.setThumbDuration(clipDuration);
        thumbnailThread.start();
    }

    /**
     * Cuts seconds start to end; videos no longer than one clip are copied or shared whole, longer
     * ones go through the media editor on a worker thread.
     */
    private void cutVideo(int start, int end) {
        // Set first so a surface rebuilt during the cut does not restart playback.
        cutting = true;
        pausePlayback();
        // Grabs the current frame as a cover image while the cut runs.
        captureFrame();
        if (videoDuration <= clipDuration) {
            if (clipType == CLIP_TYPE_SAVE) {
                // Output name is "VC_" plus a timestamp to the millisecond and ".mp4", placed in
                // AppConfig.ROOT_DIR.
                String extFileName = "VC_" + new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault())
                        .format(new Date(System.currentTimeMillis())) + ".mp4";
                outputPath = AppConfig.ROOT_DIR + File.separator + extFileName;
                FileUtil.copyFile(new File(filePath), new File(outputPath));
                showSuccessToast(this, getString(R.string.video_cut_success));
                // The media scan broadcast makes the new file visible to the system gallery.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);//发送广播
                intent.setData(Uri.fromFile(new File(outputPath)));
                sendBroadcast(intent);
                // Records the saved clip as media type 5, with the video itself as thumbnail path
                // and an empty GPS path; a database error is only logged.
                DbManager dbManager = DbHelper.getDbManager();
                MediaFileDBModel media = new MediaFileDBModel();
                media.setFilePath(outputPath);
                media.setThumbPath(outputPath);
                media.setGpsPath("");
                media.setStartTime(FileUtil.getStartTimeText(outputPath));
                media.setType(5);
                try {
                    dbManager.save(media);
                } catch (DbException e) {
                    Logger.error(TAG, "DbException :" + e.getMessage());
                }

            } else {
                showShareDialog();
            }
            // After a whole-file cut, later sharing and uploading point at the source file itself.
            outputPath = filePath;
            return;
        }

        // Shows a loading dialog with a 60,000 ms limit and the failure text.
        showLoadingForWifi(getString(R.string.video_cutting), 60000, false,
                getString(R.string.video_cut_failed));
        // The listener is set before the worker starts so the result cannot arrive before it; it
        // may be called off the main thread, hence the runOnUiThread wrappers.
        HikMediaEditor.getInstance().setMediaEditListener(new HikMediaEditor.MediaEditListener() {
            @Override
            public void onEditResult(String s, int result) {
                Logger.debug("MediaEditor", "info: " + s + " , result: " + result);
                // A result of 0 means success; any other value shows the failure toast.
                if (result == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            if (clipType == CLIP_TYPE_SAVE) {
                                HikPlayClipActivity.this.showSuccessToast(HikPlayClipActivity.this,
                                        getString(R.string.video_cut_success));

                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);//发送广播
                                intent.setData(Uri.fromFile(new File(outputPath)));
                                HikPlayClipActivity.this.sendBroadcast(intent);
                                DbManager dbManager = DbHelper.getDbManager();
                                MediaFileDBModel media = new MediaFileDBModel();
                                media.setFilePath(outputPath);
                                media.setThumbPath(outputPath);
                                media.setGpsPath("");
                                media.setStartTime(FileUtil.getStartTimeText(outputPath));
                                media.setType(5);
                                try {
                                    dbManager.save(media);
                                } catch (DbException e) {
                                    Logger.error(TAG, "DbException :" + e.getMessage());
                                }
                            } else {
                                showShareDialog();
                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            showErrorToast(HikPlayClipActivity.this, getString(R.string.video_cut_failed));
                        }
                    });
                }
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                String extFileName = "VC_" + new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault())
                        .format(new Date(System.currentTimeMillis())) + ".mp4";
                // Saved cuts get a timestamped name in ROOT_DIR, shared cuts overwrite TMP_VC.mp4
                // in the cache; outputPath is set here on the worker before editing starts.
                if (clipType == CLIP_TYPE_SAVE) {
                    outputPath = AppConfig.ROOT_DIR + File.separator + extFileName;
                } else {
                    outputPath = AppConfig.CACHE_DIR + File.separator + "TMP_VC.mp4";
                }
                // Audio is resampled at 16000 Hz, or 32000 Hz when the firmware check reports that
                // model.
                int audioSampleRate = 16000;
                if (FirmwareUtil.isC4Model()) {
                    audioSampleRate = 32000;
                }
                Logger.info(TAG, "start edit with audio rate = " + audioSampleRate);
                // start and end are whole seconds from the selected window.
                HikMediaEditor.getInstance().StartEdit(filePath, outputPath, tmpClipPath, start, end, audioSampleRate);
            }
        }).start();
    }

    /**
     * Fixed file name for the captured frame in AppConfig.CACHE_DIR, overwritten on each capture.
     */
    private final String screenShotName = "TMP_SC.jpg";
    private final String videoCaptureName = "TMP_VC.mp4";


    /**
     * On API 21 and later, copies the current frame from the player into a cache file and shows it
     * in the cover view.
     */
    private void captureFrame() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Copied, as onPause may clear the fields while this thread runs.
                    final Player shotPlayer = player;
                    final int shotPort = playPort;
                    if (shotPlayer != null) {
                        // getBMP is called twice: first with no buffer to learn the needed size in
                        // outSize, then with a buffer of that size.
                        Player.MPInteger outSize = new Player.MPInteger();
                        byte[] bytes = null;
                        boolean hr = shotPlayer.getBMP(shotPort, bytes, 0, outSize);
                        Logger.debug(TAG, hr + " " + shotPlayer.getLastError(shotPort));
                        // load image to buffer
                        bytes = new byte[outSize.value];

                        // Only a successful second call writes the file and updates the cover.
                        hr = shotPlayer.getBMP(shotPort, bytes, bytes.length, outSize);
                        Logger.debug(TAG, hr + " " + shotPlayer.getLastError(shotPort));
                        if (!hr) {
                            return;
                        }

                        FileUtil.writeFileToDir(bytes, AppConfig.CACHE_DIR, screenShotName);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 显示缓存图片
                                RequestOptions options = new RequestOptions();
                                // No disk cache entry is used, because the same file name is
                                // rewritten on each capture.
                                options.placeholder(R.color.transparent)
                                        .error(R.color.transparent)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE);
                                Glide.with(HikPlayClipActivity.this)
                                        .load(new File(AppConfig.CACHE_DIR + File.separator + screenShotName))
                                        .apply(options)
                                        .into(coverImage);
                                // The cover stays visible until startPlayback's frame count or
                                // resumePlayback hides it.
                                coverImage.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Opens a new share dialog each time and keeps it so the upload path can dismiss it.
     */
    private void showShareDialog() {
        shareFragment = new ThirdPartyShareVideoFragment();
        shareFragment.showDialog(getSupportFragmentManager());
    }

    /**
     * Asks before uploading over a metered or device connection; confirming starts the upload and
     * closes the dialog.
     */
    private void showUploadConfirm() {
        showCustomConfirmDialog(getString(R.string.dialog_title_sure),
                getString(R.string.youku_upload_mobile),
                getString(R.string.btn_continue),
                getString(R.string.cancel), new HikDialogFragment.ButtonClickCallback() {
                    @Override
                    public void onButtonClick(HikDialogFragment dialogFragment, int id) {
                        switch (id) {
                            case R.id.dialog_cancel:
                                dialogFragment.dismiss();
                                break;
                            case R.id.dialog_confirm:
                                uploadToYouku();
                                dialogFragment.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Starts the upload of outputPath and closes the share dialog if it is still attached.
     */
    private void uploadToYouku() {
        String accessToken = "YOUR_ACCESS_TOKEN";
        startYoukuUpload(accessToken);

        if (shareFragment != null && shareFragment.isAdded()) {
            shareFragment.dismiss();
        }
    }

    /**
     * Uploads outputPath with the given access token; title and tags are both the current time in
     * milliseconds as text.
     */
    private void startYoukuUpload(String accessToken) {
        Logger.info("youku", "startYoukuUpload " + outputPath);
        HashMap<String, String> reqMap = new HashMap<>();
        reqMap.put("access_token", accessToken);
        reqMap.put("refresh_token", "YOUR_REFRESH_TOKEN");
        HashMap<String, String> params = new HashMap<>();
        params.put("title", String.valueOf(System.currentTimeMillis()));
        params.put("tags", String.valueOf(System.currentTimeMillis()));
        params.put("file_name", outputPath);
        // The uploader is fetched through getInstance with the application context, so it does not
        // hold this activity.
        youkuUploader = VideoUploader.getInstance("YOUR_CLIENT_ID",
                "YOUR_CLIENT_SECRET", getApplicationContext());

        youkuUploader.upload(reqMap, params, new UploadListener() {
            @Override
            public void onStart() {
                Logger.info("youku", "onStart");
                // The uploading dialog appears when the upload reports its start; progress,
                // success and failure all check isAdded before touching it.
                showUploadingDialog();
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                Logger.info("youku", "onSuccess " + jsonObject.toString());
                if (uploadingDialog != null && uploadingDialog.isAdded()) {
                    uploadingDialog.dismiss();
                }
                showSuccessToast(HikPlayClipActivity.this, getString(R.string.youku_upload_success));
            }

            @Override
            public void onProgress(int i) {
                Logger.info("youku", i + "");
                if (uploadingDialog != null && uploadingDialog.isAdded()) {
                    uploadingDialog.setProgress(i);
                }
            }

            @Override
            public void onFailure(JSONObject jsonObject) {
                Logger.info("youku", "onFailure " + jsonObject.toString());
                if (uploadingDialog != null && uploadingDialog.isAdded()) {
                    uploadingDialog.dismiss();
                }
                showErrorToast(HikPlayClipActivity.this, getString(R.string.youku_upload_failed));
            }

            @Override
            public void onFinished() {
                Logger.info("youku", "onFinished");
            }
        });
    }

    /**
     * executePendingTransactions commits the dialog at once, so isAdded is already true for the
     * first progress callback.
     */
    private void showUploadingDialog() {
        uploadingDialog = new VideoUploadingDialogFragment();
        uploadingDialog.showDialog(getSupportFragmentManager());
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Tapping the result toast pauses playback and opens AlbumVideoLocalActivity.
     */
    @Override
    public void onToastClick(View view, MyToast.ToastWindow toast) {
        pausePlayback();
        startActivity(new Intent(this, AlbumVideoLocalActivity.class));
    }

    @Override
    public void onHttpNetworkReady() {

    }

    /**
     * Called once the network requested by bringUpCellularNetwork is ready; over mobile data or
     * the device Wi-Fi the user confirms first, otherwise the upload starts at once.
     */
    @Override
    public void onInternetNetworkReady() {
        // mobile network
        if (NetworkUtils.isMobileDataConnected(this) || NetworkUtils.isConnectedToDeviceWifi(this)) {
            showUploadConfirm();
        } else {
            uploadToYouku();
        }
    }

    // play handler
    private PlayHandler playHandler = new PlayHandler(this);

    /**
     * Runs player events on the main looper; created during activity construction, it uses the
     * main thread's looper, and the weak reference lets a finished activity be collected while
     * messages are pending.
     */
    private static class PlayHandler extends Handler {
        WeakReference<HikPlayClipActivity> activityRef;

        PlayHandler(HikPlayClipActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages arriving after the activity is gone are dropped.
            HikPlayClipActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_RESET:
                    // playEndCallback sends playState as the code.
                    case STATE_FINISHED:
                        activity.restartPlayback();
                        break;
                    case MSG_DISPLAY:
                        activity.updatePlayback();
                        break;
                }
            }
        }
    }

    /**
     * Holds the first stream chunks until they pass 1.5 MiB; it is released to null after the
     * flush.
     */
    private byte[] streamBuffer = new byte[2 * 1024 * 1024];
    /**
     * Bytes filled in streamBuffer so far, passed to inputData as the length.
     */
    private int streamBufferLength = 0;
    /**
     * True until the first flush, after which incoming chunks go to writeStreamData.
     */
    private boolean bufferingStream = true;
}

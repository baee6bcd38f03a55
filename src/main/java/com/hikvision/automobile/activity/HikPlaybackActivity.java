/*
 * Plays device video files inline in a scrolling list. File pages come from CalverelClient's
 * FileCommands when its token is valid, or from DeviceClient action 1288 replies otherwise, and
 * both feed showEmpty, which builds the list 20 files at a time plus one blank placeholder row.
 * Only the first row whose TextureView is fully on screen is active, and its center button starts
 * playback through a private play-thread handler that runs startPlayer and stopPlayer. During
 * playback NPClient hands stream data to onNPCData. The first part is collected in memory and fed
 * straight to Player, and the rest goes into a temporary file that DataFeedThread reads back and
 * feeds in. Player's display and end callbacks post to uiHandler, where updateProgress drives the
 * labels and seek bar; seeking reopens the stream at a byte offset once onHttpNetworkReady fires,
 * and fullscreen viewing is handed to HikPlayerFragment.
 */
package com.hikvision.automobile.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calverel.library.CalverelClient;
import com.calverel.library.api.FileCommands;
import com.calverel.library.callback.EventCallback;
import com.calverel.library.callback.TypedCallback;
import com.calverel.library.enums.VideoType;
import com.calverel.library.model.MediaFileInfo;
import com.calverel.library.model.MediaFileList;
import com.calverel.library.model.param.BaseBO;
import com.calverel.library.model.param.FileListing;
import com.calverel.library.model.command.VideoQueryRequest;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.callback.ActionListener;
import com.hikvision.automobile.config.AppConfig;
import com.hikvision.automobile.config.AppConfig2;
import com.hikvision.automobile.customview.PullableListView;
import com.hikvision.automobile.fragment.AlbumEmptyFragment;
import com.hikvision.automobile.fragment.AlbumErrorFragment;
import com.hikvision.automobile.fragment.AlbumNoCardFragment;
import com.hikvision.automobile.fragment.HikPlayerFragment;
import com.hikvision.automobile.listener.MessageCallback;
import com.hikvision.automobile.model.DeviceFileModel;
import com.hikvision.automobile.model.MediaFileModel;
import com.hikvision.automobile.model.NotificationJson;
import com.hikvision.automobile.utils.DeviceClient;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.JsonParser;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.NetworkUtils;
import com.hikvision.automobile.utils.ScreenUtils;
import com.hikvision.automobile.utils.StringUtils;
import com.hikvision.automobile.utils.WeakHandler;
import com.hikvision.automobileblack.R;
import com.tonicartos.widget.stickygridheaders.PullToRefreshLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.PlayerCallBack;
import org.hik.np.NPClient;
import org.hik.np.NPClientCB;

/**
 * Implements the callbacks of both list sources, of the network helper (onHttpNetworkReady), of
 * uiHandler's messages and of the two NPClient callback interfaces. The play thread,
 * DataFeedThread and the UI thread all read and write the playback fields below.
 */
public class HikPlaybackActivity extends BaseActivity implements EventCallback, ActionListener, MessageCallback, WeakHandler.HandlerCallback, NPClientCB.NPCDataCB, NPClientCB.NPCMsgCB {

    private static final int STATE_IDLE = 0;
    /**
     * MSG_PLAY and MSG_STOP are handled by the play-thread handler. MSG_PLAY_END and MSG_DISPLAY
     * go to uiHandler, where they share onMessage with device action codes 7 and 1288 without
     * clashing.
     */
    private static final int MSG_PLAY = 1;
    private static final int MSG_STOP = 2;
    private static final int STATE_BUFFERING = 3;
    private static final int MSG_PLAY_END = 4;
    private static final int STATE_PLAYING = 1;
    private static final int MODE_LOCAL = 1;
    private static final int MODE_NETWORK = 2;
    private static final int STATE_ERROR = 4;
    private static final int MSG_DISPLAY = 5;

    public static final String TAG = HikPlaybackActivity.class.getSimpleName();

    private RelativeLayout titleBar;
    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;
    private HikPlaybackActivity.PlaybackAdapter adapter;
    private FrameLayout container;

    /**
     * Delivers MSG_PLAY_END, MSG_DISPLAY and the device messages wrapped by postMessage to
     * onMessage, and runs the delayed hideControlsTask.
     */
    private final WeakHandler<HikPlaybackActivity> uiHandler = new WeakHandler<>(this);
    private int firstVisiblePos = 0;
    private int visibleCount = 0;
    //当前完整可见的位置
    private int activePosition = 0;
    /**
     * Delay in milliseconds before hideControlsTask hides the controller bar after it is shown or
     * playback resumes.
     */
    private final int controlsTimeout = 5000;
    /**
     * True when the next tap on the player view starts a new single-tap wait in playClickListener;
     * false while that wait is running.
     */
    private boolean clickArmed = true;
    /**
     * Milliseconds within which a second tap must come to count as a double tap.
     */
    private final int doubleTapWindow = 300;
    /**
     * Set when NPClient reports the stream closed. updateProgress then sends the end-of-stream
     * marker, and DataFeedThread ends any buffering pause.
     */
    private boolean streamEnded = false;
    /**
     * Is -1 whenever no NPClient client is open. stopPlayer closes and destroys the client only
     * when this is 0 or more.
     */
    private int npcClientId = -1;
    //已播放时间和总时长
    private int playedSeconds = 0;
    /**
     * Total length in seconds, taken from getFileTime, FileUtil.getFileIndex or the .thm header.
     * It is the seek bar maximum and the end-of-stream threshold.
     */
    private long durationSeconds = 0L;
    /**
     * True from startPlayer until the first displayed frame reaches updateProgress.
     * onHttpNetworkReady uses it to choose between attaching the adapter and seeking.
     */
    private boolean initialLoad = true;
    private boolean paused;
    /**
     * When true, seekTo ends by pausing again, and pausePlayer pauses even when paused is already
     * set. exitFullscreen sets it from its playing argument, and a finished seek-bar drag clears
     * it.
     */
    private boolean resumeAfterSeek = false;
    private boolean playing = false;//是否正在播放
    /**
     * False while playback is paused waiting for the source buffer to refill; seek-bar drags are
     * ignored meanwhile.
     */
    private boolean bufferReady = true;
    /**
     * Stream bytes past the in-memory head are appended to this file through outputStream and read
     * back by DataFeedThread through inputStream. seekTo recreates the file.
     */
    private String tempFilePath = AppConfig.CACHE_DIR + "tmp.txt";
    private FileInputStream inputStream;
    private FileOutputStream outputStream;
    private HikPlaybackActivity.DataFeedThread feedThread;
    /**
     * The URL as UTF-8 bytes plus a trailing zero byte, passed to npcSetMsgCallBack, npcOpen and
     * npcOpenEx.
     */
    private byte[] urlBytes = null;
    /**
     * Shared with the adapter. Once assigned, its last element is a blank MediaFileModel that the
     * adapter hides.
     */
    private List<MediaFileModel> mediaFiles;
    /**
     * Holder of the row last started from its center button. Every playback UI update goes through
     * it, so it must be set before requestPlay runs.
     */
    private HikPlaybackActivity.PlaybackAdapter.ViewHolder currentHolder;
    private String videoUrl = "";
    private String thumbUrl = "";
    private int listenerId;
    private boolean notificationListenerAdded;
    /**
     * In MB. DataFeedThread's pause-for-buffering logic runs only when this is not 0.
     */
    private int bufferThresholdMb = 0;
    /**
     * Guards Player.inputData(port, null, -1), so the end marker is sent once per playback whether
     * updateProgress or seekTo sends it.
     */
    private boolean endOfStreamSent = false;

    private Player player;
    private NPClient npClient = null;
    private Handler handler;
    private HandlerThread handlerThread;
    /**
     * startPlayer accepts only ports 0 to 15. The value is set back to -1 once stopPlayer has
     * freed the port.
     */
    private int playerPort = -1;
    /**
     * Index of the first file of the latest requested page, in steps of 20. At 0, showEmpty
     * rebuilds the list instead of extending it.
     */
    private int listOffset;
    /**
     * Bytes collected in dataBuffer since the last head packet.
     */
    private int headLength = 0;
    /**
     * A 2 MB buffer holding the start of the stream until it is fed to Player in one call; it is
     * null once that has happened.
     */
    private byte[] dataBuffer;

    /**
     * Starts true and is afterwards set back to true only by a head packet. It is cleared once
     * dataBuffer has been fed or cannot take a chunk.
     */
    private boolean headBuffering = true;//数据是否在缓冲
    /**
     * The page from the latest list reply; showEmpty merges it into mediaFiles.
     */
    private DeviceFileModel deviceFiles;
    //目前正在播放的位置.
    private int playingPosition = -1;

    /**
     * Set only by enterFullscreen; onBackPressed forwards to it while in landscape.
     */
    private HikPlayerFragment playerFragment;

    /**
     * Pull-down is off and pull-up loads the next page. The scroll listener keeps the active row
     * current, and the first page is requested last, after the notification source is registered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hik_playback);
        setTitle(getString(R.string.playback));
        ((ImageButton) findViewById(R.id.ib_back)).setImageResource(R.drawable.selector_publicnav_btn_cancel);
        titleBar = (RelativeLayout) findViewById(R.id.rl_title_bar);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.ptrl_video);
        listView = (PullableListView) findViewById(R.id.lv_video);
        listView.setCanPullDown(false);
        listView.setCanPullUp(true);
        // Refresh is disabled until one of the reply paths enables it again. listOffset moves
        // forward before the request, for example from 20 to 40 for the third page.
        refreshLayout.setOnRefreshListener(new com.tonicartos.widget.stickygridheaders.OnRefreshListener() {
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                refreshLayout.setEnabled(false);
                listOffset = listOffset + 20;
                // The same token check as in onCreate picks the source: FileCommands when the
                // token is valid, otherwise DeviceClient action 1288, whose reply arrives in
                // onMessage.
                if (CalverelClient.getInstance().isTokenValid())
                    loadPage(listOffset);
                else
                    DeviceClient.getInstance().sendMessage(1288, String.valueOf(listOffset), null);
            }
        });
        container = (FrameLayout) findViewById(R.id.fl_container);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                switch (i) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        Logger.debug(TAG, "SCROLL_STATE_FLING");
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        Logger.debug(TAG, "SCROLL_STATE_IDLE");
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        Logger.debug(TAG, "SCROLL_STATE_TOUCH_SCROLL");
                        break;
                    default:
                        break;
                }
            }

            // Runs on every scroll step, so updateVisibleItems keeps checking the masks and the
            // active row.
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                firstVisiblePos = firstVisibleItem;
                visibleCount = visibleItemCount;
                updateVisibleItems(absListView);
            }
        });

        // The token check here picks the callback path that onDestroy later unregisters.
        notificationListenerAdded = CalverelClient.getInstance().isTokenValid();
        if (notificationListenerAdded)
            listenerId = CalverelClient.getInstance().addNotificationListener(this);
        else
            registerMessageListener();
        //首次进入时加载视频列表.
        loadFirstPage();
    }

    /**
     * Loads the first page only when sdCardStatus is "normal"; any other value shows the no-card
     * screen.
     */
    private void loadFirstPage() {
        if (AppConfig2.sdCardStatus.equalsIgnoreCase("normal")) {
            // Starting again at 0 makes showEmpty replace mediaFiles and reattach the adapter
            // instead of appending to the list.
            listOffset = 0;
            refreshLayout.setEnabled(false);
            if (CalverelClient.getInstance().isTokenValid())
                loadPage(0);
            else
                DeviceClient.getInstance().sendMessage(1288, "0", null);
        } else {
            showNoCard();
        }
    }

    /**
     * Asks for up to 20 normal videos of channel 1, starting at index page, across a wide time
     * range. Both outcomes enable pull-up loading again and finish the load-more state first.
     */
    private void loadPage(int page) {
        VideoQueryRequest request = new VideoQueryRequest();
        request.setChanNo(1);
        request.setIndex(page);
        request.setVideoType(VideoType.NORMAL_VIDEO);
        request.setStartTime("1970-01-01 00:00:00");
        request.setStopTime("2037-12-30 00:00:00");
        request.setPageSize(20);
        request.setOrder(0);
        FileCommands.getVideoFileList(request, new TypedCallback<FileListing>() {
            @Override
            public void onSuccess(FileListing listing) {
                refreshLayout.setEnabled(true);
                refreshLayout.loadmoreFinish(0);
                //设备返回的文件集合
                deviceFiles = new DeviceFileModel();
                List<MediaFileModel> fileList = new ArrayList<>();
                //得到文件的个数总数
                deviceFiles.setTotal(listing.getTotalFileNum());
                //当前视频文件的索引.
                deviceFiles.setCurrIndex(listing.getIndex());
                // Maps each MediaFileInfo into a MediaFileModel. The thumbnail path comes from
                // getFileName and the GPS path from getDate; the display name and time come from
                // the path's file name, and the row title later shows getTime.
                for (int i = 0; i < listing.getListing().size(); i++) {
                    MediaFileInfo fileInfo = listing.getListing().get(i);
                    MediaFileModel fileModel = new MediaFileModel();
                    fileModel.setPath(fileInfo.getPath());
                    //缩略图路径.
                    fileModel.setThumbPath(fileInfo.getFileName());
                    fileModel.setGpsPath(fileInfo.getDate());
                    String fileName = FileUtil.getFileName(fileInfo.getPath());
                    fileModel.setFileName(fileName);//获取文件名
                    fileModel.setTime(FileUtil.parseFileTime(fileName));
                    fileModel.setStartTime(fileInfo.getTime());
                    fileList.add(fileModel);
                }
                deviceFiles.setFileList(fileList);
                // Shared with the 1288 reply path. showEmpty decides between the empty screen, a
                // new list and an appended page.
                showEmpty();
            }

            // Any failure shows the empty fragment, not the retry error fragment that the 1288
            // path uses for a non-zero rval.
            @Override
            public void onError(BaseBO error) {
                refreshLayout.setEnabled(true);
                refreshLayout.loadmoreFinish(0);
                showEmptyFragment();
            }
        });
    }

    /**
     * Merges deviceFiles into the list. The first page goes through the HTTP network step before
     * the adapter exists, and later pages are appended to the live adapter.
     */
    private void showEmpty() {
        // A reported total of 0 shows the empty fragment, even when paging past the first page.
        if (deviceFiles.getTotal() == 0) {
            showEmptyFragment();
        } else {
            container.setVisibility(View.GONE);
            if (listOffset == 0) {
                // On the first page the adapter is not created here; it is attached in onHttpNetworkReady
                // while initialLoad is still true.
                mediaFiles = deviceFiles.getFileList();
                // Placeholder row that the adapter keeps invisible.
                mediaFiles.add(new MediaFileModel());
                NetworkUtils.bringUpHttpNetwork(HikPlaybackActivity.this, HikPlaybackActivity.this);
            } else {
                // Drops the old placeholder before appending, so exactly one stays at the end.
                mediaFiles.remove(mediaFiles.size() - 1);
                mediaFiles.addAll(deviceFiles.getFileList());
                mediaFiles.add(new MediaFileModel());
                // Pull-up stops once the list, placeholder included, outgrows the total. With a
                // total of 45, after pages 0 and 20 the list holds 41, so pull-up stays on; after
                // page 40 it holds 46 and pull-up is turned off.
                if (deviceFiles.getTotal() < mediaFiles.size())
                    listView.setCanPullUp(false);
                else
                    listView.setCanPullUp(true);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Used when the token is not valid. Subscribes under TAG to action 1288 (file list replies)
     * and action 7 (device notifications), both handled in onMessage.
     */
    private void registerMessageListener() {
        List<Integer> actions = new ArrayList<>();
        actions.add(1288);
        actions.add(7);
        DeviceClient.getInstance().registerListener(TAG, actions, this);
    }

    /**
     * 显示可见item的遮罩,第一个完整可见的item去掉遮罩并作为活跃项
     */
    private void updateVisibleItems(AbsListView listView) {
        Logger.debug(TAG, "firstVisiblePos  =  " + firstVisiblePos + " visibleItemCount =  " + visibleCount);
        // Child indexes count from the first visible row, so activePosition adds firstVisiblePos.
        // With firstVisiblePos 3, a clipped child 0 and a fully shown child 1, row 4 becomes
        // active. Every visible row gets its mask first, and only the first fully shown row loses
        // it.
        boolean found = false;
        for (int i = 0; i < visibleCount; i++) {
            if (listView != null && listView.getChildAt(i) != null) {
                TextureView tvPlayer = (TextureView) listView.getChildAt(i).findViewById(R.id.tv_player);
                //给iv_mask(覆盖层)设置可见.
                ImageView ivMask = (ImageView) listView.getChildAt(i).findViewById(R.id.iv_mask);
                ivMask.setVisibility(View.VISIBLE);
                Rect currentRect = new Rect();
                tvPlayer.getLocalVisibleRect(currentRect);
                int tvPlayerHeight = tvPlayer.getHeight();
                Logger.debug(TAG, "i = " + i + " tvPlayerHeight = " + tvPlayerHeight + " rect.top = " + currentRect.top + "rect.bottom = " + currentRect.bottom);
                //播放区域完全可见
                if (currentRect.top == 0 && currentRect.bottom == tvPlayerHeight) {
                    if (!found) {
                        //记录当前活跃的位置
                        activePosition = firstVisiblePos + i;
                        Logger.debug(TAG, "mActivePosition " + activePosition + " firstVisible = " + firstVisiblePos + " mPlayingPosition = " + playingPosition);
                        //如果不是正在播放的位置,则停止当前的播放.
                        if (activePosition != playingPosition) {
                            // resetPlayback does nothing unless something is playing, so scrolling
                            // while idle only moves the mask.
                            resetPlayback();
                        }
                        ivMask.setVisibility(View.GONE);
                        found = true;
                    }
                }
            }
        }
    }

    /**
     * Stops playback through the play thread before unregistering the list source and quitting
     * that thread.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posts MSG_STOP when something is playing. It has to be queued before quitSafely below so
        // that it still runs.
        resetPlayback();
        if (notificationListenerAdded)
            CalverelClient.getInstance().removeNotificationListener(listenerId);
        else
            DeviceClient.getInstance().unregisterListener(TAG);
        NetworkUtils.bringUpCellularNetwork(HikPlaybackActivity.this, HikPlaybackActivity.this);
        // quitSafely ends the play-thread looper after the pending stop has run. handler is
        // cleared so later requests create a new thread.
        if (handlerThread != null) {
            handlerThread.quitSafely();
            handler = null;
            handlerThread = null;
        }
    }

    /**
     * Switches to landscape fullscreen, hides the list and plays the current file in
     * HikPlayerFragment inside the container.
     */
    private void enterFullscreen() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        titleBar.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);

        playerFragment = new HikPlayerFragment();
        Bundle args = new Bundle();
        args.putString("param_url", videoUrl);
        args.putString("param_thumb_url", thumbUrl);
        args.putInt("param_played_time", playedSeconds);
        args.putBoolean("param_paused", paused);
        playerFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, playerFragment, HikPlayerFragment.TAG).commit();
        // Runs only after the arguments are filled, because it clears playedSeconds and paused and
        // posts MSG_STOP for the inline player.
        resetPlayback();
    }

    /**
     * Restores the portrait list and, for a non-zero time, starts the file inline again. The
     * permission grant calls requestPlay. The first frame in updateProgress sees playedSeconds
     * set, pauses and brings up the HTTP network, and onHttpNetworkReady then seeks to that time.
     * A time of 0 leaves the row stopped.
     */
    public void exitFullscreen(int time, boolean playing) {
        resumeAfterSeek = playing;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        titleBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
        container.setVisibility(View.GONE);
        playedSeconds = time;
        Logger.debug(TAG, time + " " + resumeAfterSeek);
        if (playedSeconds != 0)
            requestStoragePermission();
    }

    /**
     * requestPlay uses currentHolder, so a row must have been started from its center button
     * before this runs.
     */
    @Override
    protected void onStoragePermissionGranted() {
        super.onStoragePermissionGranted();
        requestPlay();
    }

    /**
     * Shows the buffering state at once and queues MSG_PLAY. Removing pending PLAY and STOP
     * messages first means only the latest request runs.
     */
    private void requestPlay() {
        currentHolder.seekBar.setEnabled(false);
        currentHolder.bufferingBar.setVisibility(View.VISIBLE);
        currentHolder.centerPlayButton.setVisibility(View.GONE);
        currentHolder.centerPlayText.setVisibility(View.GONE);
        currentHolder.pauseButton.setImageResource(R.drawable.selector_public_btn_pause);
        if (handlerThread == null)
            ensurePlayThread();
        handler.removeMessages(MSG_PLAY);
        handler.removeMessages(MSG_STOP);
        handler.sendEmptyMessage(MSG_PLAY);
    }

    /**
     * Queues the same way as requestPlay, so a stop cancels a play that has not started yet.
     */
    private void requestStop() {
        if (handlerThread == null)
            ensurePlayThread();
        handler.removeMessages(MSG_PLAY);
        handler.removeMessages(MSG_STOP);
        handler.sendEmptyMessage(MSG_STOP);
    }

    /**
     * Creates the play thread on first use. Its handler runs startPlayer and stopPlayer one after
     * another, off the UI thread.
     */
    private void ensurePlayThread() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread("play-thread");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper()) {
                // Makes repeated MSG_PLAY do nothing until a MSG_STOP runs, and makes MSG_STOP do
                // nothing unless a start ran. The flag belongs to this handler, so a new thread
                // starts with it false.
                private boolean started = false;

                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_PLAY:
                            if (!started) {
                                started = true;
                                startPlayer();
                            }
                            break;
                        case MSG_STOP:
                            if (started) {
                                started = false;
                                // 1 selects the stream teardown path in stopPlayer.
                                stopPlayer(1);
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
     * Runs on the play thread. It opens the temp file, sets up Player on a port in stream mode
     * with decoding and callbacks, opens the NPClient connection and finally starts
     * DataFeedThread. Most setup failures are only logged. A failed create, port, playEx, callback
     * or open returns before the feed thread starts.
     */
    public void startPlayer() {
        Logger.debug(TAG, videoUrl);
        // Resets the per-playback flags. initialLoad makes the first displayed frame do the
        // one-time setup in updateProgress.
        endOfStreamSent = false;
        paused = false;
        initialLoad = true;
        playing = true;
        try {
            //网络数据先写入临时文件,再从同一文件读出送入播放器.
            FileUtil.createFile(tempFilePath);
            // The input stream is opened before the output stream, which truncates the file. Both
            // stay open, so reads follow behind the writes.
            inputStream = new FileInputStream(new File(tempFilePath));
            outputStream = new FileOutputStream(new File(tempFilePath));
        } catch (IOException e) {
            e.printStackTrace();
            // resetPlayback changes views, so it is sent to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resetPlayback();
                }
            });
            return;
        }
        // 获取播放库实例
        player = Player.getInstance();
        // 获取客户端库的实例
        npClient = NPClient.getInstance();
        // 获取信令协议体
        NPClient.NPCSignalProtocol NPCProtocol = new NPClient.NPCSignalProtocol();
        if (null == player || npClient == null || NPCProtocol == null) {
            Logger.error(TAG, "startPlay player == null  || npclient == null || NPCProtocol == null");
            return;
        }
        Logger.debug(TAG, "player version is " + player.getSdkVersion());
        //创建客户端.
        npcClientId = npClient.npcCreate(videoUrl, NPClient.NPCSignalProtocol.NPC_PRO_AUTO);
        if (npcClientId < 0) {
            Logger.error(TAG, "npcCreate fail clientID=" + npcClientId);
            return;
        }
        playerPort = player.getPort();
        // A port outside 0 to 15 stops setup before any callback or stream is set on it.
        if (playerPort < 0 || playerPort > 15) {
            Logger.error(TAG, "invalid port " + playerPort);
            return;
        }
        //设置播放结束的回调.
        if (!player.setFileEndCB(playerPort, playEndCallback)) {
            Logger.error(TAG, "setFileEndCB getLastError = " + player.getLastError(playerPort));
        }
        // 设置流模式
        if (!player.setStreamOpenMode(playerPort, 1)) {
            Logger.error(TAG, "setStreamOpenMode getLastError = " + player.getLastError(playerPort));
        }
        //打开流.
        if (!player.openStream(playerPort, null, 40, 1024 * 1024 * 20)) {
            Logger.error(TAG, "openStream getLastError = " + player.getLastError(playerPort));
        }
        //硬解码设置,硬解码为1
        if (!player.setHardDecode(playerPort, 1)) {
            Logger.error(TAG, "setHardDecode getLastError = " + player.getLastError(playerPort));
        }
        //设置显示回调
        if (!player.setDisplayCB(playerPort, displayCallback)) {
            Logger.error(TAG, "setDisplayCB getLastError = " + player.getLastError(playerPort));
        }

        if (!player.playSound(playerPort)) {
            Logger.error(TAG, "playSound getLastError = " + player.getLastError(playerPort));
        }

        if (!player.adjustWaveAudio(playerPort, 100)) {
            Logger.error(TAG, "adjustWaveAudio getLastError = " + player.getLastError(playerPort));
        }
        // Renders into currentHolder's TextureView. If this fails, setup stops before the NPClient
        // connection opens.
        if (!player.playEx(playerPort, currentHolder.playerView.getSurfaceTexture())) {
            Logger.error(TAG, "play getLastError = " + player.getLastError(playerPort));
            return;
        }
        byte[] bytesUrl = null;
        // Builds the NUL-terminated form: an 8-byte URL becomes a 9-byte array whose last byte is
        // 0.
        if (videoUrl != null) {
            bytesUrl = videoUrl.getBytes(Charset.forName("UTF-8"));
            try {
                urlBytes = new byte[bytesUrl.length + 1];
            } catch (Exception e) {
                e.printStackTrace();
            }
            for (int i = 0; i < bytesUrl.length; i++) {
                urlBytes[i] = (byte) (bytesUrl[i] & 0xff);
                Logger.debug(TAG, "NPCCreate szUrl[" + i + "]=" + urlBytes[i]);
            }
            // 以'\0'结尾.
            urlBytes[urlBytes.length - 1] = 0;
        }
        // 设置客户端库回调
        int npcSetMsgCallBackResult = npClient.npcSetMsgCallBack(npcClientId, this, urlBytes);
        // Passing this registers onNPCMsg. A non-zero result stops setup before the connection
        // opens.
        if (npcSetMsgCallBackResult != 0) {
            Logger.error(TAG, "npcSetMsgCallBack fail npcSetMsgCallBackResult = " + npcSetMsgCallBackResult);
            return;
        }
        //打开网络连接,开始接收数据流.
        int npcOpenResult = npClient.npcOpen(npcClientId, this, urlBytes);
        // From npcOpen on, stream data arrives in onNPCData, which fills the head buffer and the
        // temp file.
        if (npcOpenResult != 0) {
            Logger.error(TAG, "npcOpen fail npcOpenResult = " + npcOpenResult);
            return;
        }
        // For PS packages updateProgress never reads getFileTime. The length comes from
        // FileUtil.getFileIndex or, when that is 0, from the header of the .thm file beside the
        // video.
        if (AppConfig2.packageFormat.equalsIgnoreCase("PS")) {
            final int seconds = FileUtil.getFileIndex(videoUrl);
            if (seconds != 0) {
                durationSeconds = seconds;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        currentHolder.totalTimeText.setText(StringUtils.formatHhMmSs(Long.valueOf(seconds)));
                        currentHolder.seekBar.setMax(seconds);
                    }
                });
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The same URL with .mp4 replaced, so .../a.mp4 becomes .../a.thm. On
                        // success, parseThumbnailHeader sets the duration.
                        boolean result = checkThumbnailUrl(videoUrl.replace(".mp4", ".thm"));
                        Logger.debug(TAG, "getThumbnailFromWeb result is " + result);
                        if (!result)
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showErrorToast(HikPlaybackActivity.this, getString(R.string.get_file_length_failed));
                                }
                            });
                    }
                }).start();
            }
        }
        // Reset before the feed thread starts, so it begins with no buffering pause and no
        // end-of-stream state.
        bufferReady = true;
        streamEnded = false;
        feedThread = new DataFeedThread();
        feedThread.start();
    }

    /**
     * With no player (never started, or already stopped), a tap starts the file again through the
     * permission check; otherwise it switches between pause and play.
     */
    private void togglePlay() {
        if (player == null) {
            requestStoragePermission();
        } else {
            if (paused)
                resumePlayer();
            else
                pausePlayer();
        }
    }

    /**
     * Pauses and keeps the controller bar shown by cancelling its auto-hide. resumeAfterSeek lets
     * it pause again even when paused is already set.
     */
    private void pausePlayer() {
        if (player != null) {
            if (!paused || resumeAfterSeek) {
                if (!player.pause(playerPort, 1)) {
                    Logger.error(TAG, "pause getLastError = " + player.getLastError(playerPort));
                    return;
                } else {
                    paused = true;
                    // 暂停中,按钮显示播放
                    currentHolder.pauseButton.setImageResource(R.drawable.selector_public_btn_play);
                    currentHolder.centerPlayText.setVisibility(View.VISIBLE);
                    currentHolder.controllerBar.setVisibility(View.VISIBLE);
                    uiHandler.removeCallbacks(hideControlsTask);
                }
            }
        }
    }

    /**
     * Pauses the same way as pausePlayer, but shows the buffering spinner and disables the pause
     * button; resumePlayer enables the button again.
     */
    private void pauseForBuffering() {
        if (player != null)
            if (!paused || resumeAfterSeek)
                if (!player.pause(playerPort, 1)) {
                    Logger.error(TAG, "pause getLastError = " + player.getLastError(playerPort));
                } else {
                    paused = true;
                    currentHolder.pauseButton.setEnabled(false);
                    // 显示缓冲进度
                    currentHolder.bufferingBar.setVisibility(View.VISIBLE);
                    currentHolder.controllerBar.setVisibility(View.VISIBLE);
                    uiHandler.removeCallbacks(hideControlsTask);
                }
    }

    /**
     * Unpauses with pause(port, 0), restores the pause icon and hides the overlays, then starts
     * the 5 s auto-hide again.
     */
    private void resumePlayer() {
        if (player != null && paused) {
            if (!player.pause(playerPort, 0)) {
                Logger.error(TAG, "pause getLastError = " + player.getLastError(playerPort));
            } else {
                paused = false;
                currentHolder.pauseButton.setEnabled(true);
                // 播放中,按钮显示暂停
                currentHolder.pauseButton.setImageResource(R.drawable.selector_public_btn_pause);
                currentHolder.centerPlayButton.setVisibility(View.GONE);
                currentHolder.centerPlayText.setVisibility(View.GONE);
                currentHolder.bufferingBar.setVisibility(View.GONE);
                uiHandler.removeCallbacks(hideControlsTask);
                uiHandler.postDelayed(hideControlsTask, controlsTimeout);
            }
        }
    }

    /**
     * Appends to the temp file on the thread that calls onNPCData. Write errors are only printed,
     * and those bytes are lost.
     */
    public void writeStreamData(byte[] bytes) {
        try {
            outputStream.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分段读取临时文件中的流数据,每次最多读取512K.
     * @return 读取到的数据
     */
    public byte[] readStreamData() {
        byte[] bytes = null;
        try {
            // available() sets the size. With 700000 bytes waiting, one call reads 524288 and the
            // next call gets the rest. With nothing waiting the result is an empty array, and null
            // comes back only if the stream throws first.
            int totalLength = inputStream.available();
            int length = totalLength > 1024 * 512 ? 1024 * 512 : totalLength;
            bytes = new byte[length];
            inputStream.read(bytes);
        } catch (Exception e) {
            Logger.debug(TAG, "exception:" + e.toString());
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * Posted on uiHandler. It sets INVISIBLE rather than GONE, so the row layout does not change.
     */
    Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    currentHolder.controllerBar.setVisibility(View.INVISIBLE);
                }
            });
        }
    };

    /**
     * Runs for each displayed frame. The first frame after startPlayer does the one-time setup;
     * after that, every frame refreshes the time label and seek bar unless paused.
     */
    private void updateProgress() {
        if (player != null) {
            if (initialLoad) {
                initialLoad = false;
                if (AppConfig2.packageFormat.equalsIgnoreCase("PS")) {
                    currentHolder.seekBar.setEnabled(false);
                } else {
                    currentHolder.seekBar.setEnabled(true);
                    //视频总时长
                    durationSeconds = player.getFileTime(playerPort);
                    Logger.debug(TAG, "file total seconds = " + durationSeconds);
                    if (!Long.toHexString(durationSeconds).equalsIgnoreCase("FFFFFFFF")) {
                        String length = StringUtils.formatHhMmSs(Long.valueOf(durationSeconds));
                        Logger.debug(TAG, "file total length = " + length);
                        //设置总的播放时间.
                        currentHolder.totalTimeText.setText(length);
                        //进度条的最大值为总的播放时长.
                        currentHolder.seekBar.setMax((int) durationSeconds);
                    }
                }

                // The first frame is where the cover, spinner and mask give way to the video.
                currentHolder.coverView.setVisibility(View.GONE);
                currentHolder.bufferingBar.setVisibility(View.GONE);
                currentHolder.controllerBar.setVisibility(View.VISIBLE);
                currentHolder.maskView.setVisibility(View.GONE);
                // 允许点击改变视频播放状态
                currentHolder.playerView.setEnabled(true);
                uiHandler.removeCallbacks(hideControlsTask);
                uiHandler.postDelayed(hideControlsTask, controlsTimeout);
                // A non-zero playedSeconds here is a position to return to (see exitFullscreen).
                // The player is paused at the start. For http URLs, the label and bar show the
                // target, and bringing up the HTTP network leads onHttpNetworkReady to call
                // seekTo; other URLs stay paused.
                if (playedSeconds != 0) {
                    Logger.debug(TAG, "played time = " + playedSeconds);
                    pausePlayer();
                    //如果是网络链接的视频播放.
                    if (videoUrl.toLowerCase(Locale.US).startsWith("http://")) {
                        currentHolder.currentTimeText.setText(StringUtils.formatHhMmSs(Long.valueOf(playedSeconds)));
                        currentHolder.seekBar.setProgress(playedSeconds);
                        NetworkUtils.bringUpHttpNetwork(HikPlaybackActivity.this, HikPlaybackActivity.this);
                    }
                }
            }
            //获取已经过的播放时间.单位是秒.
            int currentPlayTime = player.getPlayedTime(playerPort);

            // When the length is not known, the clamp is skipped and only the raw played time is
            // shown.
            if (!Long.toHexString(durationSeconds).equalsIgnoreCase("FFFFFFFF")) {
                if (!paused) {
                    playedSeconds = currentPlayTime;
                    // The label is clamped to the length. With 60 s total and 61 s played it shows
                    // 60, while the bar gets 61 and is held at its max.
                    long time = playedSeconds > durationSeconds ? durationSeconds : playedSeconds;
                    currentHolder.currentTimeText.setText(StringUtils.formatHhMmSs(time));
                    currentHolder.seekBar.setProgress(playedSeconds);
                    Logger.debug(TAG, playedSeconds + " " + time);
                    // Once the stream has closed and playback has reached the length, the -1 input
                    // tells Player that no more data follows; endOfStreamSent makes this happen
                    // once.
                    if (!endOfStreamSent && streamEnded && playedSeconds >= durationSeconds) {
                        Logger.debug(TAG, "player input data -1");
                        //添加视频流结束标志
                        player.inputData(playerPort, null, -1);
                        //代表网络视频数据灌输结束
                        endOfStreamSent = true;
                    }
                }
            } else {
                currentHolder.currentTimeText.setText(StringUtils.formatHhMmSs(Long.valueOf(currentPlayTime)));
            }
        }
    }

    /**
     * A drag only pauses and records the target. The seek itself runs later, from
     * onHttpNetworkReady.
     */
    SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Logger.debug(TAG, "onProgressChanged :" + progress);
            // Only user drags change the label here; updateProgress sets the label for normal
            // playback.
            if (fromUser) {
                currentHolder.seekBar.setProgress(progress);
                currentHolder.currentTimeText.setText(StringUtils.formatHhMmSs(Long.valueOf(progress)));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            Logger.debug(TAG, "onStartTrackingTouch");
            // Drags during a buffer refill do not pause, since bufferReady is false then.
            if (bufferReady && player != null && !paused) {
                pausePlayer();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Logger.debug(TAG, "onStopTrackingTouch");
            // Clearing resumeAfterSeek makes seekTo leave playback running after the jump.
            if (bufferReady) {
                resumeAfterSeek = false;
                if (player != null && npClient != null) {
                    playedSeconds = seekBar.getProgress();
                    // onHttpNetworkReady then sees initialLoad false and a player, so it calls
                    // seekTo(playedSeconds).
                    NetworkUtils.bringUpHttpNetwork(HikPlaybackActivity.this, HikPlaybackActivity.this);
                }
            }
        }
    };

    /**
     * Reopens the stream at the byte offset for time seconds; time 90 goes to getPlayTimeOffset as
     * 90000 ms. The client is closed, feeding paused, the temp file recreated and the player
     * buffer reset before npcOpenEx, so data from before the jump is dropped from both the file
     * and the player.
     */
    private void seekTo(int time) {
        // A target at or past the length sends the end marker at once.
        if (!endOfStreamSent && time >= durationSeconds) {
            Logger.debug(TAG, "player input data -1");
            // 添加视频流结束标志
            player.inputData(playerPort, null, -1);
            endOfStreamSent = true;
        }
        //根据时间获取数据偏移.
        int offset = player.getPlayTimeOffset(playerPort, time * 1000);
        Logger.debug(TAG, "time = " + time + " offset = " + offset);
        //先关闭,再重新打开.
        int closeResult = npClient.npcClose(npcClientId);
        Logger.debug(TAG, "npcClose result is " + closeResult);
        //暂停向播放器送数据
        if (feedThread != null)
            feedThread.pause();
        try {
            //关闭并重建临时文件
            inputStream.close();
            outputStream.close();
            FileUtil.createFile(tempFilePath);
            outputStream = new FileOutputStream(new File(tempFilePath));
            inputStream = new FileInputStream(new File(tempFilePath));
        } catch (IOException e) {
            e.printStackTrace();
        }
        player.resetBuffer(playerPort, 1);
        int openResult = npClient.npcOpenEx(npcClientId, this, urlBytes, offset);
        // On failure this returns with the feed thread still paused.
        if (openResult != 0) {
            Logger.error(TAG, "npcOpenEx fail npcOpenExResult = " + openResult);
            return;
        }
        if (feedThread != null)
            feedThread.resumeFeeding();
        bufferReady = true;
        streamEnded = false;
        // resumePlayer acts only when paused. With resumeAfterSeek set, pausePlayer then pauses
        // again.
        resumePlayer();
        if (resumeAfterSeek)
            pausePlayer();
    }


    /**
     * Called for each displayed frame. It only posts MSG_DISPLAY, so the view work in
     * updateProgress runs through uiHandler.
     */
    private PlayerCallBack.PlayerDisplayCB displayCallback = new PlayerCallBack.PlayerDisplayCB() {
        @Override
        public void onDisplay(int i, byte[] bytes, int i1, int i2, int i3, int i4, int i5, int i6) {
            uiHandler.sendEmptyMessage(MSG_DISPLAY);
        }
    };

    /**
     * Tears playback down once per start, since playing is cleared first. where 0 closes a
     * file-mode player. where 1, used by the play thread, closes the NPClient client, ends
     * DataFeedThread and closes the temp file streams, then frees the stream-mode player.
     */
    private void stopPlayer(int where) {
        //正在播放的话,stop播放.
        if (playing) {
            Logger.debug(TAG, "stop player");
            playing = false;
            switch (where) {
                case 0:
                    if (player != null) {
                        player.setDisplayCB(playerPort, null);
                        boolean stopResult = player.stop(playerPort);
                        Logger.debug(TAG, "play end result:" + stopResult);
                        boolean hardDecodeResult = player.setHardDecode(playerPort, 0);
                        Logger.debug(TAG, "set hard decode result:" + hardDecodeResult);
                        boolean closeResult = player.closeFile(playerPort);
                        Logger.debug(TAG, "play close result:" + closeResult);
                        boolean freeResult = player.freePort(playerPort);
                        Logger.debug(TAG, "free port result:" + freeResult);
                        player = null;
                        playerPort = -1;
                    }
                    break;
                case 1:
                    // The client is closed and destroyed whenever one was created, that is, once
                    // npcClientId is not negative.
                    if (npClient != null && npcClientId >= 0) {
                        int closeResult = npClient.npcClose(npcClientId);
                        int destroyResult = npClient.npcDestroy(npcClientId);
                        Logger.debug(TAG, closeResult + " " + destroyResult);
                        npcClientId = -1;
                    }
                    if (feedThread != null)
                        feedThread.requestExit();
                    try {
                        if (inputStream != null)
                            inputStream.close();
                        if (outputStream != null)
                            outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (player != null) {
                        boolean resetBufferResult = player.resetBuffer(playerPort, 1);
                        //清空数据流的缓存数据
                        Logger.debug(TAG, "reset buffer result is " + resetBufferResult);
                        // The display callback is removed before stop, so no further MSG_DISPLAY
                        // is posted for this player.
                        player.setDisplayCB(playerPort, null);
                        boolean stopResult = player.stop(playerPort);
                        Logger.debug(TAG, "play end result:" + stopResult);
                        boolean hardDecodeResult = player.setHardDecode(playerPort, 0);
                        Logger.debug(TAG, "set hard decode result:" + hardDecodeResult);
                        boolean closeResult = player.closeStream(playerPort);
                        Logger.debug(TAG, "play close result:" + closeResult);
                        boolean freeResult = player.freePort(playerPort);
                        Logger.debug(TAG, "free port result:" + freeResult);
                        // With player null, DataFeedThread's retry loop ends, and togglePlay
                        // starts over instead of resuming.
                        player = null;
                        playerPort = -1;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Posts MSG_PLAY_END, whose handler clears playingPosition and resets the row.
     */
    private PlayerCallBack.PlayerPlayEndCB playEndCallback = new PlayerCallBack.PlayerPlayEndCB() {
        @Override
        public void onPlayEnd(int i) {
            Logger.debug(TAG, "onPlayEnd " + i);
            uiHandler.sendEmptyMessage(MSG_PLAY_END);
        }
    };

    /**
     * Moves data from the temp file into Player. Inside this class its own paused field hides the
     * activity's, so pause() and resumeFeeding() affect only feeding, not the player's pause
     * state.
     */
    private class DataFeedThread extends Thread {
        private boolean running = true;
        private boolean paused = false;

        /**
         * notify wakes waitForResume, so the loop sees running false and ends.
         */
        synchronized void requestExit() {
            running = false;
            notify();
        }

        synchronized void pause() {
            paused = true;
        }

        /**
         * Blocks while running and either the player is gone or feeding is paused. Only
         * resumeFeeding and requestExit call notify.
         */
        private void waitForResume() {
            try {
                synchronized (this) {
                    while (running && (player == null || paused))
                        wait();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        synchronized void resumeFeeding() {
            paused = false;
            notify();
        }

        @Override
        public void run() {
            while (running) {
                // A copy of player, so one pass uses a single instance even if stopPlayer clears
                // the field meanwhile.
                Player feedPlayer = player;
                if (feedPlayer != null && !paused) {
                    byte[] readBytes = readStreamData();
                    if (readBytes != null && readBytes.length > 0) {
                        Logger.info(TAG, "input data bytes length = " + readBytes.length);
                        // Example with a threshold of 2: below 524288 reported bytes, playback
                        // pauses for buffering; it resumes once the report passes 2097152 bytes or
                        // the stream has ended.
                        Logger.info(TAG, "input data source buffer=" + feedPlayer.getSourceBufferRemain(playerPort));
                        //指定了缓冲阈值时才控制缓冲
                        if (bufferThresholdMb != 0) {
                            //缓冲已经小于0.5M,暂停播放,等待缓冲.
                            if (!streamEnded && bufferReady && feedPlayer.getSourceBufferRemain(playerPort) < 1024 * 512) {
                                Logger.debug(TAG, "less than 0.5M\uff0cstart buffering");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        pauseForBuffering();
                                    }
                                });
                                // Cleared here on the feed thread while pauseForBuffering runs
                                // later on the UI thread, so the check above fires once per low
                                // spell.
                                bufferReady = false;
                            }
                            //缓冲达到阈值或流已结束,继续播放
                            if (streamEnded || (!bufferReady && feedPlayer.getSourceBufferRemain(playerPort) > bufferThresholdMb * 1024 * 1024)) {
                                Logger.debug(TAG, "stop buffering " + bufferThresholdMb + "M\uff0cstart playing");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        resumePlayer();
                                    }
                                });
                                bufferReady = true;
                            }
                        }
                        // Retries every 100 ms while Player refuses the chunk. It stops only when
                        // feeding is paused or playback has been stopped, so a full buffer does
                        // not drop the chunk.
                        while (!paused && player != null && !feedPlayer.inputData(playerPort, readBytes, readBytes.length)) {
                            Logger.info(TAG, "inputData fail nDataLen = " + readBytes.length);
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Nothing new in the file yet: wait 100 ms and poll again.
                        Logger.info(TAG, "readBytes == null || readBytes length = 0");
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else
                    waitForResume();
            }
        }
    }

    /**
     * Sorts NPClient data by type. A head packet (4) opens a new 2 MB collection buffer. Stream
     * data (3) is collected there until it passes 1.5 MB and is then written to the temp file for
     * DataFeedThread. Other types are only logged, and data that arrives while no player exists is
     * dropped.
     */
    @Override
    public void onNPCData(int handle, int dataType, byte[] data, int dataLen, byte[] context) {
        switch (dataType) {
            case 2:
                Logger.debug(TAG, "NPC_DATA_AUDIO");
                break;

            case 4:
                Logger.debug(TAG, "NPC_DATA_HEAD");
                dataBuffer = new byte[1024 * 1024 * 2];
                headLength = 0;
                headBuffering = true;
                break;

            case 3:
                if (player != null) {
                    Logger.info(TAG, "NPC_DATA_MULTI nDataLen=" + dataLen);
                    // Rejects lengths that don't fit the array before any copy.
                    if (data == null || dataLen < 0 || dataLen > data.length) {
                        Logger.error(TAG, "onNPCData invalid nDataLen=" + dataLen);
                        break;
                    }
                    if (headBuffering) {
                        if (dataBuffer != null && dataLen <= dataBuffer.length - headLength) {
                            System.arraycopy(data, 0, dataBuffer, 0 + headLength, dataLen);
                            headLength += dataLen;
                            Logger.debug(TAG, "byte length = " + headLength);

                            // 1.5 MB is 1572864 bytes. With 400000-byte chunks, the fourth brings
                            // headLength to 1600000, and the whole buffer is fed at once.
                            if (headLength > 1024 * 1024 * 3 / 2) {
                                if (!player.inputData(playerPort, dataBuffer, headLength))
                                    Logger.info(TAG, "inputData fail nDataLen=" + dataLen);
                                Logger.info(TAG, "inputData sourcebuf=" + player.getSourceBufferRemain(playerPort));
                                headBuffering = false;
                                dataBuffer = null;
                            }
                        } else {
                            //缓冲区容纳不下时,先将已缓存的数据送入播放器,其余写入临时文件.
                            if (dataBuffer != null && headLength > 0) {
                                if (!player.inputData(playerPort, dataBuffer, headLength))
                                    Logger.info(TAG, "inputData fail nDataLen=" + headLength);
                                Logger.info(TAG, "inputData sourcebuf=" + player.getSourceBufferRemain(playerPort));
                            }
                            // Also reached when headBuffering is true but no head packet has
                            // allocated dataBuffer. Then nothing is fed directly, and all data
                            // goes through the temp file.
                            headLength += dataLen;
                            headBuffering = false;
                            dataBuffer = null;
                            // The chunk that did not fit goes to the file, not straight to Player.
                            writeStreamData(data);
                        }
                    } else
                        writeStreamData(data);
                }
                break;
            case 0:
                Logger.debug(TAG, "NPC_DATA_SDP");
                break;
            case 1:
                Logger.debug(TAG, "NPC_DATA_VIDEO");
                break;
            default:
                Logger.debug(TAG, "onNPCData nDataType=" + dataType);
                break;
        }
    }

    /**
     * Only type 1, stream close, is handled. A stream shorter than 1.5 MB never left the head
     * buffer, so it is fed here. If nothing was collected, the file is reported missing and
     * playback is reset.
     */
    @Override
    public void onNPCMsg(int handle, int msgType, byte[] data, int dataLen, byte[] context) {
        switch (msgType) {
            case 1:
                Logger.debug(TAG, "NPC_STREAM_CLOSE");
                // Also tells DataFeedThread to end a buffering pause and tells updateProgress to
                // send the end marker.
                streamEnded = true;
                //数据是否在缓冲
                if (headBuffering && player != null) {
                    if (dataBuffer != null && dataBuffer.length != 0 && headLength != 0) {
                        //流结束时,直接将缓存的数据送入播放器.
                        if (!player.inputData(playerPort, dataBuffer, headLength))
                            Logger.info(TAG, "inputData fail");
                        Logger.info(TAG, "inputData sourcebuf=" + player.getSourceBufferRemain(playerPort));
                        headBuffering = false;
                        dataBuffer = null;
                    } else {
                        Logger.error(TAG, "headBuffer length = 0");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showErrorToast(HikPlaybackActivity.this, getString(R.string.video_play_failure_not_exits));
                                resetPlayback();
                            }
                        });
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Holds the same list object as mediaFiles, so showEmpty's appends appear after
     * notifyDataSetChanged.
     */
    public class PlaybackAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<MediaFileModel> files;


        PlaybackAdapter(Context context, List<MediaFileModel> files) {
            inflater = LayoutInflater.from(context);
            this.files = files;
        }

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int i) {
            return files.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses a tagged ViewHolder, or else inflates a row and sizes the video, cover and mask
         * to 16:9 of the screen width. It then binds the listeners again and resets the row to its
         * idle look.
         */
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            final ViewHolder viewHolder;
            if (view != null && view.getTag() != null && view.getTag() instanceof ViewHolder) {
                viewHolder = (ViewHolder) view.getTag();
            } else {
                viewHolder = new ViewHolder();
                view = inflater.inflate(R.layout.item_playback_list, null);
                viewHolder.playerView = (TextureView) view.findViewById(R.id.tv_player);
                //16:9
                int width = ScreenUtils.getScreenWidth(HikPlaybackActivity.this);
                // Integer math: a screen 1080 px wide gives a height of 607.
                viewHolder.playerView.setLayoutParams(new RelativeLayout.LayoutParams(width, width * 9 / 16));
                viewHolder.coverView = (ImageView) view.findViewById(R.id.iv_cover);
                //设置相关的大小.
                viewHolder.coverView.setLayoutParams(new RelativeLayout.LayoutParams(width, width * 9 / 16));
                viewHolder.maskView = (ImageView) view.findViewById(R.id.iv_mask);
                viewHolder.maskView.setLayoutParams(new RelativeLayout.LayoutParams(width, width * 9 / 16));
                viewHolder.bufferingBar = (ProgressBar) view.findViewById(R.id.pb_buffering);
                viewHolder.centerPlayButton = (ImageButton) view.findViewById(R.id.ib_center_play);
                viewHolder.centerPlayText = (TextView) view.findViewById(R.id.tv_center_play);
                viewHolder.pauseButton = (ImageButton) view.findViewById(R.id.ib_pause);
                viewHolder.zoomButton = (ImageButton) view.findViewById(R.id.ib_zoom);
                viewHolder.controllerBar = (RelativeLayout) view.findViewById(R.id.rl_controller_bar);
                viewHolder.seekBar = (SeekBar) view.findViewById(R.id.sb_play);
                viewHolder.currentTimeText = (TextView) view.findViewById(R.id.tv_current_time);
                viewHolder.totalTimeText = (TextView) view.findViewById(R.id.tv_total_time);
                viewHolder.titleText = (TextView) view.findViewById(R.id.tv_title);
                view.setTag(viewHolder);
            }
            //最后一项是占位项,进行隐藏
            if (position == files.size() - 1) {
                // INVISIBLE keeps the row's height in the list.
                view.setVisibility(View.INVISIBLE);
            } else {
                view.setVisibility(View.VISIBLE);
                final ViewHolder temp = viewHolder;
                viewHolder.centerPlayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logger.debug(TAG, "mPlayingPosition " + position);
                        // Only the row chosen by updateVisibleItems can start; taps on other rows
                        // are ignored.
                        if (activePosition == position) {
                            //如果处于活跃状态的话,开始播放.
                            playingPosition = position;
                            videoUrl = ((MediaFileModel) files.get(position)).getPath();
                            thumbUrl = ((MediaFileModel) files.get(position)).getThumbPath();
                            currentHolder = temp;
                            currentHolder.playerView.setOnClickListener(playClickListener);
                            currentHolder.seekBar.setOnSeekBarChangeListener(seekListener);
                            // Playback starts through onStoragePermissionGranted, which calls
                            // requestPlay.
                            requestStoragePermission();
                        }
                    }
                });
                // 初始化
                viewHolder.coverView.setVisibility(View.VISIBLE);
                viewHolder.maskView.setVisibility(View.VISIBLE);
                viewHolder.centerPlayButton.setVisibility(View.VISIBLE);
                // Loads the thumbnail path from the file list into the cover.
                Glide.with(HikPlaybackActivity.this).load(files.get(position).getThumbPath()).into(viewHolder.coverView);
                viewHolder.controllerBar.setVisibility(View.GONE);
                viewHolder.pauseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        togglePlay();
                    }
                });
                viewHolder.zoomButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        enterFullscreen();
                    }
                });
                viewHolder.seekBar.setProgress(0);
                viewHolder.currentTimeText.setText(getString(R.string.zero_time));
                viewHolder.totalTimeText.setText(getString(R.string.zero_time));
                // The title is the start time from the list entry.
                viewHolder.titleText.setText(files.get(position).getStartTime());
            }
            return view;
        }

        class ViewHolder {
            TextureView playerView;//播放画面
            ImageView coverView;//封面
            ImageView maskView;//播放遮罩
            ProgressBar bufferingBar;
            ImageButton centerPlayButton;//视频上的播放按钮
            TextView centerPlayText;
            ImageButton pauseButton;//播放窗口的左下角的播放按钮
            ImageButton zoomButton;//播放窗口的右下角的放大按钮
            RelativeLayout controllerBar;
            SeekBar seekBar;//拖动条
            TextView currentTimeText;//当前时间文本
            TextView totalTimeText;//总时间文本
            TextView titleText;
        }
    }

    /**
     * Returns the row to idle and posts MSG_STOP, but only while playing. playing is cleared later
     * on the play thread, so calls before that post the stop again, and requestStop collapses
     * these into one.
     */
    private void resetPlayback() {
        if (playing) {
            playedSeconds = 0;
            paused = false;
            // Blocks taps on the video until the next first frame in updateProgress enables them
            // again.
            currentHolder.playerView.setEnabled(false);
            currentHolder.controllerBar.setVisibility(View.GONE);
            currentHolder.pauseButton.setImageResource(R.drawable.selector_public_btn_play);
            currentHolder.currentTimeText.setText(getString(R.string.zero_time));
            currentHolder.seekBar.setProgress(0);
            currentHolder.centerPlayButton.setVisibility(View.VISIBLE);
            currentHolder.bufferingBar.setVisibility(View.GONE);
            currentHolder.centerPlayText.setVisibility(View.GONE);
            requestStop();
        }
    }

    /**
     * Wraps a code and payload into a Message for uiHandler, so onMessage handles it with the code
     * as what and the payload as obj.
     */
    @Override
    public void postMessage(int what, String obj) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        uiHandler.sendMessage(msg);
    }

    /**
     * initialLoad stays true until a started playback shows its first frame. Before that, or when
     * no player exists, this attaches the list adapter; otherwise, it seeks to playedSeconds.
     */
    @Override
    public void onHttpNetworkReady() {
        if (initialLoad || player == null) {
            adapter = new HikPlaybackActivity.PlaybackAdapter(this, mediaFiles);
            listView.setAdapter(adapter);
        } else {
            // Reached after the first frame: either a return from fullscreen through
            // updateProgress or a finished seek-bar drag.
            seekTo(playedSeconds);
        }
    }

    @Override
    public void onInternetNetworkReady() {

    }

    /**
     * Handles player events and device messages that arrive through uiHandler.
     */
    @Override
    public void onMessage(@NonNull Message msg) {
        switch (msg.what) {
            case MSG_PLAY_END:
                // Clears the playing row before resetting it, since the file has ended.
                playingPosition = -1;
                resetPlayback();
                break;
            case MSG_DISPLAY:
                updateProgress();
                break;
            case 7:
                // A null payload is parsed as an empty string.
                NotificationJson not = DeviceClient.parseNotification(msg.obj == null ? "" : msg.obj.toString());
                // SD removal or an SD error shows the no-card screen, insertion reloads from the
                // first page, a successful format shows the empty list, and a format error changes
                // nothing.
                if ("SD_rm".equalsIgnoreCase(not.getType()))
                    showNoCard();
                else if (DeviceClient.isSdError(not.getType()))
                    showNoCard();
                else if ("SD_insert".equalsIgnoreCase(not.getType()))
                    loadFirstPage();
                else if ("format_success".equalsIgnoreCase(not.getType()))
                    showEmptyFragment();
                else if ("format_error".equalsIgnoreCase(not.getType())) {
                    // 格式化失败时不做处理
                }
                break;
            case 1288:
                // Enabled again before any check, so load-more works again after an error.
                refreshLayout.setEnabled(true);
                refreshLayout.loadmoreFinish(0);
                String result = msg.obj == null ? "" : msg.obj.toString();
                if (StringUtils.isEmpty(result))
                    showErrorToast(HikPlaybackActivity.this, "null");
                else {
                    int rval = JsonParser.parseRval(result);
                    // A non-zero rval shows the retry error screen and leaves the list as it was.
                    if (rval != 0) {
                        showError();
                        return;
                    }
                    // Parsed into deviceFiles, then showEmpty treats it the same as a FileCommands
                    // result.
                    deviceFiles = DeviceClient.getInstance().parseFileList(result, DeviceClient.getInstance().getNormalType());
                    showEmpty();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the no-card fragment over the list. This, showEmptyFragment and showError differ only
     * in fragment class and type argument, and each replaces whatever the container held.
     */
    private void showNoCard() {
        container.setVisibility(View.VISIBLE);
        Bundle args;
        Fragment fragment;
        args = new Bundle();
        args.putInt("param_type", AlbumNoCardFragment.TYPE_VIDEO);
        fragment = new AlbumNoCardFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment, fragment.getClass().getSimpleName()).commit();
    }

    private void showEmptyFragment() {
        container.setVisibility(View.VISIBLE);
        Bundle args;
        Fragment fragment;
        args = new Bundle();
        args.putInt("param_type", AlbumEmptyFragment.TYPE_VIDEO);
        fragment = new AlbumEmptyFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment, fragment.getClass().getSimpleName()).commit();
    }

    private void showError() {
        container.setVisibility(View.VISIBLE);
        Bundle args;
        Fragment fragment;
        args = new Bundle();
        //参数传递
        args.putInt("param_type", AlbumErrorFragment.TYPE_VIDEO_RETRY);
        fragment= new AlbumErrorFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment, fragment.getClass().getSimpleName()).commit();
    }

    // 单击切换控制栏,双击切换播放/暂停
    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Tell single taps from double taps. A tap at 0 ms with none after it toggles the
            // controls at 300 ms; taps at 0 and 200 ms toggle play or pause instead.
            if (clickArmed) {
                clickArmed = false;
                // Timer thread. If no second tap has rearmed clickArmed within 300 ms, the tap
                // counts as single and toggles the controls on the UI thread.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            sleep(doubleTapWindow);
                            if (!clickArmed) {
                                clickArmed = true;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        toggleControls();
                                    }
                                });
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            } else {
                // Second tap inside the window. Rearming here makes the waiting timer thread skip
                // its single-tap action.
                clickArmed = true;
                onPlayClick();
            }
        }
    };

    /**
     * Ignored while paused, when the bar stays visible. Otherwise it shows the bar with a 5 s
     * auto-hide, or hides it and cancels that auto-hide.
     */
    private void toggleControls() {
        if (!paused) {
            if (currentHolder.controllerBar.getVisibility() != View.VISIBLE) {
                currentHolder.controllerBar.setVisibility(View.VISIBLE);
                uiHandler.removeCallbacks(hideControlsTask);
                uiHandler.postDelayed(hideControlsTask, controlsTimeout);
            } else {
                currentHolder.controllerBar.setVisibility(View.INVISIBLE);
                uiHandler.removeCallbacks(hideControlsTask);
            }
        }
    }

    private void onPlayClick() {
        togglePlay();
    }

    /**
     * Downloads the .thm file with a 10 s connect and 6 s read timeout and checks its first 14
     * bytes. A non-200 reply, an empty body or an IOException returns false.
     */
    private boolean checkThumbnailUrl(String url) {
        boolean result = false;
        InputStream inputStream;
        try {
            URL getUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) getUrl.openConnection();
            //设置连接超时为10秒
            conn.setConnectTimeout(10000);
            //设置从主机读取数据超时6秒
            conn.setReadTimeout(6000);
            //允许读取输入
            conn.setDoInput(true);
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = conn.getInputStream();
                byte[] b = new byte[14];
                if (inputStream.read(b) > 0) {
                    if (parseThumbnailHeader(b)) {
                        conn.disconnect();
                        result = true;
                    } else {
                        conn.disconnect();
                        result = false;
                    }
                } else {
                    conn.disconnect();
                    result = false;
                }
            } else {
                conn.disconnect();
                result = false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Bytes 3 and 2 are read as a 16-bit value with byte 3 high and must equal 0xe2ff. Bytes 10 to
     * 13 are a big-endian length in ms. For example, 00 00 EA 60 is 60000 ms, set as 60 s, and
     * 1500 ms rounds to 2 s.
     */
    private boolean parseThumbnailHeader(byte[] data) {
        boolean result = false;
        try {
            if (data.length < 14)
                Logger.error(TAG, "data length is not correct!");
            else {
                StringBuilder start = new StringBuilder();
                //起始码为第2、3字节(逆序)的十六进制值
                start.append(StringUtils.bytesToHex(new byte[]{data[3], data[2]}));
                int startCode = Integer.valueOf(start.toString(), 16);
                if (startCode != 0xe2ff)
                    Logger.error(TAG, "start code is not correct!");
                else {
                    StringBuilder time = new StringBuilder();
                    time.append(StringUtils.bytesToHex(new byte[]{data[10], data[11], data[12], data[13]}));
                    // Bytes 10 to 13 above 7FFFFFFF make Integer.valueOf throw; the catch below
                    // then returns false.
                    final int vtime = Integer.valueOf(time.toString(), 16);
                    /* hex to 10进制. */
                    Logger.debug(TAG, "video time is " + vtime);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //重新设置播放文件的时长 vtime / 1000
                            durationSeconds = Math.round(vtime / (double) 1000);
                            currentHolder.totalTimeText.setText(StringUtils.formatHhMmSs(Long.valueOf((Math.round(vtime / (double) 1000)))));
                            currentHolder.seekBar.setMax((int) Math.round(vtime / (double) 1000));
                        }
                    });
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // Landscape is set only by enterFullscreen, so back leaves fullscreen through the
        // fragment; with no fragment it does nothing.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            if (playerFragment != null)
                playerFragment.exitFullscreen();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * CalverelClient notifications carry SD card events in getFolderPath: SDRemove shows the
     * no-card screen, and SDInsert reloads the first page.
     */
    @Override
    public void onEvent(MediaFileList event) {
        if ("SDRemove".equalsIgnoreCase(event.getFolderPath())) {
            showNoCard();
        } else if ("SDInsert".equalsIgnoreCase(event.getFolderPath())) {
            loadFirstPage();
        }
    }

    /**
     * Closes this screen when the device connection shuts down, after the base class's handling.
     */
    @Override
    public void onDisconnectShutdown() {
        super.onDisconnectShutdown();
        finish();
    }
}

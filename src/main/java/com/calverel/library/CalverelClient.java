package com.calverel.library;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.calverel.library.api.CapabilityCommands;
import com.calverel.library.api.CustomCommands;
import com.calverel.library.api.FileCommands;
import com.calverel.library.api.PlatformApi;
import com.calverel.library.api.RecordCommands;
import com.calverel.library.api.SessionApi;
import com.calverel.library.api.SettingsApi;
import com.calverel.library.api.StorageApi;
import com.calverel.library.api.SystemApi;
import com.calverel.library.api.TimeApi;
import com.calverel.library.api.WifiApi;
import com.calverel.library.callback.EventCallback;
import com.calverel.library.callback.ModelCallback;
import com.calverel.library.callback.ModelObserver;
import com.calverel.library.callback.TypedCallback;
import com.calverel.library.callback.UploadListener;
import com.calverel.library.model.MediaFileInfo;
import com.calverel.library.model.MediaFileList;
import com.calverel.library.model.StatusInfo;
import com.calverel.library.model.command.ChannelParamCommand;
import com.calverel.library.model.command.TimeZoneCommand;
import com.calverel.library.model.command.TypeRequest;
import com.calverel.library.model.param.BaseBO;
import com.calverel.library.model.param.ChannelTypeBO;
import com.calverel.library.model.param.ChannelValueBO;
import com.calverel.library.rtsp.DataUtils;
import com.calverel.library.rtsp.DebugLog;
import com.calverel.library.rtsp.FileUploader;
import com.calverel.library.rtsp.RtspClient;
import com.calverel.library.rtsp.ValueListener;
import com.calverel.library.rtsp.WeakHandler;
import com.hikvision.encryptelibrary.AESUtils;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 连接服务器客户端
 */

public class CalverelClient implements WeakHandler.MessageHandler {
    public static final String TAG = CalverelClient.class.getSimpleName();
    public static final String TOKEN_KEY = "token";
    public static final String MSG_ID_KEY = "msgId";
    public static final String RVAL_KEY = "rval";
    public static final String PARAM_KEY = "param";
    public static final String MSG_NO_KEY = "msgNo";
    public static final String CHAN_NO_KEY = "chanNo";

    private final WeakHandler<CalverelClient> handler = new WeakHandler<>(this);
    private RtspClient rtspClient;

    private ModelCallback statusListener;

    private ModelObserver connectListener;

    private String aesKey;

    private static CalverelClient instance = null;

    private final int SUCCESS_WHAT = 999;
    private final int ERROR_WHAT = -999;
    private final int CONNECT_FAILED_WHAT = -998;

    private boolean tokenReady;
    private boolean tokenValid;
    // The dash-cam's address; the system property device.host points it at another machine.
    public static final String DEFAULT_HOST = System.getProperty("device.host", "192.168.42.1");

    private HeartbeatThread heartbeatThread;
    private InitThread initThread;
    private boolean initRunning = true;
    /**
     * Passes since the last 2205 reply; more than 10 triggers a reconnect.
     */
    private int beatCount;
    private int initTryCount;
    /**
     * true = 本地端口9696, false = 本地端口9695
     */
    private boolean useAltPort = false;

    private int resultCode;

    private StringBuilder pendingBuffer = new StringBuilder();

    private Context context;

    private int msgCounter = 0;

    /**
     * Keyed by request number; entries stay after their reply is handled.
     */
    private SparseArray<TypedCallback> responseCallbacks = new SparseArray<>();
    private SparseBooleanArray canceledRequests = new SparseBooleanArray();
    private int notifyCounter = 0;
    private SparseArray<EventCallback> notificationListeners = new SparseArray<>();

    private ReadWriteLock rtspLock = new ReentrantReadWriteLock();
    private ReadWriteLock sendLock = new ReentrantReadWriteLock();

    private boolean autoSync = false;
    private boolean timeZoneSync = false;

    /**
     * 国家
     */
    private String country = "CN";

    private String host = "";

    public static CalverelClient getInstance() {
        if (instance == null) {
            instance = new CalverelClient();
        }
        return instance;
    }

    private CalverelClient() {
    }


    public void setMsgCounter(int msgCounter) {
        this.msgCounter = msgCounter;
    }

    public int getMsgCounter() {
        return msgCounter;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setTokenReady(boolean isSessionReady) {
        this.tokenReady = isSessionReady;
    }

    /**
     * token是否有效
     */
    public boolean isTokenValid() {
        return tokenValid;
    }

    /**
     * 自动和手机同步时间
     */
    public void setAutoSync(boolean autoSync) {
        this.autoSync = autoSync;
    }

    /**
     * 自动和手机同步设备时区
     */
    public void setTimeZoneSync(boolean timeZoneSync) {
        this.timeZoneSync = timeZoneSync;
    }

    /**
     * 是否在连接中
     */
    public boolean isConnecting() {
        // True from InitThread creation until it connects, gives up or is stopped by disconnect.
        return initThread != null && initThread.connecting;
    }

    /**
     * 判断rtsp链接是否链接上
     */
    public boolean isRtspConnected() {
        return rtspClient != null && rtspClient.isConnected();
    }

    /**
     * 获取当前国家
     */
    public String getCountry() {
        return country;
    }

    /**
     * 初始化,获得token并建立heartbeat
     */
    public void handleToken(int result, String aesKey) {
        // Marks the token as received whatever the outcome; only a non-empty key also sets
        // tokenValid. A null key disconnects. An empty key only notifies the status listener
        // through onRemoved.
        DebugLog.info(TAG, String.valueOf(result));
        resultCode = result;
        tokenReady = true;
        if (aesKey == null) {
            tokenValid = false;
            disconnect(connectListener);
        } else if ("".equalsIgnoreCase(aesKey)) {
            if (statusListener != null) {
                StatusInfo info = new StatusInfo();
                statusListener.onRemoved(info);
            }
        } else {
            tokenValid = true;
            this.aesKey = aesKey;
            // rtspClient must already exist here. The key is kept for decrypting frames and is
            // also passed to the client.
            rtspClient.setToken(aesKey);
            startHeartbeat();
        }
    }

    /**
     * 发送请求
     */
    public int sendRequest(String msg, TypedCallback callback) {
        // Returns the new message number, or -1 when no token has arrived yet or the link is down.
        // Numbers start at 1 and rise by one per request.
        int sendMsgCounter = -1;
        if (!tokenReady) {
            DebugLog.info("SessionTrace", "token is not gotten yet!!!");
        } else {
            // The counter and both maps are updated under the send lock, so concurrent callers get
            // distinct numbers. The callback is stored before sending, so even an immediate reply
            // finds it.
            sendLock.writeLock().lock();
            msgCounter++;
            final int requestNo = msgCounter;
            DebugLog.info("SessionTrace", msg + " will send");
            responseCallbacks.put(requestNo, callback);
            canceledRequests.put(requestNo, false);
            sendLock.writeLock().unlock();
            // The read lock keeps rtspClient from being closed or replaced between the check and
            // the send.
            rtspLock.readLock().lock();
            if (rtspClient != null && rtspClient.isConnected()) {
                rtspClient.sendMessage(requestNo, msg);
                rtspLock.readLock().unlock();
                sendMsgCounter = requestNo;
            } else {
                // Link down: the callback stays registered, and the status listener receives state
                // 998 on the handler thread.
                Message msgFail = Message.obtain();
                msgFail.what = CONNECT_FAILED_WHAT;
                msgFail.obj = "connect failed";
                handler.sendMessage(msgFail);
                rtspLock.readLock().unlock();
            }
        }
        return sendMsgCounter;
    }


    public int sendBytesRequest(String msg, TypedCallback callback) {
        // Unlike sendRequest, this does not check tokenReady; the text is sent as UTF-8 bytes.
        int sendMsgCounter = -1;
        msgCounter++;
        DebugLog.info("SessionTrace", msg + " will send");
        responseCallbacks.put(msgCounter, callback);
        canceledRequests.put(msgCounter, false);
        rtspLock.readLock().lock();
        if (rtspClient != null && rtspClient.isConnected()) {
            rtspClient.sendPacket(msgCounter, msg.getBytes(Charset.forName("UTF-8")));
            rtspLock.readLock().unlock();
            sendMsgCounter = msgCounter;
        } else {
            Message msgFail = Message.obtain();
            msgFail.what = CONNECT_FAILED_WHAT;
            msgFail.obj = "connect failed";
            handler.sendMessage(msgFail);
            rtspLock.readLock().unlock();
        }
        return sendMsgCounter;
    }

    /**
     * 增加对文件推送的监听
     */
    public int addNotificationListener(EventCallback callback) {
        // Ids start at 1 and are never reused, so a stale id cannot remove a newer listener.
        notifyCounter++;
        notificationListeners.put(notifyCounter, callback);
        return notifyCounter;
    }

    /**
     * 移除对文件推送的监听
     */
    public void removeNotificationListener(int callbackId) {
        notificationListeners.remove(callbackId);
    }

    /**
     * 取消请求
     */
    public void cancelRequest(int msgNo) {
        // Only marks the number; the reply is dropped when it arrives.
        canceledRequests.put(msgNo, true);
    }

    public void clearCallbacks() {
        // Cancel flags are kept. Later replies to cleared requests reach their api handler with a
        // null callback.
        responseCallbacks.clear();
        notificationListeners.clear();
    }

    public void configureNetwork(Context context, String wifiStaSsid, String wifiStaPwd, String
            wifiApPassword,
                                 UploadListener uploadListener) {
        FileUploader.uploadFileAsync(context, wifiStaSsid, wifiStaPwd, wifiApPassword, uploadListener);
    }

    /**
     * 设置库状态监听
     */
    public void setStatusListener(ModelCallback callback) {
        this.statusListener = callback;
    }

    public void setConnectListener(ModelObserver callback) {
        this.connectListener = callback;
    }

    /**
     * 连接数据服务器
     */
    public void connect(Context context, String host, ModelCallback callback) {
        // Ignored while an InitThread is still connecting. country comes from the context locale
        // and is used later in the time zone string. initTryCount starts at 0, so each connect
        // gets the full retry budget.
        if (context == null) {
            DebugLog.error(TAG, "context can not be null!");
        } else if (initThread != null && initThread.connecting) {
            DebugLog.info(TAG, "client is connecting,please wait the connecting finish");
        } else {
            this.host = host;
            Configuration config = context.getResources().getConfiguration();
            country = config.locale.getCountry();
            this.context = context;
            statusListener = callback;
            initTryCount = 0;
            initThread = new InitThread();
            initThread.start();
        }
    }

    /**
     * 断开连接
     */
    public void disconnect(ModelObserver callback) {
        // Clearing initRunning stops a pending InitThread at its next poll. The close itself runs
        // on its own thread and ends with connectListener.onAdded.
        connectListener = callback;
        initTryCount = 0;
        initRunning = false;
        stopHeartbeat();
        new CloseThread(false, false).start();
    }

    /**
     * 启动心跳线程
     */
    public void startHeartbeat() {
        // Any previous heartbeat is stopped first, so only one thread counts beats.
        beatCount = 0;
        if (heartbeatThread != null) {
            heartbeatThread.interrupt();
        }
        heartbeatThread = new HeartbeatThread();
        heartbeatThread.start();
    }

    /**
     * 停止心跳线程
     */
    public void stopHeartbeat() {
        if (heartbeatThread != null) {
            heartbeatThread.interrupt();
            heartbeatThread = null;
        }
    }

    private void resetBeatCount() {
        DebugLog.info(TAG, "clear beat time");
        beatCount = 0;
    }

    /**
     * 根据当前日期对相机进行对时
     */
    private void syncDeviceTime(String deviceTime) {
        // The device time is read as local wall time in the phone's default zone, and only a gap
        // over 60000 ms is corrected. Device 12:00:00 against phone 12:01:30 differs by 90 s, so
        // dateTime is set; 12:00:30 would be left alone. Parse errors are caught and ignored.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            if (!TextUtils.isEmpty(deviceTime)) {
                //将字符串转换成date类型
                Date date = sdf.parse(deviceTime);
                long currentTimeMillis = System.currentTimeMillis();
                long delay = Math.abs(date.getTime() - currentTimeMillis);
                if (delay > 60000) {
                    DebugLog.info(TAG, "auto sync time");
                    String currentTime = sdf.format(currentTimeMillis);
                    ChannelParamCommand command = new ChannelParamCommand();
                    command.setType("dateTime");
                    command.setValue(currentTime);
                    SettingsApi.requestSetSetting(command, new TypedCallback() {
                        @Override
                        public void onError(BaseBO obj) {
                        }

                        public void onChannelType(ChannelTypeBO obj) {

                        }

                        @Override
                        public void onSuccess(BaseBO obj) {
                            onChannelType((ChannelTypeBO) obj);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据当前日期对相机进行对时 设置时区
     */
    private void syncTimeZone(String deviceTime) {
        // Here the device clock is compared with UTC wall time instead of local time, and the time
        // zone is sent before the clock.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            if (!TextUtils.isEmpty(deviceTime)) {
                //将字符串转换成date类型
                Date date = sdf.parse(deviceTime);
                long devieTimeLong = date.getTime();

                Calendar calendar = Calendar.getInstance(Locale.getDefault());
                // 这行代码执行后calendar中的时间就是UTC标准时区的0时区的时间了
                int zoneOffset = calendar.get(Calendar.ZONE_OFFSET);
                int dstOffset = calendar.get(Calendar.DST_OFFSET);
                // Subtracting the zone plus DST offset turns local wall time into UTC wall time.
                // At UTC+8 without DST, 28,800,000 ms come off, so 20:00 becomes 12:00.
                calendar.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));

                long delay = Math.abs(devieTimeLong - calendar.getTime().getTime());
                if (delay > 60000) {
                    DebugLog.info(TAG, "auto sync time");
                    final String currentTime = sdf.format(calendar.getTime().getTime());

                    TimeZoneCommand tzCommand = new TimeZoneCommand();
                    // Sent as the short zone name without DST, a comma, then the country read in
                    // connect.
                    tzCommand.setTimeZone(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT) + "," +
                            country
                    );

                    TimeApi.requestSetTimezone(tzCommand, new TypedCallback<BaseBO>() {
                        @Override
                        public void onError(BaseBO obj) {
                        }

                        @Override
                        public void onSuccess(BaseBO obj) {
                            // The clock is set only after the zone request answers through
                            // onSuccess. It uses the UTC time captured before that request went
                            // out.
                            ChannelParamCommand command = new ChannelParamCommand();
                            command.setType("dateTime");
                            command.setValue(currentTime);
                            SettingsApi.requestSetSetting(command, new TypedCallback() {
                                @Override
                                public void onError(BaseBO obj) {
                                }

                                public void onChannelType(ChannelTypeBO obj) {

                                }

                                @Override
                                public void onSuccess(BaseBO obj) {
                                    onChannelType((ChannelTypeBO) obj);
                                }
                            });
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendClientResult(int msgNo, int msgId, String msgData) {
        DebugLog.info(TAG, "sendClientResult " + msgNo + " " + msgId);
        Message msg = Message.obtain();
        msg.what = msgId;
        msg.arg1 = msgNo;
        msg.obj = msgData;
        handler.sendMessage(msg);
    }

    /**
     * Runs on the handler's thread. 999, -999 and -998 are local status messages. Any other what
     * value is a message id from the device, with arg1 as the request number.
     */
    @Override
    public void onMessage(@NonNull Message msg) {
        int msgId = msg.what;
        int msgNo = msg.arg1;
        String msgString = msg.obj == null ? "" : msg.obj.toString();
        DebugLog.info(TAG, "handle message = " + msgString);
        // With no status listener set, these three fall through to the JSON branch. Their text
        // fails to parse there, and the message is dropped.
        if (SUCCESS_WHAT == msgId && statusListener != null) {
            StatusInfo info = new StatusInfo();
            info.setState(0);
            statusListener.onAdded(info);
        } else if (ERROR_WHAT == msgId && statusListener != null) {
            StatusInfo info = new StatusInfo();
            info.setState(999);
            info.setName(msgString);
            statusListener.onRemoved(info);
        } else if (CONNECT_FAILED_WHAT == msgId && statusListener != null) {
            StatusInfo info = new StatusInfo();
            info.setState(998);
            info.setName(msgString);
            statusListener.onRemoved(info);
        } else {
            JSONObject obj = null;
            try {
                obj = new JSONObject(msgString);
            } catch (JSONException e) {
                DebugLog.error(TAG, e.getMessage());
            }
            if (obj == null) {
                DebugLog.error(TAG, "obj == null");
                return;
            }
            // 601 is a push that is not tied to any request, so it skips the cancel check and goes
            // to every notification listener.
            if (601 == msgId) {
                MediaFileList fileList = new MediaFileList();
                fileList.setFolderPath(obj.optString("type"));
                fileList.setName2(obj.optString("param"));
                try {
                    JSONArray array = new JSONArray(obj.optString("param"));
                    List<MediaFileInfo> urlList = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject itemObj = array.optJSONObject(i);
                        if (itemObj != null) {
                            MediaFileInfo mediaFile = new MediaFileInfo();
                            mediaFile.setPath(itemObj.optString("name"));
                            mediaFile.setFileName(itemObj.optString("thumbnail"));
                            String startTime = itemObj.optString("startTime");
                            String stopTime = itemObj.optString("stopTime");
                            mediaFile.setTime(startTime);
                            // Without a stop time no duration is computed, and size is left unset.
                            if (!TextUtils.isEmpty(stopTime)) {
                                mediaFile.setSize(DataUtils.getDuration(startTime, stopTime));
                            }
                            mediaFile.setIndex(itemObj.optInt("category"));
                            urlList.add(mediaFile);
                        }
                    }
                    fileList.setFiles(urlList);
                } catch (JSONException e) {
                    DebugLog.error(TAG, e.getMessage());
                } finally {
                    // Listeners are called even when param is not a JSON array. In that case they
                    // get the folder path and raw param but no file list.
                    DebugLog.info("test", "mNotificationListenerSparseArray size = " + notificationListeners.size());
                    for (int i = 0; i < notificationListeners.size(); i++) {
                        int key = notificationListeners.keyAt(i);
                        // get the object by the key.
                        EventCallback listener = notificationListeners.get(key);
                        listener.onEvent(fileList);
                    }
                }
            } else {
                // Unknown numbers read as not canceled. A canceled reply is dropped, but its
                // callback stays in responseCallbacks.
                if (canceledRequests.get(msgNo)) {
                    DebugLog.error(TAG, "request is canceled with msgNo = " + msgNo);
                    return;
                }
                // May be null if the number was never registered or clearCallbacks ran; the api
                // handler then receives null.
                TypedCallback callback = responseCallbacks.get(msgNo);
                try {
                    // The request number is added to the reply so handlers can match it.
                    obj.put(MSG_NO_KEY, msgNo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                switch (msgId) {
                    case 1:
                        SettingsApi.onGetAllCurrentSettings(obj, callback);
                        break;
                    case 2:
                        SettingsApi.onGetBatteryLevel(obj, callback);
                        break;
                    case 3:
                        SettingsApi.onGetCameraStatus(obj, callback);
                        break;
                    case 4:
                        SettingsApi.onGetGsensorData(obj, callback);
                        break;
                    case 5:
                        SettingsApi.onGetGps(obj, callback);
                        break;
                    case 6:
                        SettingsApi.onGetDeviceInfo(obj, callback);
                        break;
                    case 186:
                        SettingsApi.onGetPictureSetting(obj, callback);
                        break;
                    case 187:
                        SettingsApi.onSetPictureSetting(obj, callback);
                        break;
                    case 188:
                        SettingsApi.onGetCompressSetting(obj, callback);
                        break;
                    case 189:
                        SettingsApi.onSetCompressSetting(obj, callback);
                        break;
                    case 190:
                        SettingsApi.onGetImageSetting(obj, callback);
                        break;
                    case 191:
                        SettingsApi.onSetImageSetting(obj, callback);
                        break;
                    case 192:
                        SettingsApi.onGetGenericSetting(obj, callback);
                        break;
                    case 193:
                        SettingsApi.onSetGenericSetting(obj, callback);
                        break;
                    case 194:
                        SettingsApi.onGetPromptSetting(obj, callback);
                        break;
                    case 195:
                        SettingsApi.onSetPromptSetting(obj, callback);
                        break;
                    case 196:
                        SettingsApi.onGetAlertSetting(obj, callback);
                        break;
                    case 197:
                        SettingsApi.onSetAlertSetting(obj, callback);
                        break;
                    case 198:
                        SettingsApi.onGetSensorSetting(obj, callback);
                        break;
                    case 199:
                        SettingsApi.onSetSensorSetting(obj, callback);
                        break;
                    case 201:
                        RecordCommands.handleRecordStart(obj, callback);
                        break;
                    case 202:
                        RecordCommands.handleRecordStop(obj, callback);
                        break;
                    case 203:
                        RecordCommands.handleEventRecordStart(obj, callback);
                        break;
                    case 204:
                        RecordCommands.handleAudioRecordStart(obj, callback);
                        break;
                    case 205:
                        RecordCommands.handleAudioRecordStop(obj, callback);
                        break;
                    case 257:
                        SessionApi.handleStartSession(obj, callback);
                        break;
                    case 258:
                        // The link is closed before the stop-session handler runs, so any request
                        // sent from that callback takes the connect-failed path.
                        rtspLock.writeLock().lock();
                        if (rtspClient != null) {
                            DebugLog.info(TAG, "close rtsp in close thread");
                            rtspClient.close();
                            rtspClient = null;
                        }
                        rtspLock.writeLock().unlock();
                        SessionApi.handleStopSession(obj, callback);
                        break;
                    case 301:
                        WifiApi.handleWifiRestart(obj, callback);
                        break;
                    case 302:
                        WifiApi.handleStaParam(obj, callback);
                        break;
                    case 303:
                        WifiApi.handleSetStaParam(obj, callback);
                        break;
                    case 304:
                        WifiApi.handleApParam(obj, callback);
                        break;
                    case 305:
                        WifiApi.handleSetApParam(obj, callback);
                        break;
                    case 306:
                        WifiApi.handleGet4gParam(obj, callback);
                        break;
                    case 307:
                        WifiApi.handleSet4gParam(obj, callback);
                        break;
                    case 398:
                        WifiApi.handleNetworkSetting(obj, callback);
                        break;
                    case 399:
                        WifiApi.handleSetNetworkSetting(obj, callback);
                        break;
                    case 401:
                        StorageApi.handleSdLetter(obj, callback);
                        break;
                    case 402:
                        StorageApi.handleSdInfo(obj, callback);
                        break;
                    case 403:
                        StorageApi.handleSdLockStatus(obj, callback);
                        break;
                    case 404:
                        StorageApi.handleSdPassword(obj, callback);
                        break;
                    case 405:
                        StorageApi.handleFormat(obj, callback);
                        break;
                    case 498:
                        StorageApi.handleStorageSetting(obj, callback);
                        break;
                    case 499:
                        StorageApi.handleSetStorageSetting(obj, callback);
                        break;
                    case 501:
                        TimeApi.onGetDaylightTime(obj, callback);
                        break;
                    case 502:
                        TimeApi.onSetDaylightTime(obj, callback);
                        break;
                    case 503:
                        TimeApi.onGetTimezone(obj, callback);
                        break;
                    case 504:
                        TimeApi.onSetTimezone(obj, callback);
                        break;
                    case 598:
                        TimeApi.onGetTimeSetting(obj, callback);
                        break;
                    case 599:
                        TimeApi.onSetTimeSetting(obj, callback);
                        break;
                    case 701:
                        PlatformApi.handlePlatformConnInfo(obj, callback);
                        break;
                    case 702:
                        PlatformApi.handleSetPlatformConnInfo(obj, callback);
                        break;
                    case 1901:
                        CapabilityCommands.handleCapabilities(obj, callback);
                        break;
                    case 1911:
                        CapabilityCommands.handleImageCapabilities(obj, callback);
                        break;
                    case 1921:
                        CapabilityCommands.handleDeviceCapabilities(obj, callback);
                        break;
                    case 1931:
                        CapabilityCommands.handleNetworkCapabilities(obj, callback);
                        break;
                    case 1941:
                        CapabilityCommands.handleStorageCapabilities(obj, callback);
                        break;
                    case 1951:
                        CapabilityCommands.handleIntelligentCapabilities(obj, callback);
                        break;
                    case 1952:
                        CapabilityCommands.handlePromptCapabilities(obj, callback);
                        break;
                    case 1953:
                        CapabilityCommands.handleAlertCapabilities(obj, callback);
                        break;
                    case 1954:
                        CapabilityCommands.handleSensorCapabilities(obj, callback);
                        break;
                    case 1961:
                        CapabilityCommands.handleTimeCapabilities(obj, callback);
                        break;
                    case 1971:
                        CapabilityCommands.handleImageWithoutStreamCapabilities(obj, callback);
                        break;
                    case 1981:
                        CapabilityCommands.handleImageWithStreamCapabilities(obj, callback);
                        break;
                    case 2201:
                        SystemApi.handleReset(obj, callback);
                        break;
                    case 2202:
                        SystemApi.handleReboot(obj, callback);
                        break;
                    case 2203:
                        SystemApi.handleShutdown(obj, callback);
                        break;
                    case 2204:
                        SystemApi.handleUpgrade(obj, callback);
                        break;
                    case 2205:
                        // A 2205 reply counts as a heartbeat and keeps HeartbeatThread from
                        // restarting the connection.
                        resetBeatCount();
                        SettingsApi.onGetSetting(obj, callback);
                        break;
                    case 2206:
                        SettingsApi.onSetSetting(obj, callback);
                        break;
                    case 2207:
                        SettingsApi.onGetUpgradePath(obj, callback);
                        break;
                    case 2208:
                        SettingsApi.onGetActiveStatus(obj, callback);
                        break;
                    case 2209:
                        SettingsApi.onGetOsdInfo(obj, callback);
                        break;
                    case 2210:
                        SettingsApi.onSetOsdInfo(obj, callback);
                        break;
                    case 2211:
                        SystemApi.handleUpgradeFilePath(obj, callback);
                        break;
                    case 2301:
                        FileCommands.handleVideoFileList(obj, callback);
                        break;
                    case 2302:
                        FileCommands.handleImageFileList(obj, callback);
                        break;
                    case 2303:
                        FileCommands.handleAudioFileList(obj, callback);
                        break;
                    case 2304:
                        FileCommands.handleDeleteFile(obj, callback);
                        break;
                    case 2305:
                        FileCommands.handleTotalNum(obj, callback);
                        break;
                    case 2306:
                        FileCommands.handleRecordStatusByMonth(obj, callback);
                        break;
                    case 2307:
                        FileCommands.handleLockMediaFile(obj, callback);
                        break;
                    case 2308:
                        FileCommands.handleUnlockMediaFile(obj, callback);
                        break;
                    case 2401:
                        CustomCommands.handleCustom(obj, callback);
                        break;
                    case 2402:
                        CustomCommands.handleSetCustom(obj, callback);
                        break;
                    case 2501:
                        RecordCommands.handleStartPreview(obj, callback);
                        break;
                    case 2502:
                        RecordCommands.handleStopPreview(obj, callback);
                        break;
                    case 2503:
                        RecordCommands.handleStartPlayback(obj, callback);
                        break;
                    case 2504:
                        RecordCommands.handleStopPreviewRequest(obj, callback);
                        break;
                    case 2505:
                        RecordCommands.handleStartAudio(obj, callback);
                        break;
                    case 2506:
                        RecordCommands.handleStopAudio(obj, callback);
                        break;
                    case 2507:
                        RecordCommands.handleTakePhoto(obj, callback);
                        break;
                    case 2508:
                        RecordCommands.handleSetRecordLockStatus(obj, callback);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 断开连接,或重新启动初始化线程
     */
    private class CloseThread extends Thread {
        private boolean restart = false;
        private boolean resetInstance = false;

        CloseThread(boolean restart, boolean resetInstance) {
            this.restart = restart;
            this.resetInstance = resetInstance;
        }

        @Override
        public void run() {
            // Restart only starts a new InitThread; that thread closes the old rtspClient under
            // the write lock.
            if (restart) {
                initThread = new InitThread();
                initThread.start();
            } else {
                // Clearing initThread makes isConnecting false at once. The client is disconnected
                // and closed under the write lock before connectListener.onAdded reports
                // completion.
                initThread = null;
                rtspLock.writeLock().lock();
                if (rtspClient != null) {
                    DebugLog.info(TAG, "close rtsp in close thread");
                    rtspClient.clearSendQueue();
                    rtspClient.close();
                    rtspClient = null;
                }
                rtspLock.writeLock().unlock();
                if (connectListener != null) {
                    StatusInfo info = new StatusInfo();
                    connectListener.onAdded(info);
                }
            }
            // Dropping the singleton makes the next getInstance build a new client. Every call in
            // this class passes false.
            if (resetInstance) {
                instance = null;
            }
        }
    }

    /**
     * 心跳线程,超时后重新连接
     */
    private class HeartbeatThread extends Thread {
        private boolean running = true;

        private int tick = 0;

        /**
         * Clearing running is what actually stops the loop. The InterruptedException from sleep is
         * caught inside the loop, so an interrupt alone would only cut one sleep short.
         */
        @Override
        public void interrupt() {
            running = false;
            super.interrupt();
        }

        @Override
        public void run() {
            // One pass per second. The dateTime query goes out on every fourth pass (passes 5, 9,
            // 13, ...). beatCount rises by one per pass until a 2205 reply resets it.
            while (running) {
                try {
                    if (tick == 4) {
                        TypeRequest request = new TypeRequest();
                        request.setType("dateTime");
                        SettingsApi.requestGetSetting(request, new TypedCallback() {

                            @Override
                            public void onError(BaseBO obj) {
                            }

                            // Runs only when autoSync is on. timeZoneSync chooses the UTC-based
                            // path with a time zone update instead of plain local time.
                            public void onChannelValue(ChannelValueBO obj) {
                                if (autoSync) {
                                    if (timeZoneSync) {
                                        syncTimeZone(obj.getValue());
                                    } else {
                                        syncDeviceTime(obj.getValue());
                                    }
                                }
                            }

                            @Override
                            public void onSuccess(BaseBO obj) {
                                onChannelValue((ChannelValueBO) obj);
                            }
                        });
                        tick = 0;
                    }
                    tick++;
                    beatCount++;
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // This is checked only while running, so a stopped heartbeat never schedules a
                // reconnect. After 11 passes without a reset, a restarting CloseThread builds a
                // new InitThread and this thread ends.
                if (running) {
                    if (beatCount > 10) {
                        beatCount = 0;
                        DebugLog.error(TAG, "heartbeatthread close thread");
                        new CloseThread(true, false).start();
                        running = false;
                    }
                }
            }
        }
    }

    /**
     * 初始化线程,建立rtsp连接
     */
    private class InitThread extends Thread {
        private final static int MAX_TRY_COUNT = 10;

        private boolean connecting = true;

        InitThread() {
            // Set when each thread is created, including restarts from CloseThread, so a new
            // attempt runs even after an earlier disconnect.
            initRunning = true;
        }

        @Override
        public void run() {
            try {
                // The old client is closed under the write lock, so senders holding the read lock
                // never use a client while it is being closed.
                rtspLock.writeLock().lock();
                if (rtspClient != null) {
                    DebugLog.debug(TAG, "close rtsp in init thread");
                    rtspClient.close();
                    rtspClient = null;
                }
                rtspLock.writeLock().unlock();
                DebugLog.debug(TAG, "change local port " + useAltPort);
                // The port of the second address follows useAltPort, and that choice carries over
                // to later connects.
                rtspClient = new RtspClient(new InetSocketAddress(DEFAULT_HOST, 7878),
                        new InetSocketAddress(host, useAltPort ? 9696 : 9695));
                rtspClient.setValueListener(rtspListener);
                rtspClient.start();
                DebugLog.info(TAG, "InitThread run");
                while (initRunning && !rtspClient.isConnected()) {
                    initTryCount++;
                    // Giving up posts ERROR_WHAT, which reaches the status listener as state 999.
                    if (initTryCount > MAX_TRY_COUNT) {
                        DebugLog.error(TAG, "init count is max than MAX_TRY_COUNT");
                        Message msgFail = Message.obtain();
                        msgFail.what = ERROR_WHAT;
                        msgFail.obj = "connect failed";
                        handler.sendMessage(msgFail);
                        initTryCount = 0;
                        connecting = false;
                        return;
                    }
                    // On the fifth failed poll, the port flips between 9695 and 9696 and a fresh
                    // InitThread takes over. initTryCount is not reset on that path, so the new
                    // thread counts on from 5 and gives up when it reaches 11, with no second
                    // flip.
                    if (initTryCount == MAX_TRY_COUNT / 2) {
                        DebugLog.error(TAG, "init count is max than half of MAX_TRY_COUNT");
                        useAltPort = !useAltPort;
                        new CloseThread(true, false).start();
                        return;
                    }
                    sleep(1000);
                }
                // disconnect ended the wait. Nothing is reported, and the counter is cleared for
                // the next connect.
                if (!initRunning) {
                    DebugLog.info(TAG, "InitThread Connected failed");
                    initTryCount = 0;
                    connecting = false;
                    return;
                } else {
                    DebugLog.info(TAG, "InitThread Connected success");
                }
                initTryCount = 0;
                connecting = false;
                Message msgSuccess = Message.obtain();
                msgSuccess.what = SUCCESS_WHAT;
                handler.sendMessage(msgSuccess);
            } catch (InterruptedException e) {
                // An interruption reaches the status listener as state 999, like an exhausted
                // retry.
                DebugLog.error(TAG, "InterruptedException : " + e.getMessage());
                Message msgFail = Message.obtain();
                msgFail.what = ERROR_WHAT;
                msgFail.obj = "InterruptedException";
                handler.sendMessage(msgFail);
            }
        }
    }

    private ValueListener rtspListener = new ValueListener() {
        @Override
        public void onValue(String result, int type) {
            // While the counter is exactly 1, incoming data is taken as the reply to that first
            // request. It is plain hex with no header or encryption, and it is decoded and routed
            // as message 257 (start session). setMsgCounter can move traffic into or out of this
            // branch.
            if (1 == msgCounter) {
                byte[] decryptContent;
                try {
                    decryptContent = DataUtils.hexStringToBytes(result);
                } catch (Exception e) {
                    DebugLog.error(TAG, e.getMessage());
                    return;
                }
                if (decryptContent == null) {
                    DebugLog.error(TAG, "hexStrToBytes == null");
                    return;
                }
                String msgStr = new String(decryptContent, Charset.forName("UTF-8"));
                DebugLog.info("SessionTrace", "get start session result is " + msgStr);
                sendClientResult(msgCounter, 257, msgStr);
            } else {
                DebugLog.info(TAG, "get result is " + result);
                int start;
                // Data may arrive split, or with several frames at once. It is collected here and
                // consumed frame by frame below, so an incomplete tail survives until the next
                // call.
                pendingBuffer.append(result);
                // 每条消息以十六进制 "41424243" 开头, 后跟12字节的消息头
                while (pendingBuffer.indexOf("41424243") != -1) {
                    start = pendingBuffer.indexOf("41424243");
                    // Bytes before the marker cannot belong to a frame that can be completed. They
                    // are discarded so the frame starts at index 0, which every later offset
                    // assumes.
                    if (start != 0) {
                        DebugLog.info(TAG, "delete start = " + start);
                        pendingBuffer.delete(0, start);
                    }
                    byte[] decryptContent = DataUtils.hexStringToBytes(pendingBuffer.toString());
                    // Fewer than 12 decoded bytes means the header itself is incomplete. The hex
                    // stays buffered, and parsing resumes when the next chunk is appended.
                    if (decryptContent == null || decryptContent.length < 12) {
                        break;
                    }
                    String msgStr = new String(decryptContent, Charset.forName("UTF-8"));
                    // Header layout: bytes 4 to 7 carry the request number and bytes 8 to 11 the
                    // body length.
                    byte[] msgHeaderContent = new byte[12];
                    //得到消息头部
                    System.arraycopy(decryptContent, 0, msgHeaderContent, 0, 12);
                    //解析消息内容
                    byte[] msgHeaderNoByte = new byte[4];
                    System.arraycopy(msgHeaderContent, 4, msgHeaderNoByte, 0, 4);
                    byte[] msgHeaderLenByte = new byte[4];
                    System.arraycopy(msgHeaderContent, 8, msgHeaderLenByte, 0, 4);
                    int msgHeaderNo = 0;
                    int msgHeaderLen = 0;
                    try {
                        msgHeaderNo = DataUtils.bytesToInt(msgHeaderNoByte, 0);
                        msgHeaderLen = DataUtils.bytesToInt(msgHeaderLenByte, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    DebugLog.info(TAG, "msgHeaderNo = " + msgHeaderNo + " msgLen = " + msgHeaderLen);
                    DebugLog.info(TAG, "msgHeaderLen = 12 msgLen = " + msgHeaderLen + " " +
                            "msgStr = " + msgStr.length());

                    // A negative length cannot describe a frame. Deleting 8 hex characters removes
                    // only this 4-byte marker, so the next search finds a later marker instead of
                    // looping on the same one.
                    if (msgHeaderLen < 0) {
                        DebugLog.info(TAG, "invalid msgLen = " + msgHeaderLen);
                        pendingBuffer.delete(0, 8);
                        continue;
                    }
                    // The body has not fully arrived yet. For example, length 40 needs 52 decoded
                    // characters; if only 30 are available the loop stops and the partial frame
                    // stays at the front of the buffer.
                    if (msgHeaderLen > msgStr.length() - 12) {
                        DebugLog.info(TAG, 12 + msgHeaderLen + " > " + msgStr.length());
                        break;
                    }
                    // The body is cut from the decoded string, so the length is counted and
                    // applied in characters of that string, starting at offset 12.
                    String message = msgStr.substring(12, 12 + msgHeaderLen);
                    DebugLog.info(TAG, "message = " + message);
                    String messageContent;
                    DebugLog.info("SessionTrace", "message start decrypt = " + message);
                    // Bodies are decrypted with the key stored by handleToken; the result is
                    // expected to be JSON carrying msgId.
                    messageContent = AESUtils.decrypt(message, aesKey);
                    DebugLog.info("SessionTrace", "message end decrypt = " + messageContent);
                    // If the body is not JSON or has no msgId, the id stays 0. That id matches no
                    // case in handleMessage and is not the push id, so the reply reaches no
                    // handler.
                    int msgId = 0;
                    try {
                        JSONObject jsonObject = new JSONObject(messageContent);
                        msgId = jsonObject.getInt(MSG_ID_KEY);
                    } catch (Exception e) {
                        DebugLog.info(TAG, e.getMessage());
                    }
                    sendClientResult(msgHeaderNo, msgId, messageContent);
                    String msgHeaderHex = DataUtils.bytesToHexString(msgHeaderContent);
                    String messageHex = DataUtils.bytesToHexString(message.getBytes());
                    // Each byte is two hex characters, so a 12-byte header is 24 characters. With
                    // a 20-byte body the frame takes 24 + 40 = 64 characters, which are removed
                    // here before the next marker search.
                    if (msgHeaderHex != null && messageHex != null) {
                        pendingBuffer.delete(0, msgHeaderHex.length() + messageHex.length());
                    }
                }
                DebugLog.info(TAG, "after while message = " + pendingBuffer.toString());
            }
        }

    };

}

/*
 * Keeps one process-wide JSON-over-socket session with the device and routes its replies to
 * screens. InitThread opens an RtspClient from the phone's Wi-Fi address to port 7878 on serverIp,
 * retrying once a second and switching local port halfway, then sends message 257 with token 0.
 * Outgoing commands are fastjson objects carrying the stored token, written as UTF-8 bytes only
 * while the client reports connected. Incoming text goes through resultCallback, which joins
 * fragments and splits glued objects, and dispatchResult hands each object to listeners by msg_id.
 * InitThread, HeartBeatThread and DisconnectThread share keepRunning, initThread, retryCount and
 * beatCount to drive connecting, liveness and teardown.
 */
package com.hikvision.automobile.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calverel.library.CalverelClient;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.listener.MessageCallback;
import com.hikvision.automobile.listener.ResultCallback;
import com.hikvision.automobile.model.DeviceFileModel;
import com.hikvision.automobile.model.MediaFileModel;
import com.hikvision.automobile.model.NotificationJson;
import com.hikvision.automobile.model.SendParamsJson;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DeviceClient {
    private static final String TAG = DeviceClient.class.getSimpleName();
    /**
     * Created on first getInstance call; a DisconnectThread started with clearListeners nulls it,
     * so the next getInstance call builds a fresh object with default state.
     */
    private static DeviceClient instance;
    private Context context;
    private RtspClient client;
    private InitThread initThread;
    /**
     * Set true at the start of every InitThread run and false by endClient and destroyClient, so a
     * connect loop in progress stops at its next check.
     */
    private boolean keepRunning = true;
    /**
     * Counts one-second connect attempts across InitThread instances. The halfway switch hands
     * over without resetting it, so the next thread goes on from 5 and gives up when the count
     * passes 10.
     */
    private int retryCount;
    private int token;
    /**
     * Raised once a second by HeartBeatThread and zeroed by clearBeatCount; when it passes 10,
     * about 11 seconds without a clear, the heartbeat forces a reconnect.
     */
    private int beatCount;
    private String serverIp = CalverelClient.DEFAULT_HOST;
    private HeartBeatThread heartBeatThread;
    /**
     * Chooses the local port 9696 when true and 9695 when false; flipped on restartInitThread and
     * at half the retry limit.
     */
    private boolean useAltPort = false;
    /**
     * Holds text that failed to parse as JSON so the next onResult call can put it in front of the
     * new chunk.
     */
    private String partialMessage = "";
    /**
     * Its write lock is held around closing and nulling client in dispatchResult and InitThread.
     */
    private ReadWriteLock connectionLock = new ReentrantReadWriteLock();

    private String normalPath;
    private String normalType;

    private String eventPath;
    private String eventType;

    private String imgPath;
    private String imgType;

    /**
     * Mutable pair, so a listener and its event ids can be swapped in place for an existing key.
     */
    private static class ListenerEntry {
        public MessageCallback listener;
        public List<Integer> eventIds;

        ListenerEntry(MessageCallback listener, List<Integer> eventIds) {
            this.listener = listener;
            this.eventIds = eventIds;
        }
    }

    /**
     * Keyed by the caller-chosen cls string; a ConcurrentHashMap, so dispatchResult can iterate on
     * the receive thread while screens register or unregister without a
     * ConcurrentModificationException.
     */
    private Map<String, ListenerEntry> listeners = new ConcurrentHashMap<>();


    public static DeviceClient getInstance() {
        if (instance == null) {
            instance = new DeviceClient();
        }
        return instance;
    }

    private DeviceClient() {
    }

    /**
     * Stores context for the Wi-Fi address lookup and the path preferences, then starts connecting
     * in the background. Calls are ignored while an InitThread still has running set.
     */
    public void initClient(Context context) {
        Logger.info(TAG, "initClient");
        if (context == null || resultCallback == null) {
            Logger.error(TAG, "param can not be null!");
            return;
        }
        if (initThread != null && initThread.running) {
            Logger.info(TAG, "client is connecting,please wait the connecting finish");
            return;
        }
        Logger.info(TAG, "initClient initThread start");
        this.context = context;
        retryCount = 0;
        initThread = new InitThread();
        initThread.start();
    }

    /**
     * Clears listeners and the retry count at once, then destroyClient sends the stop message,
     * clears listeners again and drops the singleton on a background thread.
     */
    public void reset() {
        listeners.clear();
        retryCount = 0;
        stopHeartBeat();
        destroyClient();
    }

    public void stopClient() {
        Logger.info(TAG, "stopClient()");
        stopHeartBeat();
        endClient();
    }

    /**
     * Sends the stop message without reconnecting; nulling initThread there also ends any
     * InitThread still looping, since its loop requires initThread == this.
     */
    public void endClient() {
        keepRunning = false;
        Logger.info(TAG, "endClient close thread");
        new DisconnectThread(false, false).start();
    }

    /**
     * Same as endClient, but the DisconnectThread also clears every listener and nulls the
     * singleton.
     */
    public void destroyClient() {
        keepRunning = false;
        Logger.info(TAG, "destroyClient close thread");
        new DisconnectThread(false, true).start();
    }

    /**
     * The old thread's interrupt override sets its running flag false, so it leaves its loop
     * rather than beating beside the new one.
     */
    public void startHeartBeat() {
        if (heartBeatThread != null) {
            heartBeatThread.interrupt();
        }
        heartBeatThread = new HeartBeatThread();
        heartBeatThread.start();
    }

    public void clearBeatCount() {
        Logger.info(TAG, "clear beat time");
        beatCount = 0;
    }

    public void stopHeartBeat() {
        Logger.info(TAG, "stopHeartBeat()");
        if (heartBeatThread != null) {
            heartBeatThread.interrupt();
            heartBeatThread = null;
        }
    }

    /**
     * Flips the local port and reconnects: the DisconnectThread sends 258, then starts a new
     * InitThread that binds to the other port.
     */
    public void restartInitThread(Context context) {
        useAltPort = !useAltPort;
        retryCount = 0;
        this.context = context;
        Logger.info(TAG, "restartInitThread close thread");
        new DisconnectThread(true, false).start();
    }

    /**
     * UI界面注册通知
     *
     * @param cls      地址
     * @param eventIds 事件列表
     * @param listener 事件监听
     */
    public void registerListener(String cls, List<Integer> eventIds, MessageCallback listener) {
        // A null or empty id list or a null listener is rejected and leaves any earlier
        // registration for cls in place.
        if (eventIds == null || listener == null || eventIds.size() == 0) {
            Logger.error(TAG, "register param should not be null and list should contain values");
            return;
        }

        // Re-registering an existing key ends with a new entry under that key, because the put
        // below runs in both cases.
        if (listeners.containsKey(cls)) {
            listeners.get(cls).listener = listener;
            listeners.get(cls).eventIds = eventIds;
        }
        listeners.put(cls, new ListenerEntry(listener, eventIds));
    }

    public void unregisterListener(String cls) {
        if (listeners.containsKey(cls)) {
            listeners.remove(cls);
        }
    }

    /**
     * 向行车记录仪发送命令
     *
     * @param token  会话令牌
     * @param msg_id 消息ID
     * @param param  参数
     * @param type   类型
     */
    public void sendCommand(int token, int msg_id, String param, String type) {
        // Uses the token passed in rather than the stored one. When there is no connected client
        // the failure goes through resultCallback, so for example msg_id 257 reaches listeners of
        // 257 as the text amba_send_failed.
        SendParamsJson sendParams = new SendParamsJson();
        sendParams.setToken(token);
        sendParams.setMsg_id(msg_id);
        sendParams.setParam(param);
        sendParams.setType(type);
        String sendString = JSON.toJSONString(sendParams);
        Logger.info(TAG, "send json is " + sendString);
        if (client != null && client.isConnected()) {
            client.sendData(sendString.getBytes(Charset.forName("UTF-8")));
        } else {
            resultCallback.onResult("amba_send_failed", msg_id);
        }
    }

    /**
     * 使用当前令牌向行车记录仪发送消息
     *
     * @param event_id 事件ID
     * @param json     参数字段
     * @param param    类型字段
     */
    public void sendMessage(int event_id, String json, String param) {
        // Uses the stored token; json fills the param field and param fills the type field.
        SendParamsJson sendParams = new SendParamsJson();
        sendParams.setToken(token);
        sendParams.setMsg_id(event_id);
        sendParams.setParam(json);
        sendParams.setType(param);
        String sendString = JSON.toJSONString(sendParams);
        Logger.info(TAG, "send json is " + sendString);
        if (client != null && client.isConnected()) {
            client.sendData(sendString.getBytes(Charset.forName("UTF-8")));
        } else {
            resultCallback.onResult("amba_send_failed", event_id);
        }
    }

    public void setWifiStation(String ssid, String passwd) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", token);
        jsonObject.put("msg_id", 1554);
        jsonObject.put("ssid", ssid);
        jsonObject.put("passwd", passwd);
        String sendString = JSON.toJSONString(jsonObject);
        // Unlike sendCommand, a missing connection drops the request silently; the log leaves out
        // the JSON so the Wi-Fi password is not written out.
        Logger.info(TAG, "send json, msg_id is 1554");
        if (client != null && client.isConnected()) {
            client.sendData(sendString.getBytes(Charset.forName("UTF-8")));
        }
    }

    public void setWifiAp(String ssid, String passwd) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", token);
        jsonObject.put("msg_id", 1552);
        jsonObject.put("ssid", ssid);
        jsonObject.put("passwd", passwd);
        String sendString = JSON.toJSONString(jsonObject);
        // Same silent drop and password-free log as setWifiStation, with msg_id 1552.
        Logger.info(TAG, "send json, msg_id is 1552");
        if (client != null && client.isConnected()) {
            client.sendData(sendString.getBytes(Charset.forName("UTF-8")));
        }
    }

    public void setWifiMode(String mode) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", token);
        jsonObject.put("msg_id", 2);
        // Sent as msg_id 2 for channel "1" with type wifi_mode; the mode string goes unchecked.
        jsonObject.put("chan_no", "1");
        jsonObject.put("type", "wifi_mode");
        jsonObject.put("param", mode);
        String sendString = JSON.toJSONString(jsonObject);
        Logger.info(TAG, "send json is " + sendString);
        if (client != null && client.isConnected()) {
            client.sendData(sendString.getBytes(Charset.forName("UTF-8")));
        }
    }

    public void setRtspConfig(String enable, String ip, int port, String id) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", token);
        // Both RTSP setters use msg_id 2049; setRtspConfigWithType differs only by adding the
        // integer type field.
        jsonObject.put("msg_id", 2049);
        jsonObject.put("enable", enable);
        jsonObject.put("ip", ip);
        jsonObject.put("port", port);
        jsonObject.put("id", id);
        String sendString = JSON.toJSONString(jsonObject);
        Logger.info(TAG, "send json is " + sendString);
        if (client != null && client.isConnected()) {
            client.sendData(sendString.getBytes(Charset.forName("UTF-8")));
        }
    }

    public void setRtspConfigWithType(String enable, String ip, int port, String id, int type) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", token);
        jsonObject.put("msg_id", 2049);
        jsonObject.put("enable", enable);
        jsonObject.put("ip", ip);
        jsonObject.put("port", port);
        jsonObject.put("id", id);
        jsonObject.put("type", type);
        String sendString = JSON.toJSONString(jsonObject);
        Logger.info(TAG, "send json is " + sendString);
        if (client != null && client.isConnected()) {
            client.sendData(sendString.getBytes(Charset.forName("UTF-8")));
        }
    }

    public void setSdStatus(String sd_status, String format) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", token);
        jsonObject.put("msg_id", 102);
        jsonObject.put("sd_status", sd_status);
        jsonObject.put("format", format);
        String sendString = JSON.toJSONString(jsonObject);
        Logger.info(TAG, "send json is " + sendString);
        if (client != null && client.isConnected()) {
            client.sendData(sendString.getBytes(Charset.forName("UTF-8")));
        }
    }

    public void setSdPassword(String pwd) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", token);
        jsonObject.put("msg_id", 104);
        jsonObject.put("sd_passwd", pwd);
        String sendString = JSON.toJSONString(jsonObject);
        // The log shows only the message id, so the SD card password never reaches the log.
        Logger.info(TAG, "send json, msg_id is 104");
        if (client != null && client.isConnected()) {
            client.sendData(sendString.getBytes(Charset.forName("UTF-8")));
        }
    }

    public void setTimeZone(String time_zone) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", token);
        jsonObject.put("msg_id", 114);
        jsonObject.put("time_zone", time_zone);
        String sendString = JSON.toJSONString(jsonObject);
        Logger.info(TAG, "send json is " + sendString);
        if (client != null && client.isConnected()) {
            client.sendData(sendString.getBytes(Charset.forName("UTF-8")));
        }
    }

    public void setDaylightSaving(String daylight_saving, String start_date, String start_time, String end_date, String end_time, String dst_bias) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", token);
        jsonObject.put("msg_id", 112);
        jsonObject.put("daylight_saving", daylight_saving);
        jsonObject.put("start_date", start_date);
        jsonObject.put("start_time", start_time);
        jsonObject.put("end_date", end_date);
        jsonObject.put("end_time", end_time);
        jsonObject.put("DST_Bias", dst_bias);
        String sendString = JSON.toJSONString(jsonObject);
        Logger.info(TAG, "send json is " + sendString);
        if (client != null && client.isConnected()) {
            client.sendData(sendString.getBytes(Charset.forName("UTF-8")));
        }
    }

    public void deleteFiles(List<String> files) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", token);
        jsonObject.put("msg_id", 2304);
        JSONArray array = new JSONArray();
        // Copies each name in order into the "list" array; an empty list sends an empty array and
        // a null list throws a NullPointerException.
        for (int i = 0; i < files.size(); i++) {
            String file = files.get(i);
            array.add(file);
        }
        jsonObject.put("list", array);
        String sendString = JSON.toJSONString(jsonObject);
        Logger.info(TAG, "send json is " + sendString);
        if (client != null && client.isConnected()) {
            client.sendData(sendString.getBytes(Charset.forName("UTF-8")));
        }
    }

    public void sendParamArray(JSONArray array) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", token);
        jsonObject.put("msg_id", 802);
        jsonObject.put("chan_no", "1");
        jsonObject.put("param", array);
        String sendString = JSON.toJSONString(jsonObject);
        Logger.info(TAG, "send json is " + sendString);
        if (client != null && client.isConnected()) {
            client.sendData(sendString.getBytes(Charset.forName("UTF-8")));
        } else {
            // Like sendCommand, reports amba_send_failed with id 802 so listeners of 802 learn of
            // the failure.
            resultCallback.onResult("amba_send_failed", 802);
        }
    }

    private void dispatchResult(int msgId, String message) {

        // 如果断开连接，则释放socket连接资源（eventID 258）
        if (258 == msgId) {
            Logger.info(TAG, "sendClientResult rwl.writeLock().lock()");
            connectionLock.writeLock().lock();
            if (client != null) {
                Logger.info(TAG, "AMBA_STOP_SESSION close rtsp");
                client.closeConnection();
                client = null;
            }
            connectionLock.writeLock().unlock();
            Logger.info(TAG, "sendClientResult rwl.writeLock().unlock()");
        }

        // 向注册监听且监听了该事件的UI推送消息
        for (ListenerEntry entry : listeners.values()) {
            // contains boxes msgId to an Integer, so a listener gets only the ids it listed; a
            // message no entry lists is dropped.
            if (entry.eventIds.contains(msgId)) {
                entry.listener.postMessage(msgId, message);
            }
        }

    }

    /**
     * Receives both raw chunks from RtspClient and the local markers amba_send_failed and
     * amba_connect_failed.
     */
    private ResultCallback resultCallback = new ResultCallback() {

        @Override
        public void onResult(String result, int msgId) {
            Logger.info(TAG, "get result is " + result);
            // A failure marker throws away any buffered fragment, so it is never joined to a
            // marker or to data from a later session.
            if ("amba_send_failed".equalsIgnoreCase(result) || "amba_connect_failed".equals(result)) {
                partialMessage = "";
            } else if (!StringUtils.isEmpty(partialMessage)) {
                result = partialMessage + result;
                partialMessage = "";
            }

            // A chunk may hold several objects back to back. For {"a":1}{"b":2}, splitting on }{
            // gives {"a":1 and "b":2}; the first piece gets } appended and the last gets { in
            // front, and middle pieces get both. The -1 limit keeps a trailing empty piece, so a
            // chunk ending in }{ leaves { buffered for the next call.
            if (result.contains("}{")) {
                String[] jsons = result.split("\\}\\{", -1);
                Logger.debug(TAG, "split " + jsons.length);
                for (int i = 0; i < jsons.length; i++) {
                    if (i == 0) {
                        String json = jsons[i] + "}";
                        Logger.debug(TAG, "split " + i + json);
                        try {
                            // Parsing only checks that the piece is valid; a failing piece becomes
                            // partialMessage, and each later failure replaces it.
                            JSON.parseObject(json);
                        } catch (Exception e) {
                            e.printStackTrace();
                            partialMessage = json;
                            continue;
                        }
                        // The message id read by JsonParser is the routing key for dispatchResult.
                        int eventId = com.hikvision.automobile.utils.JsonParser.parseMsgId(json);
                        dispatchResult(eventId, json);
                    } else if (i == (jsons.length - 1)) {
                        // A tail cut off mid-object fails to parse here and is kept, so the next
                        // chunk completes it.
                        String json = "{" + jsons[i];
                        Logger.debug(TAG, "split " + i + json);
                        try {
                            JSON.parseObject(json);
                        } catch (Exception e) {
                            e.printStackTrace();
                            partialMessage = json;
                            continue;
                        }
                        int eventId = com.hikvision.automobile.utils.JsonParser.parseMsgId(json);
                        dispatchResult(eventId, json);
                    } else {
                        String json = "{" + jsons[i] + "}";
                        Logger.debug(TAG, "split " + i + json);
                        try {
                            JSON.parseObject(json);
                        } catch (Exception e) {
                            e.printStackTrace();
                            partialMessage = json;
                            continue;
                        }
                        int eventId = com.hikvision.automobile.utils.JsonParser.parseMsgId(json);
                        dispatchResult(eventId, json);
                    }
                }
            } else {
                if ("amba_connect_failed".equals(result)) {
                    // Connection failure is always routed under id -9, whatever msgId was passed
                    // in.
                    dispatchResult(-9, "amba_connect_failed");
                } else if ("amba_send_failed".equalsIgnoreCase(result)) {
                    dispatchResult(msgId, "amba_send_failed");
                } else {
                    try {
                        // A single unparsable chunk is buffered whole and nothing is dispatched
                        // until a later chunk completes it.
                        JSON.parseObject(result);
                    } catch (Exception e) {
                        Logger.debug(TAG, e.getMessage());
                        partialMessage = result;
                        return;
                    }
                    int eventId = com.hikvision.automobile.utils.JsonParser.parseMsgId(result);
                    dispatchResult(eventId, result);
                }
            }
        }
    };

    private class InitThread extends Thread {
        boolean running = true;
        /**
         * retryCount is raised before the checks, so the port switch happens at count 5 and the
         * give-up on the pass where it reaches 11.
         */
        static final int MAX_TRY_COUNT = 10;

        InitThread() {

        }

        @Override
        public void run() {
            // Set again here so an earlier endClient or destroyClient does not stop this fresh
            // attempt.
            keepRunning = true;
            try {
                Logger.info(TAG, "InitThread rwl.writeLock().lock()");
                // Any earlier client is closed under the write lock before a new one replaces it.
                connectionLock.writeLock().lock();
                if (client != null) {
                    Logger.info(TAG, "close rtsp in init thread");
                    client.closeConnection();
                    client = null;
                }
                connectionLock.writeLock().unlock();
                Logger.info(TAG, "InitThread rwl.writeLock().unlock()");
                Logger.info(TAG, "change local port " + useAltPort);
                // Connects to port 7878 on serverIp from the Wi-Fi address, bound to local port
                // 9696 or 9695 as useAltPort selects.
                client = new RtspClient(new InetSocketAddress(serverIp, 7878), new InetSocketAddress(NetworkUtils.getWifiIpAddress(context), useAltPort ? 9696 : 9695));
                client.setListener(resultCallback);
                client.start();
                Logger.info(TAG, "InitThread run");
                // The loop also ends when endClient or destroyClient clears keepRunning, or when
                // another InitThread has replaced this one in initThread.
                while (keepRunning && initThread == this && !client.isConnected()) {
                    retryCount++;
                    // Giving up closes and drops the client, leaves no reconnect pending and
                    // reports amba_connect_failed with id -9.
                    if (retryCount > MAX_TRY_COUNT) {
                        Logger.error(TAG, "init count is max than MAX_TRY_COUNT");
                        connectionLock.writeLock().lock();
                        if (client != null) {
                            client.closeConnection();
                            client = null;
                        }
                        connectionLock.writeLock().unlock();
                        new DisconnectThread(false, false).start();
                        resultCallback.onResult("amba_connect_failed", -9);
                        retryCount = 0;
                        running = false;
                        return;
                    }
                    // At half the limit the thread flips the local port and hands over to a new
                    // InitThread through DisconnectThread. It returns with retryCount still at 5
                    // and its own running flag still true.
                    if (retryCount == MAX_TRY_COUNT / 2) {
                        Logger.error(TAG, "init count is max than half of MAX_TRY_COUNT");
                        useAltPort = !useAltPort;
                        new DisconnectThread(true, false).start();
                        return;
                    }
                    sleep(1000);
                }
                // Stopped or replaced: no message is sent and the count starts from zero next
                // time.
                if (!keepRunning || initThread != this) {
                    retryCount = 0;
                    running = false;
                    return;
                }
                retryCount = 0;
                Logger.info(TAG, "InitThread Connected success");
                running = false;
                // The first message after connecting always uses token 0 and msg_id 257, because
                // no session token is known yet.
                sendCommand(0, 257, null, null);
            } catch (InterruptedException e) {
                Logger.error(TAG, "InterruptedException ");
            }

        }
    }

    /**
     * 断开连接处理
     */
    private class DisconnectThread extends Thread {
        private boolean reconnect = false;
        private boolean clearListeners;

        public DisconnectThread(boolean reconnect, boolean clearListeners) {
            this.reconnect = reconnect;
            this.clearListeners = clearListeners;
        }

        @Override
        public void run() {
            // Sends 258 with the current token after calling clearSendQueue; with no client it
            // only updates the thread state.
            SendParamsJson sendParams = new SendParamsJson();
            sendParams.setToken(token);
            // 258：停止会话
            sendParams.setMsg_id(258);
            String sendString = JSON.toJSONString(sendParams);
            Logger.info(TAG, "disconnect command:" + sendString);
            if (client != null) {
                client.clearSendQueue();
                client.sendData(sendString.getBytes(Charset.forName("UTF-8")));
            }

            // Reconnect starts a new InitThread; otherwise initThread is nulled, which also stops
            // any InitThread still looping.
            if (reconnect) {
                initThread = new InitThread();
                initThread.start();
            }
            if (!reconnect) {
                initThread = null;
            }
            // Nulling instance means later getInstance calls return a new object, while this
            // thread keeps using the old one.
            if (clearListeners) {
                listeners.clear();
                instance = null;
            }
        }
    }

    private class HeartBeatThread extends Thread {
        private boolean running = true;
        /**
         * Shadows the outer beatCount and only paces the date_time message, which is why the outer
         * one is reached through DeviceClient.this.
         */
        private int beatCount = 0;

        @Override
        public void interrupt() {
            running = false;
            super.interrupt();
        }

        @Override
        public void run() {
            while (running) {
                try {
                    // The local count runs 1 to 4 with one sleep per pass, so msg_id 1 with type
                    // date_time goes out every fourth second, first after four sleeps.
                    if (beatCount == 4) {
                        // The token is read from whatever the singleton is at that moment, not the
                        // object that started this thread.
                        sendCommand(getInstance().getToken(), 1, null, "date_time");
                        beatCount = 0;
                    }
                    beatCount++;
                    DeviceClient.this.beatCount++;
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The outer counter is zeroed only through clearBeatCount; at 11 missed seconds
                // one reconnecting DisconnectThread starts and this thread stops.
                if (running && DeviceClient.this.beatCount > 10) {
                    Logger.debug(TAG, "heartbeatthread close thread");
                    new DisconnectThread(true, false).start();
                    running = false;
                }
            }
        }
    }

    public String getNormalPath() {
        // An empty in-memory path falls back to the value saved under the same preference key, so
        // paths outlive a restart of the app.
        return StringUtils.isEmpty(normalPath) ? PreferenceUtils.getString(MyApplication.getContext(), "normalPath", "") : normalPath;
    }

    public void setNormalPath(String normalPath) {
        this.normalPath = normalPath;
        // Writes through with the context stored by initClient.
        PreferenceUtils.putString(context, "normalPath", normalPath);
    }

    public String getNormalType() {
        // Types are kept only in memory, unlike the paths.
        return normalType;
    }

    public void setNormalType(String normalType) {
        this.normalType = normalType;
    }

    public String getEventPath() {
        return StringUtils.isEmpty(eventPath) ? PreferenceUtils.getString(MyApplication.getContext(), "eventPath", "") : eventPath;
    }

    public void setEventPath(String eventPath) {
        this.eventPath = eventPath;
        PreferenceUtils.putString(context, "eventPath", eventPath);
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getImgPath() {
        return StringUtils.isEmpty(imgPath) ? PreferenceUtils.getString(MyApplication.getContext(), "imgPath", "") : imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
        PreferenceUtils.putString(context, "imgPath", imgPath);
    }

    public String getImgType() {
        return imgType;
    }

    public void setImgType(String imgType) {
        this.imgType = imgType;
    }

    public void setToken(int token) {
        this.token = token;
    }

    public int getToken() {
        return token;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public String getServerIp() {
        return serverIp;
    }

    /**
     * Builds the page of remote files: totalFileNum gives the total and param the current index.
     * Each listing entry becomes a MediaFileModel with a download URL, thumbnail and times. type
     * must be non-null, since equals is called on it.
     */
    public DeviceFileModel parseFileList(String json, String type) {
        DeviceFileModel fileModel = new DeviceFileModel();
        List<MediaFileModel> fileModels = new ArrayList<>();
        JSONObject jsonObject = JSON.parseObject(json);
        fileModel.setTotal(jsonObject.getIntValue("totalFileNum"));
        fileModel.setCurrIndex(jsonObject.getIntValue("param"));
        JSONArray jsonArray = jsonObject.getJSONArray("listing");
        if (jsonArray != null && jsonArray.size() > 0) {
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject record = jsonArray.getJSONObject(i);
                MediaFileModel file = new MediaFileModel();
                file.setRemoteType(type);
                String name = record.getString("name");
                file.setFileName(name);
                String path;
                path = buildFilePath(type, name);
                file.setPath(buildDownloadUrl(path));
                // Normal and event recordings are videos (file type 3) and also get a GPS URL;
                // anything else is file type 2 with only a thumbnail.
                if (type.equals(normalType) || type.equals(eventType)) {
                    // 视频文件，附带GPS数据
                    file.setFileType(3);
                    file.setThumbPath(FileUtil.toThumbName(file.getPath()));
                    file.setGpsPath(FileUtil.getGpsUrl(FileUtil.getBaseName(file.getPath())));
                } else {
                    file.setFileType(2);
                    file.setThumbPath(FileUtil.toThumbName(file.getPath()));
                }
                file.setTime(FileUtil.parseFileTime(name));
                file.setStartTime(FileUtil.getStartTimeText(name));
                fileModels.add(file);
            }
        }
        fileModel.setFileList(fileModels);
        return fileModel;
    }


    /**
     * Joins the folder for the matching type with the name: normalPath "/a" and name "x.mp4" give
     * "/a/x.mp4". It reads the fields directly, not the getters with their preference fallback. An
     * unmatched type gives null, and buildDownloadUrl then gives null too.
     */
    public String buildFilePath(String type, String fileName) {
        String path = null;
        if (type.equals(normalType)) {
            path = normalPath + File.separator + fileName;
        } else if (type.equals(eventType)) {
            path = eventPath + File.separator + fileName;
        } else if (type.equals(imgType)) {
            path = imgPath + File.separator + fileName;
        }
        return path;
    }

    public static NotificationJson parseNotification(String json) {
        return JSON.parseObject(json, NotificationJson.class);
    }

    public static String buildDownloadUrl(String path) {
        // Puts http, the current server IP and the /SMCAR/DOWNLOAD prefix in front of the path; a
        // null path stays null.
        return path != null ? "http://" + DeviceClient.getInstance().getServerIp() + "/SMCAR/DOWNLOAD" + path : null;
    }

    public static boolean isSdError(String event) {
        // Matches five SD error names without regard to case; null or any other event gives false.
        return "SD_err".equalsIgnoreCase(event) || "SD_abnormal".equalsIgnoreCase(event)
                || "SD_full".equalsIgnoreCase(event) || "SD_panic".equalsIgnoreCase(event)
                || "SD_format_err".equalsIgnoreCase(event);
    }
}

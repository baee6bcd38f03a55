package com.hikvision.automobile.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.calverel.library.DeviceTest;
import com.hikvision.automobile.listener.MessageCallback;
import com.hikvision.automobile.listener.ResultCallback;
import com.hikvision.automobile.model.DeviceFileModel;
import com.hikvision.automobile.model.GetTokenNumberJson;
import com.hikvision.automobile.model.MediaFileModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.DashCam;

/**
 * DeviceClient against the stand-in's plain protocol on 127.0.0.1, its replies taken as the
 * app's screens take them. Each test opens its own session and ends it.
 */
public class DeviceClientTest extends DeviceTest {
    private final Map<Integer, String> replies = new ConcurrentHashMap<>();

    @Before
    public void startSession() {
        // a fresh DeviceClient: a main screen that an earlier test left registered on it would take the session
        DeviceClient stale = DeviceClient.getInstance();
        stale.reset();
        await(() -> DeviceClient.getInstance() != stale);
        dashCam.setKind(DashCam.Kind.PLAIN);
        // As MainActivity: every heartbeat reply clears the beat count.
        DeviceClient.getInstance().registerListener("test", Arrays.asList(257, 258, 1, 1288), new MessageCallback() {
            @Override
            public void postMessage(int msgId, String message) {
                if (msgId == 1) {
                    DeviceClient.getInstance().clearBeatCount();
                }
                replies.put(msgId, message);
            }
        });
        DeviceClient.getInstance().initClient(RuntimeEnvironment.getApplication());
        await(() -> replies.containsKey(257));
        DeviceClient.getInstance().setToken(JSON.parseObject(replies.get(257), GetTokenNumberJson.class).getParam());
    }

    @After
    public void endSession() {
        DeviceClient.getInstance().stopClient();
        await(() -> replies.containsKey(258));
        DeviceClient.getInstance().unregisterListener("test");
        dashCam.setKind(DashCam.Kind.ENCRYPTED);
    }

    @Test
    public void sessionGivesATokenAndTheHeartbeatIsAnswered() throws Exception {
        GetTokenNumberJson session = JSON.parseObject(replies.get(257), GetTokenNumberJson.class);
        assertEquals(0, JsonParser.parseRval(replies.get(257)));
        assertTrue(session.getParam() > 0);
        assertEquals(DashCam.VERSION, session.getVersion());

        DeviceClient.getInstance().startHeartBeat();
        await(() -> replies.containsKey(1));
        String beat = replies.get(1);
        assertEquals(0, JsonParser.parseRval(beat));
        assertEquals("date_time", JsonParser.parseType(beat));
        long deviceTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(JsonParser.parseParam(beat)).getTime();
        assertTrue(Math.abs(deviceTime - dashCam.getClock()) < 60000L);
    }

    /** A chunk that ends just after one object's brace and the next one's, and a send failure mid-object. */
    @Test
    public void repliesSplitAcrossChunksAndASendFailureReachTheirListeners() {
        ResultCallback fromDevice = ReflectionHelpers.getField(DeviceClient.getInstance(), "resultCallback");
        fromDevice.onResult("{\"msg_id\":1,\"rval\":0}{", 0);
        fromDevice.onResult("\"msg_id\":1288,\"rval\":0}", 0);
        assertEquals("{\"msg_id\":1288,\"rval\":0}", replies.get(1288));

        fromDevice.onResult("{\"msg_id\":1288,\"rv", 0);
        fromDevice.onResult("amba_send_failed", 1288);
        assertEquals("amba_send_failed", replies.get(1288));
    }

    @Test
    public void videoListGivesDownloadableFilesThumbnailsAndGpsTracks() throws Exception {
        dashCam.addFile(DashCam.NORMAL_VIDEO);
        // What the device's folder listing (1280) gives for normal recordings.
        DeviceClient.getInstance().setNormalPath(DashCam.NORMAL_DIR);
        DeviceClient.getInstance().setNormalType("normal");

        DeviceClient.getInstance().sendMessage(1288, "0", null);
        await(() -> replies.containsKey(1288));
        assertEquals(0, JsonParser.parseRval(replies.get(1288)));
        DeviceFileModel list = DeviceClient.getInstance().parseFileList(replies.get(1288), DeviceClient.getInstance().getNormalType());

        assertEquals(dashCam.getFiles(DashCam.NORMAL_VIDEO).size(), list.getTotal());
        assertFalse(list.getFileList().isEmpty());
        MediaFileModel file = list.getFileList().get(0);
        assertEquals(3, file.getFileType());
        assertTrue(file.getPath().startsWith("http://127.0.0.1/SMCAR/DOWNLOAD" + DashCam.NORMAL_DIR + "/"));
        for (String url : new String[]{file.getPath(), file.getThumbPath(), file.getGpsPath()}) {
            assertEquals(url, 200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
        }
    }
}

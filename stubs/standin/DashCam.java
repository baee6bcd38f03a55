// Stand-in for the dash-cam (a device): its encrypted framed protocol and its plain JSON protocol on TCP 7878, its HTTP side on port 80 and its live stream (RTSP) on 554, on 127.0.0.1.
package standin;

import com.hikvision.encryptelibrary.AESUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

/**
 * A dash-cam on loopback. {@link Kind#ENCRYPTED} answers the device library: its first request
 * (257 with the app's RSA public key) comes unframed and gets an unframed reply whose aesCode is an
 * AES key encrypted with that public key; every later request and reply is "ABBC", a 4-byte
 * big-endian request number, a 4-byte big-endian body length and the body, AES-encrypted Base64.
 * Events (601) go out framed the same way with request number 0. {@link Kind#PLAIN} answers
 * DeviceClient with bare JSON objects ({token, msg_id, param, type}; notifications are msg 7) and
 * answers the library's 257 without aesCode. Settings, files, SD card and Wi-Fi state live in
 * memory and the files in a temp folder, so what a caller sets or deletes is what it reads back.
 */
public class DashCam {
    public enum Kind {ENCRYPTED, PLAIN}

    public static final String HOST = "127.0.0.1";
    public static final int CONTROL_PORT = 7878;
    public static final int HTTP_PORT = 80;
    public static final int RTSP_PORT = 554;
    public static final String MODEL = "DashCam-S1";
    public static final String VERSION = "V2.1.0 build 240601";
    public static final String DOWNLOAD = "/SMCAR/DOWNLOAD";
    public static final String UPGRADE = "/SMCAR/UPGRADE";
    public static final String UPGRADE_FILE = "/mnt/mmc01/digicap.dav";
    public static final String NORMAL_DIR = "/mnt/mmc01/DCIM";
    public static final String EVENT_DIR = "/mnt/mmc01/EVENT";
    public static final String PHOTO_DIR = "/mnt/mmc01/PHOTO";
    public static final String GPS_DIR = "/mnt/mmc01/GPS";
    /** File types, also the 601 event's category. */
    public static final int NORMAL_VIDEO = 0;
    public static final int EVENT_VIDEO = 1;
    public static final int PHOTO = 2;
    /** Total SD space in MB. */
    public static final int SD_SPACE_MB = 30000;

    // rval codes of the encrypted protocol (the library's CalverelErrorCodesEnum)
    public static final int E_TOKEN = 3;
    public static final int E_NO_CARD = 102;
    public static final int E_PASSWORD = 111;
    public static final int E_NO_FILE = 112;
    public static final int E_FORMAT = 301;
    public static final int E_UNSUPPORTED = 305;
    public static final int E_TYPE = 306;
    public static final int E_PARAM = 307;
    // rval codes of the plain protocol
    public static final int P_SESSION = -3;
    public static final int P_TOKEN = -4;
    public static final int P_UNSUPPORTED = -14;
    public static final int P_TYPE = -23;
    public static final int P_PARAM = -24;
    public static final int P_PATH = -25;

    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final int PLAIN_PAGE = 20;
    /** Keys each get of a setting group returns, by its code; its set is code + 1. */
    private static final Map<Integer, String[]> GROUPS = new HashMap<>();

    static {
        GROUPS.put(186, new String[]{"OSDName", "OSDtimeFormat", "OSDGps", "OSDSpeed", "brightness", "sontrast",
                "saturation", "hue", "distortionCalibration", "videoFormat", "WDR", "linkageRec"});
        GROUPS.put(190, new String[]{"resolution", "aspectRatio", "encodeMode", "videoQuality", "distortionCalibration",
                "videoFormat", "WDR", "linkageRec", "subRec"});
        GROUPS.put(192, new String[]{"language", "LCDRotate", "LCDPoweroff", "shutdownDelay", "plateNumber", "trainInfo",
                "btnPressTip", "speakerSwitch", "volume", "waterMark", "touchTip", "screenSaverTime"});
        GROUPS.put(194, new String[]{"lightOnPrompt", "greenLightPrompt", "frontVehicleStartingPrompt", "motionDetect",
                "speedLimitDetection"});
        GROUPS.put(196, new String[]{"fatiguedDrivingAlert", "speedingPrompt", "SDAbnormalTip"});
        GROUPS.put(198, new String[]{"gSensorSensitity", "parkingSurveillance", "partMontorThreshold", "gps"});
        GROUPS.put(398, new String[]{"mobileData", "wifiMode", "wifiAutoShutdown"});
        GROUPS.put(498, new String[]{"clipDuration", "microphone", "cycleRecord"});
        GROUPS.put(501, new String[]{"DST", "startDate", "startTime", "endDate", "endTime", "DSTBias"});
        GROUPS.put(503, new String[]{"timeZone"});
        GROUPS.put(598, new String[]{"dateTime", "DST", "startDate", "startTime", "endDate", "endTime", "DSTBias", "timeZone"});
    }

    private volatile Kind kind;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "dashcam");
        thread.setDaemon(true);
        return thread;
    });
    private final List<Link> links = new CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private ServerSocket controlSocket;
    private ServerSocket rtspSocket;
    private HttpServer httpServer;
    private final List<Socket> rtspLinks = new CopyOnWriteArrayList<>();
    private final List<String> streamsPlayed = new ArrayList<>();
    private File root;

    // device state
    private final Map<String, Object> settings = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> streams = new LinkedHashMap<>();
    private final Map<String, Object> osd = new LinkedHashMap<>();
    private final Map<String, Object> sta = new LinkedHashMap<>();
    private final Map<String, Object> ap = new LinkedHashMap<>();
    private final Map<String, Object> apn = new LinkedHashMap<>();
    private final Map<String, Object> platform = new LinkedHashMap<>();
    private final Map<String, Object> custom = new LinkedHashMap<>();
    private final Map<String, String> plain = new LinkedHashMap<>();
    private final List<MediaFile> files = new ArrayList<>();
    private final Map<Integer, Integer> received = new HashMap<>();
    private long clockOffset;
    private double latitude = 30.2741;
    private double longitude = 120.1551;
    private boolean sdPresent = true;
    private boolean sdLocked;
    private String sdPassword = "";
    private int formatCount;
    private boolean activated = true;
    private boolean recording;
    private boolean previewing;
    private String playbackPath;
    private int resetCount;
    private int rebootCount;
    private byte[] upgrade;
    private int nextToken = 1;
    private boolean foreignKey;

    /** A device of this kind on 7878, 80 and 554 of 127.0.0.1 (the callers' URLs name no port). */
    public DashCam(Kind kind) {
        this.kind = kind;
        defaults();
    }

    /** Makes the sample files and binds both ports. */
    public synchronized void start() throws IOException {
        root = Files.createTempDirectory("dashcam").toFile();
        long now = now();
        addFile(NORMAL_VIDEO, now - 30 * 60000L, 60);
        addFile(NORMAL_VIDEO, now - 20 * 60000L, 60);
        addFile(NORMAL_VIDEO, now - 10 * 60000L, 60);
        addFile(EVENT_VIDEO, now - 15 * 60000L, 20);
        addFile(PHOTO, now - 25 * 60000L, 0);
        addFile(PHOTO, now - 5 * 60000L, 0);
        InetAddress loopback = InetAddress.getByName(HOST);
        controlSocket = new ServerSocket();
        controlSocket.setReuseAddress(true);
        controlSocket.bind(new InetSocketAddress(loopback, CONTROL_PORT));
        httpServer = HttpServer.create(new InetSocketAddress(loopback, HTTP_PORT), 0);
        httpServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        httpServer.setExecutor(executor);
        httpServer.start();
        rtspSocket = new ServerSocket();
        rtspSocket.setReuseAddress(true);
        rtspSocket.bind(new InetSocketAddress(loopback, RTSP_PORT));
        final ServerSocket rtsp = rtspSocket;
        executor.execute(() -> {
            while (!rtsp.isClosed()) {
                try {
                    final Socket socket = rtsp.accept();
                    rtspLinks.add(socket);
                    executor.execute(() -> serveRtsp(socket));
                } catch (IOException e) {
                    return;
                }
            }
        });
        final ServerSocket server = controlSocket;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        Link link = new Link(server.accept());
                        links.add(link);
                        executor.execute(link);
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        });
    }

    /** Closes every connection and both ports, and removes the temp folder. */
    public synchronized void stop() {
        try {
            if (controlSocket != null) {
                controlSocket.close();
            }
        } catch (IOException ignored) {
        }
        for (Link link : links) {
            link.close();
        }
        for (Socket socket : rtspLinks) {
            closeQuietly(socket);
        }
        if (rtspSocket != null) {
            closeQuietly(rtspSocket);
        }
        if (httpServer != null) {
            httpServer.stop(0);
        }
        executor.shutdownNow();
        delete(root);
    }

    /** Which protocol answers the next session (257); sessions already open keep theirs. */
    public void setKind(Kind kind) {
        this.kind = kind;
    }

    /** While set, the key exchange sends an aesCode made with another RSA key, which the app cannot decrypt. */
    public synchronized void setForeignKey(boolean foreignKey) {
        this.foreignKey = foreignKey;
    }

    /** How many requests with this code (msgId or msg_id) arrived. */
    public synchronized int received(int code) {
        Integer count = received.get(code);
        return count == null ? 0 : count;
    }

    /** The device clock in milliseconds. */
    public synchronized long getClock() {
        return now();
    }

    /** Moves the device clock this far from the machine's. */
    public synchronized void setClockOffset(long millis) {
        clockOffset = millis;
    }

    public synchronized Object getSetting(String key) {
        return "dateTime".equals(key) ? clockText() : settings.get(key);
    }

    public synchronized void setSetting(String key, Object value) {
        settings.put(key, value);
    }

    public synchronized String getPlainSetting(String key) {
        return "date_time".equals(key) ? clockText() : plain.get(key);
    }

    public synchronized void setPlainSetting(String key, String value) {
        plain.put(key, value);
    }

    /** A copy of a keyed group: "sta", "ap", "apn", "platform", "custom" or "osd". */
    public synchronized Map<String, Object> getGroup(String name) {
        return new LinkedHashMap<>(group(name));
    }

    /** Device paths of the files of one type, oldest first. */
    public synchronized List<String> getFiles(int type) {
        List<String> paths = new ArrayList<>();
        for (MediaFile file : sorted(files, 1)) {
            if (file.type == type) {
                paths.add(file.path);
            }
        }
        return paths;
    }

    /** Adds a sample file of this type made now; returns its device path. */
    public synchronized String addFile(int type) {
        return addFile(type, now(), type == PHOTO ? 0 : 30).path;
    }

    public synchronized boolean isLocked(String path) {
        MediaFile file = find(path);
        return file != null && file.locked;
    }

    /** The local copy of a device path (a file, its .thm or its GPS .txt). */
    public synchronized File getLocalFile(String devicePath) {
        return new File(root, devicePath);
    }

    /** The download URL of a device path, as the device lists it. */
    public String url(String devicePath) {
        return "http://" + HOST + DOWNLOAD + devicePath;
    }

    public synchronized boolean isSdPresent() {
        return sdPresent;
    }

    /** Takes the card out or puts it in, and tells the connected apps. */
    public void setSdPresent(boolean present) {
        synchronized (this) {
            sdPresent = present;
        }
        pushEvent(present ? "SDInsert" : "SDRemove", new ArrayList<Object>());
        notifyPlain(present ? "SD_insert" : "SD_rm", "");
    }

    public synchronized boolean isSdLocked() {
        return sdLocked;
    }

    public synchronized String getSdPassword() {
        return sdPassword;
    }

    public synchronized int getFormatCount() {
        return formatCount;
    }

    public synchronized void setActivated(boolean activated) {
        this.activated = activated;
    }

    public synchronized void setLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public synchronized boolean isRecording() {
        return recording;
    }

    public synchronized boolean isPreviewing() {
        return previewing;
    }

    public synchronized String getPlaybackPath() {
        return playbackPath;
    }

    public synchronized int getResetCount() {
        return resetCount;
    }

    public synchronized int getRebootCount() {
        return rebootCount;
    }

    /** The stream paths (/ch1/sub/av_stream, ...) that a client has played, in order. */
    public synchronized List<String> getStreamsPlayed() {
        return new ArrayList<>(streamsPlayed);
    }

    /** The last firmware posted to it, or null. */
    public synchronized byte[] getUpgrade() {
        return upgrade;
    }

    /** Pushes a 601 event to every encrypted session: {"msgId":601,"type":type,"param":param}. */
    private void pushEvent(String type, List<?> param) {
        String json = Json.write(map("msgId", 601, "type", type, "param", param));
        for (Link link : links) {
            if (link.aesKey != null) {
                link.sendFrame(0, json);
            }
        }
    }

    /** Pushes a msg 7 notification to every plain session. */
    private void notifyPlain(String type, String param) {
        String json = Json.write(map("rval", 0, "msg_id", 7, "type", type, "param", param));
        for (Link link : links) {
            if (link.plain) {
                link.send(json.getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** Runs one device alone: {@code DashCam [encrypted|plain]}. */
    public static void main(String[] args) throws Exception {
        Kind kind = args.length > 0 && "plain".equalsIgnoreCase(args[0]) ? Kind.PLAIN : Kind.ENCRYPTED;
        final DashCam dashCam = new DashCam(kind);
        dashCam.start();
        System.out.println("dash-cam (" + kind + ") on " + HOST + ":" + CONTROL_PORT + " and http://" + HOST + "/");
        Runtime.getRuntime().addShutdownHook(new Thread(dashCam::stop));
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- settings

    private synchronized void defaults() {
        settings.clear();
        Object[] values = {"language", 0, "LCDRotate", 0, "LCDPoweroff", 0, "shutdownDelay", 10, "plateNumber", "",
                "trainInfo", "", "btnPressTip", 1, "speakerSwitch", 1, "volume", "50", "waterMark", 1, "touchTip", 1,
                "screenSaverTime", 0, "modeChange", "0", "resolution", 0, "aspectRatio", 0, "encodeMode", 0,
                "videoQuality", 0, "videoFormat", 1, "distortionCalibration", 1, "WDR", 1, "linkageRec", 0, "subRec", 0,
                "OSDName", new ArrayList<Object>(), "OSDtimeFormat", 1, "OSDGps", 1, "OSDSpeed", 1, "brightness", 50,
                "sontrast", 50, "saturation", 50, "hue", 50, "lightOnPrompt", 0, "greenLightPrompt", 0,
                "frontVehicleStartingPrompt", 0, "motionDetect", 0, "speedLimitDetection", 0, "fatiguedDrivingAlert", 0,
                "speedingPrompt", "0", "SDAbnormalTip", 1, "gSensorSensitity", 1, "parkingSurveillance", 0,
                "partMontorThreshold", "200", "gps", 1, "mobileData", 0, "wifiMode", "AP", "wifiAutoShutdown", 0,
                "clipDuration", 1, "microphone", 1, "cycleRecord", 1, "timeZone", "GMT+08:00,CN", "DST", 0,
                "startDate", "m3.2.7", "startTime", "2:0", "endDate", "m11.1.7", "endTime", "2:0", "DSTBias", 60,
                "recordStatus", "1", "horizonVanishLine", "50", "faceDetect", 0, "captureAll", 0};
        for (int i = 0; i < values.length; i += 2) {
            settings.put((String) values[i], values[i + 1]);
        }
        streams.clear();
        for (String stream : new String[]{"0", "1"}) {
            streams.put(stream, map("resolution", "0".equals(stream) ? 0 : 2, "aspectRatio", 0, "encodeMode", 0,
                    "packageFormat", 1, "bitRate", "0".equals(stream) ? 8 : 1, "frameRate", 30, "audioEncodeMode", 5,
                    "audioBitRate", 0, "audioSamplingRate", 0));
        }
        osd.clear();
        osd.putAll(map("name", "CH1", "enable", 1, "OSDName", new ArrayList<Object>()));
        sta.clear();
        sta.putAll(map("ssid", "", "passwd", ""));
        ap.clear();
        ap.putAll(map("ssid", "DashCam_0001", "passwd", "12345678"));
        apn.clear();
        apn.putAll(map("enable", 0, "apn", "", "telephone", "*99#", "username", "", "password", "", "mtu", 1500, "verify", 0));
        platform.clear();
        platform.putAll(map("enable", 0, "type", 0, "ip", "", "port", 0, "id", "", "status", 0, "userName", "", "password", ""));
        custom.clear();
        custom.put("switchMode", "0");
        plain.clear();
        String[] plainValues = {"language", "english", "poweroff_delay", "10second", "car_plate_num", "",
                "train_info", "", "time_zone", "GMT+08:00,32", "lcd_autopoweroff", "off", "lcd_auto_rotate", "off",
                "enterScreenSaverTime", "off", "touchTip", "on", "waterMark", "on", "btn_press_tip", "on",
                "speaker_switch", "on", "beep_volume", "50", "wifi_auto_shutdown", "off", "mobile_data", "off",
                "gps", "on", "video_resolution", "1920x1080 30P 16:9", "video_aspectratio", "16:9",
                "encode_mode", "H.264", "video_quality", "fine", "video_standard", "PAL", "dist_corr", "on",
                "wdr_switch", "on", "video_log_duration", "1minute", "sound_switch", "on", "rec_cyclecover", "on",
                "linkage_rec", "off", "b_sub_rec", "off", "sd_abnormal_tip", "on", "fatigue_driving_tip", "off",
                "turn_on_light_tip", "off", "traffic_light_remind", "off", "front_start_remind", "off",
                "speed_limit_recognition", "off", "motion_detect", "off", "park_monitor", "off",
                "park_monitor_threshold", "200", "overspeed_alarm", "120", "g_sensor_sensitity", "mid",
                "intelligent_detec", "off", "adas_mode", "daytime", "horizonline", "50", "stream_num", "1",
                "sec_camera_alive", "off", "package_format", "mp4", "switchMode", "off", "wifi_mode", "AP",
                "daylight_saving", "0", "start_date", "m3.2.0", "start_time", "2:0", "end_date", "m11.1.0",
                "end_time", "2:0", "DST_Bias", "60", "platform_enable", "off", "platform_ip", "",
                "platform_port", "0", "platform_id", "", "platform_type", "0"};
        for (int i = 0; i < plainValues.length; i += 2) {
            plain.put(plainValues[i], plainValues[i + 1]);
        }
    }

    private static List<String> options(String type) {
        switch (type) {
            case "language":
                return Arrays.asList("english", "chinese_simple");
            case "poweroff_delay":
                return Arrays.asList("off", "10second", "30second", "60second");
            case "video_resolution":
                return Arrays.asList("1920x1080 30P 16:9", "1280x720 30P 16:9");
            case "video_aspectratio":
                return Arrays.asList("16:9", "4:3");
            case "encode_mode":
                return Arrays.asList("H.264", "H.265");
            case "video_quality":
                return Arrays.asList("sfine", "fine", "normal");
            case "video_standard":
                return Arrays.asList("NTSC", "PAL");
            case "video_log_duration":
                return Arrays.asList("1minute", "3minute", "5minute");
            case "lcd_autopoweroff":
            case "enterScreenSaverTime":
                return Arrays.asList("off", "1minute", "3minute");
            case "wifi_auto_shutdown":
                return Arrays.asList("off", "3minute", "10minute");
            case "g_sensor_sensitity":
                return Arrays.asList("low", "mid", "hight");
            case "adas_mode":
                return Arrays.asList("daytime", "nighttime", "alldaytime");
            case "intelligent_detec":
                return Arrays.asList("off", "FCW&LDW", "speed_limit_sign");
            default:
                return null;
        }
    }

    private Map<String, Object> group(String name) {
        switch (name) {
            case "sta":
                return sta;
            case "ap":
                return ap;
            case "apn":
                return apn;
            case "platform":
                return platform;
            case "custom":
                return custom;
            case "osd":
                return osd;
            default:
                throw new IllegalArgumentException(name);
        }
    }

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    private String clockText() {
        return format(now());
    }

    private static String format(long millis) {
        return new SimpleDateFormat(TIME_FORMAT, Locale.US).format(new Date(millis));
    }

    private static long parseTime(String text) {
        try {
            return new SimpleDateFormat(TIME_FORMAT, Locale.US).parse(text).getTime();
        } catch (ParseException | NullPointerException e) {
            return -1;
        }
    }

    /**
     * Sets the clock from "yyyy-MM-dd HH:mm:ss" (anything after it, such as a zone, is left aside).
     * The clock keeps its own milliseconds, so setting the second it shows doesn't step it back.
     */
    private boolean setClock(Object text) {
        String value = text == null ? "" : text.toString();
        long time = parseTime(value.length() > 19 ? value.substring(0, 19) : value);
        if (time < 0) {
            return false;
        }
        clockOffset = time + Math.floorMod(now(), 1000L) - System.currentTimeMillis();
        return true;
    }

    // ---------------------------------------------------------------- the encrypted protocol

    private synchronized Map<String, Object> command(int msgId, Map<String, Object> p, List<Runnable> after) {
        switch (msgId) {
            case 1: {
                Map<String, Object> all = new LinkedHashMap<>(settings);
                all.put("dateTime", clockText());
                all.put("recordStatus", recording ? "1" : "0");
                return ok(msgId, all);
            }
            case 2:
                return ok(msgId, map("batteryLevel", "100"));
            case 3:
                return ok(msgId, map("listing", list(map("chanNo", 1, "connStat", 1, "recStatus", recording ? 1 : 0,
                        "subRecStatus", 0))));
            case 4:
                return ok(msgId, map("accX", 0, "accY", 0, "accZ", 1000));
            case 5:
                return ok(msgId, map("time", clockText(), "divisionEW", longitude < 0 ? "W" : "E",
                        "longitude", Math.abs(longitude), "divisionNS", latitude < 0 ? "S" : "N",
                        "latitude", Math.abs(latitude), "direction", 0, "height", 10, "speed", 0.0, "satellites", 8,
                        "precision", 1));
            case 6:
                return ok(msgId, map("deviceType", MODEL, "firmVer", VERSION, "firmDate", "2024-06-01",
                        "paramVersion", "1.0", "serialNum", "000123456789", "verifyCode", "ABCDEF", "DDR", "512M",
                        "customID", "0", "hardwareVer", "1.0", "language", settings.get("language")));
            case 186:
            case 190:
            case 192:
            case 194:
            case 196:
            case 198:
            case 398:
            case 498:
            case 501:
            case 503:
            case 598: {
                Map<String, Object> values = map("chanNo", 1);
                for (String key : GROUPS.get(msgId)) {
                    values.put(key, "dateTime".equals(key) ? clockText() : settings.get(key));
                }
                return ok(msgId, values);
            }
            case 187:
            case 191:
            case 193:
            case 195:
            case 197:
            case 199:
            case 399:
            case 499:
            case 502:
            case 504:
            case 599:
                for (String key : p.keySet()) {
                    if (!"chanNo".equals(key) && !settings.containsKey(key)) {
                        return error(msgId, E_PARAM);
                    }
                }
                if (p.containsKey("dateTime") && !setClock(p.get("dateTime"))) {
                    return error(msgId, E_PARAM);
                }
                for (Map.Entry<String, Object> entry : p.entrySet()) {
                    if (!"chanNo".equals(entry.getKey()) && !"dateTime".equals(entry.getKey())) {
                        settings.put(entry.getKey(), entry.getValue());
                    }
                }
                return ok(msgId, map("chanNo", 1));
            case 188:
            case 189: {
                String stream = string(p.get(msgId == 188 ? "stream" : "streamType"));
                Map<String, Object> values = streams.get(stream);
                if (values == null) {
                    return error(msgId, E_PARAM);
                }
                if (msgId == 188) {
                    Map<String, Object> reply = map("chanNo", 1, "stream", intOf(stream, 0));
                    reply.putAll(values);
                    return ok(msgId, reply);
                }
                return merge(msgId, values, p, "chanNo", "streamType");
            }
            case 201:
            case 202:
            case 203:
                if (!sdPresent) {
                    return error(msgId, E_NO_CARD);
                }
                if (msgId == 203) {
                    final MediaFile clip = addFile(EVENT_VIDEO, now(), 20);
                    after.add(() -> pushEvent("newFile", list(eventItem(clip))));
                } else {
                    recording = msgId == 201;
                }
                return ok(msgId, map("chanNo", 1));
            case 204:
            case 205:
                return ok(msgId, map("chanNo", 1));
            case 258:
                return ok(msgId, null);
            case 301:
                return ok(msgId, null);
            case 302:
                return ok(msgId, new LinkedHashMap<>(sta));
            case 303:
                if (string(p.get("ssid")).isEmpty()) {
                    return error(msgId, E_PARAM);
                }
                return merge(msgId, sta, p, "chanNo");
            case 304:
                return ok(msgId, new LinkedHashMap<>(ap));
            case 305:
                if (p.containsKey("passwd") && string(p.get("passwd")).length() < 8) {
                    return error(msgId, E_PARAM);
                }
                return merge(msgId, ap, p, "chanNo");
            case 306:
                return ok(msgId, new LinkedHashMap<>(apn));
            case 307:
                return merge(msgId, apn, p, "chanNo");
            case 401:
                return ok(msgId, map("list", sdPresent ? list("D:") : list()));
            case 402:
                return ok(msgId, map("totalSpace", sdPresent ? SD_SPACE_MB : -1, "freeSpace", sdPresent ? freeSpace() : -1,
                        "residualLife", sdPresent ? "95%" : "unknow", "healthStatus", sdPresent ? "good" : "unknow",
                        "sdStatus", !sdPresent ? "no card" : sdLocked ? "locked" : "unlocked"));
            case 403: {
                if (!sdPresent) {
                    return error(msgId, E_NO_CARD);
                }
                String status = string(p.get("sdStatus"));
                String password = string(p.get("sdPasswd"));
                if ("true".equals(string(p.get("reset")))) {
                    sdLocked = false;
                    sdPassword = "";
                } else if ("locked".equals(status) && !password.isEmpty()) {
                    sdLocked = true;
                    sdPassword = password;
                } else if ("unlocked".equals(status)) {
                    if (sdLocked && !sdPassword.equals(password)) {
                        return error(msgId, E_PASSWORD);
                    }
                    sdLocked = false;
                } else {
                    return error(msgId, E_PARAM);
                }
                return ok(msgId, map("list", list(sdLocked ? "locked" : "unlocked")));
            }
            case 404: {
                String password = string(p.get("sdPassword"));
                if (!sdPresent) {
                    return error(msgId, E_NO_CARD);
                }
                if (password.isEmpty()) {
                    return error(msgId, E_PARAM);
                }
                sdPassword = password;
                return ok(msgId, map("list", list()));
            }
            case 405:
                if (!sdPresent) {
                    return error(msgId, E_NO_CARD);
                }
                if (sdLocked && !sdPassword.equals(string(p.get("sdPasswd")))) {
                    return error(msgId, E_PASSWORD);
                }
                format();
                after.add(() -> {
                    pushEvent("sdFormat", list(map("status", 0)));
                    notifyPlain("format_success", "");
                });
                return ok(msgId, map("list", list()));
            case 701:
                return ok(msgId, new LinkedHashMap<>(platform));
            case 702:
                return merge(msgId, platform, p, "chanNo");
            case 1901:
            case 1911:
            case 1921:
            case 1931:
            case 1941:
            case 1951:
            case 1952:
            case 1953:
            case 1954:
            case 1961:
            case 1971:
            case 1981:
                return ok(msgId, capabilities(msgId));
            case 2201:
                resetCount++;
                defaults();
                return ok(msgId, null);
            case 2202:
                rebootCount++;
                recording = false;
                previewing = false;
                return ok(msgId, null);
            case 2203:
                return ok(msgId, null);
            case 2204: {
                long length = (long) doubleOf(p.get("totalLength"), -1);
                if (length <= 0) {
                    return error(msgId, E_PARAM);
                }
                return ok(msgId, null);
            }
            case 2205: {
                String type = string(p.get("type"));
                if (!"dateTime".equals(type) && !settings.containsKey(type)) {
                    return error(msgId, E_TYPE);
                }
                return ok(msgId, map("chanNo", 1, "type", type, "value", string(getSetting(type))));
            }
            case 2206: {
                String type = string(p.get("type"));
                if (!"dateTime".equals(type) && !settings.containsKey(type)) {
                    return error(msgId, E_TYPE);
                }
                if (!p.containsKey("value") || ("dateTime".equals(type) && !setClock(p.get("value")))) {
                    return error(msgId, E_PARAM);
                }
                if (!"dateTime".equals(type)) {
                    settings.put(type, p.get("value"));
                }
                return ok(msgId, map("chanNo", 1, "type", type));
            }
            case 2207:
                return ok(msgId, map("path", UPGRADE));
            case 2208:
                return ok(msgId, map("active", activated ? 1 : 0));
            case 2209: {
                Map<String, Object> values = map("chanNo", 1);
                values.putAll(osd);
                return ok(msgId, values);
            }
            case 2210:
                return merge(msgId, osd, p, "chanNo");
            case 2211:
                return ok(msgId, map("path", UPGRADE_FILE));
            case 2301:
            case 2302:
            case 2303:
                return listing(msgId, p);
            case 2304:
            case 2307:
            case 2308: {
                if (!sdPresent) {
                    return error(msgId, E_NO_CARD);
                }
                List<MediaFile> named = new ArrayList<>();
                for (Object name : listOf(p.get("list"))) {
                    MediaFile file = find(string(name));
                    if (file == null) {
                        return error(msgId, E_NO_FILE);
                    }
                    if (msgId == 2304 && file.locked) {
                        return error(msgId, E_UNSUPPORTED);
                    }
                    named.add(file);
                }
                for (MediaFile file : named) {
                    if (msgId == 2304) {
                        remove(file);
                    } else {
                        file.locked = msgId == 2307;
                    }
                }
                return ok(msgId, null);
            }
            case 2305: {
                int count = sdPresent ? files.size() : 0;
                return ok(msgId, map("fileNum", list(map("chanNo", 1, "num", count))));
            }
            case 2306: {
                char[] days = new char[31];
                Arrays.fill(days, '0');
                SimpleDateFormat month = new SimpleDateFormat("yyyy-M", Locale.US);
                String wanted = intOf(p.get("year"), 0) + "-" + intOf(p.get("month"), 0);
                for (MediaFile file : files) {
                    if (file.type != PHOTO && month.format(new Date(file.start)).equals(wanted)) {
                        days[Integer.parseInt(new SimpleDateFormat("d", Locale.US).format(new Date(file.start))) - 1] = '1';
                    }
                }
                return ok(msgId, map("chanNo", 1, "recordStatus", new String(days)));
            }
            case 2401: {
                List<Object> values = new ArrayList<>();
                for (Map.Entry<String, Object> entry : custom.entrySet()) {
                    values.add(map(entry.getKey(), entry.getValue()));
                }
                return ok(msgId, map("chanNo", 1, "value", values));
            }
            case 2402: {
                List<?> values = listOf(p.get("value"));
                for (Object item : values) {
                    if (!(item instanceof Map)) {
                        return error(msgId, E_PARAM);
                    }
                }
                for (Object item : values) {
                    for (Map.Entry<?, ?> entry : ((Map<?, ?>) item).entrySet()) {
                        custom.put(String.valueOf(entry.getKey()), entry.getValue());
                    }
                }
                return ok(msgId, map("chanNo", 1));
            }
            case 2501:
                previewing = true;
                return ok(msgId, map("chanNo", 1, "headerSize", 40));
            case 2502:
                previewing = false;
                return ok(msgId, map("chanNo", 1));
            case 2503:
            case 2505: {
                MediaFile file = find(string(p.get("path")));
                if (file == null || file.type == PHOTO) {
                    return error(msgId, E_NO_FILE);
                }
                playbackPath = file.path;
                return ok(msgId, map("chanNo", 1, "headerSize", 40));
            }
            case 2504:
            case 2506:
                playbackPath = null;
                return ok(msgId, map("chanNo", 1));
            case 2507: {
                if (!sdPresent) {
                    return error(msgId, E_NO_CARD);
                }
                final MediaFile photo = addFile(PHOTO, now(), 0);
                after.add(() -> pushEvent("photoTaken", list(eventItem(photo))));
                return ok(msgId, map("chanNo", 1));
            }
            case 2508:
                return ok(msgId, map("chanNo", 1));
            default:
                return error(msgId, E_UNSUPPORTED);
        }
    }

    /** Writes p's keys (all of which the group already holds) into the group. */
    private static Map<String, Object> merge(int msgId, Map<String, Object> group, Map<String, Object> p, String... skip) {
        List<String> skipped = Arrays.asList(skip);
        for (String key : p.keySet()) {
            if (!skipped.contains(key) && !group.containsKey(key)) {
                return error(msgId, E_PARAM);
            }
        }
        for (Map.Entry<String, Object> entry : p.entrySet()) {
            if (!skipped.contains(entry.getKey())) {
                group.put(entry.getKey(), entry.getValue());
            }
        }
        return ok(msgId, map("chanNo", 1));
    }

    private Map<String, Object> listing(int msgId, Map<String, Object> p) {
        if (!sdPresent) {
            return error(msgId, E_NO_CARD);
        }
        int type = intOf(p.get("type"), 9);
        long from = p.containsKey("startTime") ? parseTime(string(p.get("startTime"))) : Long.MIN_VALUE;
        long to = p.containsKey("stopTime") ? parseTime(string(p.get("stopTime"))) : Long.MAX_VALUE;
        List<MediaFile> matching = new ArrayList<>();
        for (MediaFile file : sorted(files, intOf(p.get("order"), 0))) {
            boolean wanted;
            if (msgId == 2301) {
                wanted = (type == 9 && file.type != PHOTO) || (type == file.type && file.type != PHOTO);
            } else {
                wanted = msgId == 2302 && file.type == PHOTO && (type == 9 || type == 0);
            }
            if (wanted && file.start >= from && file.start <= to) {
                matching.add(file);
            }
        }
        int index = Math.max(0, intOf(p.get("index"), 0));
        int size = intOf(p.get("pageSize"), 0);
        int end = size <= 0 ? matching.size() : Math.min(matching.size(), index + size);
        List<Object> items = new ArrayList<>();
        for (int i = index; i < end; i++) {
            MediaFile file = matching.get(i);
            items.add(map("name", url(file.path), "thumbnail", url(thumbName(file.path)),
                    "gps", file.type == PHOTO ? "" : url(gpsName(file.path)), "startTime", format(file.start),
                    "duration", file.duration, "fileSize", (int) new File(root, file.path).length(),
                    "locked", file.locked ? 1 : 0));
        }
        return ok(msgId, map("totalFileNum", matching.size(), "index", index, "listing", items));
    }

    private Map<String, Object> eventItem(MediaFile file) {
        return map("name", url(file.path), "thumbnail", url(thumbName(file.path)), "startTime", format(file.start),
                "stopTime", file.type == PHOTO ? "" : format(file.start + file.duration * 1000L), "category", file.type);
    }

    private static Map<String, Object> capabilities(int code) {
        switch (code) {
            case 1901:
                return map("generic", 1, "image", 1, "network", 1, "storage", 1, "intelliDrive", 1, "time", 1);
            case 1911:
                return map("resolution", list(0, 1, 2), "aspectRatio", list(0, 1), "encodeMode", list(0, 1),
                        "videoQuality", list(0, 1, 2), "distortionCalibration", 1, "videoFormat", list(0, 1),
                        "packageFormat", list(0, 1), "capture", map("picSize", list(0, 1), "picQuality", list(0, 1, 2)),
                        "streamType", list(1, 2), "OSDName", map("num", 4, "maxLen", 32), "OSDtimeFormat", list(1, 2),
                        "WDR", 1, "linkageRec", 1, "horizonVanishLine", map("min", 0, "max", 100),
                        "verticalVanishLine", map("min", 0, "max", 100), "subRec", 1);
            case 1921:
                return map("chanNum", 1, "voiceChanNum", 1, "streamNum", 2, "cfgChan", list(1),
                        "mainStreamPreview", list(1), "subStreamPreview", list(1), "mainStreamRecord", list(1),
                        "subStreamRecord", list(1), "language", list(0, 1), "LCDRotate", 1, "shutdownDelay", list(0, 10, 30, 60),
                        "plateNumber", map("min", 0, "max", 16), "remoteUpgrade", 1, "localUpgrade", 1, "paramRestore", 1,
                        "platformConnect", 1, "trainInfo", map("min", 0, "max", 32), "timeAxis", 1, "btnPressTip", 1,
                        "speakerSwitch", 1, "volume", map("min", 0, "max", 100), "deleteFile", 1, "waterMark", 1,
                        "touchTip", 1, "LCDPoweroff", list(0, 1, 3), "deviceMode", list(0, 1), "screenSaverTime", list(0, 1, 3),
                        "firmwareUpgrade", 1, "restart", 1, "deviceInfo", 1, "characterSet", list(0, 1), "customCmd", 1);
            case 1931:
                return map("mobileData", 1, "wifiAutoShutdown", list(0, 3, 10), "cfgWifiPwd", 1, "cfgWifiSta", 1);
            case 1941:
                return map("SDStatus", list(0, 1, 2, 3), "clipDuration", list(1, 2, 3), "microphone", 1, "replayByTime", 1,
                        "videoClip", 1, "cycleRecord", 1, "remoteFormatting", 1, "formatting", 1, "SDEncrypt", 1, "SDInfo", 1);
            case 1951:
                return map("prompt", 1, "alert", 1, "sensor", 1);
            case 1952:
                return map("lightOnPrompt", 1, "greenLightPrompt", 1, "frontVehicleStartingPrompt", 1, "motionDetect", 1,
                        "speedLimitDetection", 1);
            case 1953:
                return map("fatiguedDrivingAlert", 1, "speedingPrompt", 1, "SDAbnormalTip", 1);
            case 1954:
                return map("gSensorSensitity", list(0, 1, 2), "parkingSurveillance", 1,
                        "partMontorThreshold", map("min", 160, "max", 255), "gps", 1);
            case 1961:
                return map("dateTime", 1, "timeZone", 1, "DST", 1);
            case 1971:
                return map("OSDName", map("num", 4, "maxLen", 32), "OSDtimeFormat", list(1, 2), "OSDGps", 1, "OSDSpeed", 1,
                        "brightness", map("min", 0, "max", 100), "sontrast", map("min", 0, "max", 100),
                        "saturation", map("min", 0, "max", 100), "hue", map("min", 0, "max", 100),
                        "distortionCalibration", 1, "videoFormat", list(0, 1),
                        "capture", map("picSize", list(0, 1), "picQuality", list(0, 1, 2)), "streamType", list(1, 2),
                        "WDR", 1, "linkageRec", 1, "horizonVanishLine", map("min", 0, "max", 100),
                        "verticalVanishLine", map("min", 0, "max", 100), "previewProtocol", list(0),
                        "playbackProtocol", list(0));
            default:
                return map("resolution", list(0, 1, 2), "aspectRatio", list(0, 1), "packageFormat", list(0, 1),
                        "bitRate", list(1, 2, 4, 8), "frameRate", list(15, 25, 30), "encodeMode", list(0, 1),
                        "audioEncodeMode", list(1, 5), "audioBitRate", list(0, 3), "audioSamplingRate", list(0, 2));
        }
    }

    // ---------------------------------------------------------------- the plain protocol

    private synchronized Map<String, Object> plainCommand(int msgId, Map<String, Object> r, List<Runnable> after) {
        String type = string(r.get("type"));
        Object param = r.get("param");
        switch (msgId) {
            case 1:
                if ("date_time".equals(type) || plain.containsKey(type)) {
                    return plainOk(msgId, "type", type, "param", getPlainSetting(type));
                }
                return plainError(msgId, P_TYPE);
            case 2:
                if ("date_time".equals(type)) {
                    if (!setClock(param)) {
                        return plainError(msgId, P_PARAM);
                    }
                } else if (plain.containsKey(type) && param != null) {
                    plain.put(type, string(param));
                } else {
                    return plainError(msgId, plain.containsKey(type) ? P_PARAM : P_TYPE);
                }
                return plainOk(msgId, "type", type, "param", string(param));
            case 3: {
                List<Object> all = new ArrayList<>();
                for (Map.Entry<String, String> entry : plain.entrySet()) {
                    all.add(map(entry.getKey(), entry.getValue()));
                }
                all.add(map("date_time", clockText()));
                all.add(map("sd_card_status", !sdPresent ? "no card" : "normal"));
                return plainOk(msgId, "param", all);
            }
            case 4:
                if (!sdPresent) {
                    return plainError(msgId, P_PATH);
                }
                format();
                after.add(() -> {
                    notifyPlain("format_success", "");
                    pushEvent("sdFormat", list(map("status", 0)));
                });
                return plainOk(msgId);
            case 9: {
                List<String> values = options(string(param));
                return values == null ? plainError(msgId, P_TYPE) : plainOk(msgId, "param", string(param), "options", values);
            }
            case 11:
                return plainOk(msgId, "camera_type", MODEL, "firm_ver", VERSION, "firm_date", "2024-06-01",
                        "param_version", "1.0", "serial_num", "000123456789", "verify_code", "ABCDEF", "language", "EN");
            case 12:
                resetCount++;
                defaults();
                return plainOk(msgId);
            case 32:
                rebootCount++;
                return plainOk(msgId);
            case 100:
                return plainOk(msgId, "total_space", sdPresent ? SD_SPACE_MB : -1, "free_space", sdPresent ? freeSpace() : -1,
                        "residual_life", sdPresent ? "95%" : "unknow", "health_status", sdPresent ? "good" : "unknow");
            case 101:
                return plainOk(msgId, "sd_status", !sdPresent ? "no card" : sdLocked ? "locked" : "unlocked");
            case 102:
                if (!sdPresent) {
                    return plainError(msgId, P_PATH);
                }
                sdLocked = "locked".equals(string(r.get("sd_status")));
                if ("true".equals(string(r.get("format")))) {
                    sdPassword = "";
                }
                return plainOk(msgId);
            case 103:
                return plainOk(msgId, "sd_passwd", sdPassword);
            case 104:
                if (!sdPresent || string(r.get("sd_passwd")).isEmpty()) {
                    return plainError(msgId, sdPresent ? P_PARAM : P_PATH);
                }
                sdPassword = string(r.get("sd_passwd"));
                sdLocked = true;
                return plainOk(msgId);
            case 105:
                return plainOk(msgId, "daylight_saving", plain.get("daylight_saving"), "DST_Bias", plain.get("DST_Bias"),
                        "start_date", plain.get("start_date"), "start_time", plain.get("start_time"),
                        "end_date", plain.get("end_date"), "end_time", plain.get("end_time"));
            case 112:
                for (String key : new String[]{"daylight_saving", "start_date", "start_time", "end_date", "end_time", "DST_Bias"}) {
                    if (r.containsKey(key)) {
                        plain.put(key, string(r.get(key)));
                    }
                }
                return plainOk(msgId);
            case 113:
                return plainOk(msgId, "time_zone", plain.get("time_zone"));
            case 114:
                if (string(r.get("time_zone")).isEmpty()) {
                    return plainError(msgId, P_PARAM);
                }
                plain.put("time_zone", string(r.get("time_zone")));
                return plainOk(msgId);
            case 258:
                return plainOk(msgId);
            case 769: {
                if (!sdPresent) {
                    return plainError(msgId, P_PATH);
                }
                final MediaFile photo = addFile(PHOTO, now(), 0);
                after.add(() -> {
                    notifyPlain("photo_taken", photo.path);
                    pushEvent("photoTaken", list(eventItem(photo)));
                });
                return plainOk(msgId);
            }
            case 802:
                for (Object item : listOf(param)) {
                    if (item instanceof Map) {
                        for (Map.Entry<?, ?> entry : ((Map<?, ?>) item).entrySet()) {
                            String value = string(entry.getValue());
                            plain.put(String.valueOf(entry.getKey()), "switchMode".equals(entry.getKey())
                                    ? ("1".equals(value) || "on".equals(value) ? "on" : "off") : value);
                        }
                    }
                }
                return plainOk(msgId);
            case 1280:
                return plainOk(msgId, "listing", list(map("path", NORMAL_DIR, "type", "normal"),
                        map("path", EVENT_DIR, "type", "event"), map("path", PHOTO_DIR, "type", "photo")));
            case 1288:
            case 1289:
            case 1290: {
                if (!sdPresent) {
                    return plainError(msgId, P_PATH);
                }
                int wanted = msgId == 1288 ? NORMAL_VIDEO : msgId == 1289 ? EVENT_VIDEO : PHOTO;
                List<MediaFile> matching = new ArrayList<>();
                for (MediaFile file : sorted(files, 0)) {
                    if (file.type == wanted) {
                        matching.add(file);
                    }
                }
                int index = Math.max(0, intOf(param, 0));
                List<Object> items = new ArrayList<>();
                for (int i = index; i < Math.min(matching.size(), index + PLAIN_PAGE); i++) {
                    items.add(map("name", new File(matching.get(i).path).getName()));
                }
                return plainOk(msgId, "totalFileNum", matching.size(), "param", index, "listing", items);
            }
            case 1537:
                return plainOk(msgId);
            case 1552:
            case 1554: {
                String ssid = string(r.get("ssid"));
                String passwd = string(r.get("passwd"));
                if (ssid.isEmpty() || (msgId == 1554 && passwd.length() < 8)) {
                    return plainError(msgId, P_PARAM);
                }
                Map<String, Object> target = msgId == 1554 ? ap : sta;
                target.put("ssid", ssid);
                target.put("passwd", passwd);
                return plainOk(msgId);
            }
            case 1556:
                return plainOk(msgId, "type", "dev_active_status", "param", activated ? "Activated" : "Nonactivated");
            case 2049:
                plain.put("platform_enable", string(r.get("enable")));
                plain.put("platform_ip", string(r.get("ip")));
                plain.put("platform_port", string(r.get("port")));
                plain.put("platform_id", string(r.get("id")));
                if (r.containsKey("type")) {
                    plain.put("platform_type", string(r.get("type")));
                }
                return plainOk(msgId);
            case 2050:
                return plainOk(msgId, "enable", plain.get("platform_enable"), "ip", plain.get("platform_ip"),
                        "port", intOf(plain.get("platform_port"), 0), "id", plain.get("platform_id"),
                        "type", intOf(plain.get("platform_type"), 0));
            case 2304: {
                if (!sdPresent) {
                    return plainError(msgId, P_PATH);
                }
                List<MediaFile> named = new ArrayList<>();
                for (Object name : listOf(r.get("list"))) {
                    MediaFile file = find(string(name));
                    if (file == null) {
                        return plainError(msgId, P_PATH);
                    }
                    named.add(file);
                }
                for (MediaFile file : named) {
                    remove(file);
                }
                return plainOk(msgId);
            }
            default:
                return plainError(msgId, P_UNSUPPORTED);
        }
    }

    private static Map<String, Object> plainOk(int msgId, Object... keysAndValues) {
        Map<String, Object> reply = map("rval", 0, "msg_id", msgId);
        reply.putAll(map(keysAndValues));
        return reply;
    }

    private static Map<String, Object> plainError(int msgId, int rval) {
        return map("rval", rval, "msg_id", msgId);
    }

    // ---------------------------------------------------------------- sessions

    /** The reply to 257 with the app's public key: the AES key encrypted with it, or no key on a plain device. */
    private synchronized Map<String, Object> startSession(Link link, String rsaKey) {
        int token = nextToken++;
        link.token = token;
        if (kind == Kind.PLAIN) {
            link.plain = true;
            return map("rval", 0, "msg_id", 257, "param", token, "version", VERSION);
        }
        byte[] keyBytes = new byte[16];
        random.nextBytes(keyBytes);
        String aesKey = Base64.getEncoder().encodeToString(keyBytes);
        try {
            PublicKey publicKey;
            if (foreignKey) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(1024);
                publicKey = generator.generateKeyPair().getPublic();
            } else {
                publicKey = KeyFactory.getInstance("RSA").generatePublic(
                        new X509EncodedKeySpec(Base64.getDecoder().decode(rsaKey)));
            }
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            String aesCode = Base64.getEncoder().encodeToString(cipher.doFinal(aesKey.getBytes(StandardCharsets.UTF_8)));
            link.aesKey = aesKey;
            return map("msgId", 257, "rval", 0, "param", token, "version", VERSION, "aesCode", aesCode);
        } catch (Exception e) {
            return map("msgId", 257, "rval", E_FORMAT);
        }
    }

    private synchronized void count(int code) {
        received.put(code, received(code) + 1);
    }

    /** One TCP connection: frames or bare JSON objects in, the same kind out. */
    private class Link implements Runnable {
        private final Socket socket;
        private OutputStream out;
        volatile String aesKey;
        volatile boolean plain;
        volatile int token;

        Link(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try {
                out = socket.getOutputStream();
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                int b;
                while ((b = in.read()) >= 0) {
                    if (b == 'A') {
                        byte[] magic = new byte[3];
                        in.readFully(magic);
                        if (!"BBC".equals(new String(magic, StandardCharsets.US_ASCII))) {
                            continue;
                        }
                        int number = in.readInt();
                        byte[] body = new byte[in.readInt()];
                        in.readFully(body);
                        onFrame(number, new String(body, StandardCharsets.US_ASCII));
                    } else if (b == '{') {
                        onJson(readObject(in));
                    }
                }
            } catch (IOException ignored) {
            } finally {
                close();
            }
        }

        private void onFrame(int number, String body) {
            String text = aesKey == null ? null : AESUtils.decrypt(body, aesKey);
            Map<String, Object> request = parse(text);
            List<Runnable> after = new ArrayList<>();
            int msgId = request == null ? 0 : intOf(request.get("msgId"), 0);
            Map<String, Object> reply;
            if (request == null) {
                reply = error(0, E_FORMAT);
            } else {
                count(msgId);
                if (intOf(request.get("token"), -1) != token) {
                    reply = error(msgId, E_TOKEN);
                } else {
                    Object param = request.get("param");
                    reply = command(msgId, param instanceof Map ? cast(param) : new LinkedHashMap<String, Object>(), after);
                }
            }
            if (aesKey != null) {
                sendFrame(number, Json.write(reply));
            }
            for (Runnable runnable : after) {
                runnable.run();
            }
            if (msgId == 258) {
                close();
            }
        }

        private void onJson(String text) {
            Map<String, Object> request = parse(text);
            if (request == null) {
                return;
            }
            int msgId = intOf(request.containsKey("msg_id") ? request.get("msg_id") : request.get("msgId"), 0);
            count(msgId);
            List<Runnable> after = new ArrayList<>();
            Map<String, Object> reply;
            if (msgId == 257 && request.containsKey("rsaKey")) {
                reply = startSession(this, string(request.get("rsaKey")));
            } else if (kind != Kind.PLAIN && !plain) {
                reply = plainError(msgId, P_SESSION);
            } else if (msgId == 257) {
                reply = startSession(this, null);
            } else if (intOf(request.get("token"), -1) != token) {
                reply = plainError(msgId, P_TOKEN);
            } else {
                reply = plainCommand(msgId, request, after);
            }
            send(Json.write(reply).getBytes(StandardCharsets.UTF_8));
            for (Runnable runnable : after) {
                runnable.run();
            }
            if (msgId == 258) {
                close();
            }
        }

        void sendFrame(int number, String json) {
            String key = aesKey;
            if (key == null) {
                return;
            }
            byte[] body = AESUtils.encrypt(json, key).getBytes(StandardCharsets.US_ASCII);
            byte[] frame = new byte[12 + body.length];
            System.arraycopy("ABBC".getBytes(StandardCharsets.US_ASCII), 0, frame, 0, 4);
            putInt(frame, 4, number);
            putInt(frame, 8, body.length);
            System.arraycopy(body, 0, frame, 12, body.length);
            send(frame);
        }

        synchronized void send(byte[] data) {
            try {
                if (out != null) {
                    out.write(data);
                    out.flush();
                }
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            links.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    // ---------------------------------------------------------------- the live stream

    /**
     * RTSP over TCP: DESCRIBE gives an SDP with one video track, SETUP an interleaved session,
     * PLAY then a $-framed RTP packet on channel 0 every 100 ms until the client tears down or goes.
     */
    private void serveRtsp(final Socket socket) {
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            final OutputStream out = socket.getOutputStream();
            String session = null;
            String line;
            while ((line = readLine(in)) != null) {
                if (line.isEmpty()) {
                    continue;
                }
                String[] request = line.split(" ");
                String cseq = "0";
                String header;
                while ((header = readLine(in)) != null && !header.isEmpty()) {
                    if (header.toLowerCase(Locale.US).startsWith("cseq:")) {
                        cseq = header.substring(5).trim();
                    }
                }
                String url = request.length > 1 ? request[1] : "";
                StringBuilder reply = new StringBuilder("RTSP/1.0 200 OK\r\nCSeq: " + cseq + "\r\n");
                String body = "";
                if ("DESCRIBE".equals(request[0])) {
                    body = "v=0\r\no=- 0 0 IN IP4 " + HOST + "\r\ns=live\r\nt=0 0\r\nm=video 0 RTP/AVP 96\r\n"
                            + "a=rtpmap:96 H264/90000\r\na=x-dimensions:1280,720\r\na=control:trackID=1\r\n";
                    reply.append("Content-Base: ").append(url).append("/\r\nContent-Type: application/sdp\r\n");
                } else if ("SETUP".equals(request[0])) {
                    session = Integer.toHexString(random.nextInt() & 0x7fffffff);
                    reply.append("Transport: RTP/AVP/TCP;unicast;interleaved=0-1\r\n");
                }
                if (session != null) {
                    reply.append("Session: ").append(session).append("\r\n");
                }
                reply.append("Content-Length: ").append(body.length()).append("\r\n\r\n").append(body);
                synchronized (out) {
                    out.write(reply.toString().getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                }
                if ("TEARDOWN".equals(request[0])) {
                    return;
                }
                if ("PLAY".equals(request[0])) {
                    synchronized (this) {
                        streamsPlayed.add(url.replaceFirst("^rtsp://[^/]*", ""));
                    }
                    executor.execute(() -> stream(socket, out));
                }
            }
        } catch (IOException ignored) {
        } finally {
            rtspLinks.remove(socket);
            closeQuietly(socket);
        }
    }

    private void stream(Socket socket, OutputStream out) {
        byte[] packet = new byte[4 + 12 + 1000];
        packet[0] = '$';
        packet[2] = (byte) ((packet.length - 4) >> 8);
        packet[3] = (byte) (packet.length - 4);
        packet[4] = (byte) 0x80;
        packet[5] = 96;
        for (int sequence = 0; !socket.isClosed(); sequence++) {
            packet[6] = (byte) (sequence >> 8);
            packet[7] = (byte) sequence;
            try {
                synchronized (out) {
                    out.write(packet);
                    out.flush();
                }
                Thread.sleep(100);
            } catch (IOException | InterruptedException e) {
                return;
            }
        }
    }

    /** One CRLF-ended line, or null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        return b == -1 && line.size() == 0 ? null : new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    private static void putInt(byte[] bytes, int offset, int value) {
        bytes[offset] = (byte) (value >>> 24);
        bytes[offset + 1] = (byte) (value >>> 16);
        bytes[offset + 2] = (byte) (value >>> 8);
        bytes[offset + 3] = (byte) value;
    }

    /** The rest of a JSON object whose '{' was just read. */
    private static String readObject(InputStream in) throws IOException {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        text.write('{');
        int depth = 1;
        boolean inString = false;
        boolean escaped = false;
        while (depth > 0) {
            int b = in.read();
            if (b < 0) {
                throw new IOException("closed in a message");
            }
            text.write(b);
            if (inString) {
                if (escaped) {
                    escaped = false;
                } else if (b == '\\') {
                    escaped = true;
                } else if (b == '"') {
                    inString = false;
                }
            } else if (b == '"') {
                inString = true;
            } else if (b == '{') {
                depth++;
            } else if (b == '}') {
                depth--;
            }
        }
        return new String(text.toByteArray(), StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            boolean firmware = UPGRADE.equals(path) || (query != null && query.contains("cmd=5001"));
            if ("POST".equalsIgnoreCase(exchange.getRequestMethod()) && firmware) {
                // rtsp.FileUploader sends the body only after it has read this status line
                exchange.sendResponseHeaders(200, 0);
                byte[] data = exchange.getRequestBody().readAllBytes();
                OutputStream out = exchange.getResponseBody();
                out.write("OK".getBytes(StandardCharsets.US_ASCII));
                out.close();
                upgraded(data);
                return;
            }
            if ("GET".equalsIgnoreCase(exchange.getRequestMethod()) && path.startsWith(DOWNLOAD)) {
                String devicePath = path.substring(DOWNLOAD.length());
                if (query != null && query.contains("cmd=4001")) {
                    devicePath = thumbName(devicePath);
                }
                byte[] data = null;
                synchronized (this) {
                    File file = new File(root, devicePath);
                    if (file.isFile()) {
                        data = Files.readAllBytes(file.toPath());
                    }
                }
                if (data != null) {
                    String name = devicePath.toLowerCase(Locale.US);
                    exchange.getResponseHeaders().set("Content-Type", name.endsWith(".mp4") ? "video/mp4"
                            : name.endsWith(".txt") ? "text/plain" : "image/jpeg");
                    exchange.sendResponseHeaders(200, data.length);
                    exchange.getResponseBody().write(data);
                    return;
                }
            }
            exchange.sendResponseHeaders(404, -1);
        } finally {
            exchange.close();
        }
    }

    private void upgraded(byte[] data) {
        synchronized (this) {
            upgrade = data;
        }
        pushEvent("upgradeStatus", list(map("status", 100)));
        pushEvent("appUpgrade", list(map("result", data.length > 0 ? 0 : 1)));
        notifyPlain("upgrade_status", "100");
        notifyPlain("app_upgrade", data.length > 0 ? "success" : "error");
    }

    // ---------------------------------------------------------------- files

    private static class MediaFile {
        final String path;
        final int type;
        final long start;
        final int duration;
        boolean locked;

        MediaFile(String path, int type, long start, int duration) {
            this.path = path;
            this.type = type;
            this.start = start;
            this.duration = duration;
        }
    }

    /** Writes a sample file, its .thm thumbnail and for a video its GPS track, named ch1_yyyyMMdd_HHmmss. */
    private MediaFile addFile(int type, long start, int duration) {
        String folder = type == NORMAL_VIDEO ? NORMAL_DIR : type == EVENT_VIDEO ? EVENT_DIR : PHOTO_DIR;
        String path;
        while (true) {
            path = folder + "/ch1_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(start))
                    + (type == PHOTO ? ".jpg" : ".mp4");
            if (find(path) == null) {
                break;
            }
            start += 1000;
        }
        MediaFile file = new MediaFile(path, type, start, duration);
        Color color = type == NORMAL_VIDEO ? new Color(40, 90, 160) : type == EVENT_VIDEO ? new Color(170, 50, 40)
                : new Color(40, 140, 70);
        try {
            write(path, type == PHOTO ? jpeg(640, 360, color) : mp4(duration));
            write(thumbName(path), thumbnail(color, duration));
            if (type != PHOTO) {
                StringBuilder track = new StringBuilder();
                for (int i = 0; i <= duration; i++) {
                    track.append(i == 0 ? "" : ",").append("{\"lat\":").append(degrees(latitude + i * 0.0001))
                            .append(",\"lon\":").append(degrees(longitude + i * 0.0001)).append(",\"speed\":36}");
                }
                write(gpsName(path), track.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        files.add(file);
        return file;
    }

    private void write(String devicePath, byte[] data) throws IOException {
        File file = new File(root, devicePath);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    private void remove(MediaFile file) {
        files.remove(file);
        new File(root, file.path).delete();
        new File(root, thumbName(file.path)).delete();
        new File(root, gpsName(file.path)).delete();
    }

    private void format() {
        formatCount++;
        for (MediaFile file : new ArrayList<>(files)) {
            remove(file);
        }
    }

    private int freeSpace() {
        long used = 0;
        for (MediaFile file : files) {
            used += new File(root, file.path).length();
        }
        return (int) (SD_SPACE_MB - used / (1024 * 1024));
    }

    /** The file a caller names by download URL, device path or bare file name. */
    private MediaFile find(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        int at = name.indexOf(DOWNLOAD);
        String path = at >= 0 ? name.substring(at + DOWNLOAD.length()) : name;
        for (MediaFile file : files) {
            if (file.path.equals(path) || (!path.contains("/") && file.path.endsWith("/" + path))) {
                return file;
            }
        }
        return null;
    }

    /** order 0: newest first; otherwise oldest first. */
    private static List<MediaFile> sorted(List<MediaFile> files, int order) {
        List<MediaFile> copy = new ArrayList<>(files);
        Collections.sort(copy, (a, b) -> Long.compare(a.start, b.start) * (order == 0 ? -1 : 1));
        return copy;
    }

    private static String thumbName(String path) {
        return path.substring(0, path.lastIndexOf('.')) + ".thm";
    }

    private static String gpsName(String path) {
        String name = new File(path).getName();
        return GPS_DIR + "/" + name.substring(0, name.lastIndexOf('.')) + ".txt";
    }

    /** Degrees in the device's unit, 1/360000 of a degree (a hundredth of an arc second). */
    private static int degrees(double value) {
        return (int) Math.round(value * 360000);
    }

    private static byte[] jpeg(int width, int height, Color color) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(color);
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(Color.WHITE);
        graphics.fillRect(width / 3, height / 3, width / 3, height / 3);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /**
     * A small JPEG whose first segment is an APP2 header the app reads: bytes 2-3 FF E2, bytes
     * 10-13 the length in ms, 14-17 longitude and 18-21 latitude in hundredths of an arc second,
     * 22 and 23 their 'E'/'W' and 'N'/'S' (all big-endian).
     */
    private byte[] thumbnail(Color color, int duration) throws IOException {
        byte[] image = jpeg(160, 90, color);
        byte[] header = new byte[24];
        header[0] = (byte) 0xFF;
        header[1] = (byte) 0xD8;
        header[2] = (byte) 0xFF;
        header[3] = (byte) 0xE2;
        header[5] = 20;
        System.arraycopy("THM".getBytes(StandardCharsets.US_ASCII), 0, header, 6, 3);
        putInt(header, 10, duration * 1000);
        putInt(header, 14, degrees(Math.abs(longitude)));
        putInt(header, 18, degrees(Math.abs(latitude)));
        header[22] = (byte) (longitude < 0 ? 'W' : 'E');
        header[23] = (byte) (latitude < 0 ? 'S' : 'N');
        byte[] data = new byte[header.length + image.length - 2];
        System.arraycopy(header, 0, data, 0, header.length);
        System.arraycopy(image, 2, data, header.length, image.length - 2);
        return data;
    }

    /** An MP4 whose movie header (timescale 1000) says it lasts this long, with a media box of one byte a millisecond. */
    public static byte[] mp4(int seconds) {
        byte[] data = new byte[148 + seconds * 1000];
        putInt(data, 0, 24);
        System.arraycopy("ftypisom".getBytes(StandardCharsets.US_ASCII), 0, data, 4, 8);
        putInt(data, 12, 0x200);
        System.arraycopy("isommp41".getBytes(StandardCharsets.US_ASCII), 0, data, 16, 8);
        putInt(data, 24, 116);
        System.arraycopy("moov".getBytes(StandardCharsets.US_ASCII), 0, data, 28, 4);
        putInt(data, 32, 108);
        System.arraycopy("mvhd".getBytes(StandardCharsets.US_ASCII), 0, data, 36, 4);
        putInt(data, 52, 1000);
        putInt(data, 56, seconds * 1000);
        putInt(data, 140, 8 + seconds * 1000);
        System.arraycopy("mdat".getBytes(StandardCharsets.US_ASCII), 0, data, 144, 4);
        return data;
    }

    private static void delete(File file) {
        if (file == null) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    // ---------------------------------------------------------------- JSON helpers

    private static Map<String, Object> ok(int msgId, Map<String, Object> param) {
        Map<String, Object> reply = map("msgId", msgId, "rval", 0);
        if (param != null) {
            reply.put("param", param);
        }
        return reply;
    }

    private static Map<String, Object> error(int msgId, int rval) {
        return map("msgId", msgId, "rval", rval);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return map;
    }

    private static List<Object> list(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> cast(Object value) {
        return (Map<String, Object>) value;
    }

    private static Map<String, Object> parse(String text) {
        try {
            Object value = Json.read(text);
            return value instanceof Map ? cast(value) : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static List<?> listOf(Object value) {
        return value instanceof List ? (List<?>) value : new ArrayList<Object>();
    }

    private static String string(Object value) {
        if (value instanceof Map || value instanceof List) {
            return Json.write(value);
        }
        if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
            return String.valueOf(((Double) value).longValue());
        }
        return value == null ? "" : value.toString();
    }

    private static int intOf(Object value, int fallback) {
        return (int) doubleOf(value, fallback);
    }

    private static double doubleOf(Object value, double fallback) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return Double.parseDouble(string(value).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}

// Stand-in for the maker's server (can't be had): firmware/app updates, devices, feedback, uploads, broadcasts and GPS on 127.0.0.1.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The app's server on loopback: HTTPS on the main port (8090) and the media port (7008), plain HTTP
 * on the file port (18888). Replies use the envelope {"result":{"code","msg","data"}} the app
 * parses, except the two upload services, which answer in the shape FileUploader reads. Everything
 * it is sent is kept in memory and can be read back.
 */
public class MakerServer {
    public static final String HOST = "127.0.0.1";
    public static final int MAIN_PORT = 8090;
    public static final int MEDIA_PORT = 7008;
    public static final int FILE_PORT = 18888;

    /** Key store beside this file, found on the class path or else relative to the project root. */
    public static final String KEY_STORE_PATH = "stubs/standin/server.p12";
    private static final char[] KEY_STORE_PASSWORD = "standin".toCharArray();

    /** deviceType and model the app's own update check sends. */
    public static final String DEVICE_TYPE_APP = "1";
    public static final String MODEL_APP = "1";
    /** deviceType the firmware check sends. */
    public static final String DEVICE_TYPE_FIRMWARE = "5";

    public static final String CODE_OK = "200";
    /** No release is held for this deviceType, model and language. */
    public static final String CODE_NO_RELEASE = "120001";
    /** The version asked is already the newest held. */
    public static final String CODE_UP_TO_DATE = "120002";
    /** A required form field is missing or unusable. */
    public static final String CODE_BAD_REQUEST = "400";
    public static final String CODE_NOT_FOUND = "404";

    /** A phone counts as a receiver of a broadcast when its last fix lies within this distance. */
    public static final double RECEIVER_RADIUS_KM = 10.0;

    private final HttpsServer mainServer;
    private final HttpsServer mediaServer;
    private final HttpServer fileServer;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private final List<Release> releases = new ArrayList<>();
    private final Map<String, List<Device>> devices = new LinkedHashMap<>();
    private final List<Report> reports = new ArrayList<>();
    private final List<Upload> uploads = new ArrayList<>();
    private final List<Broadcast> broadcasts = new ArrayList<>();
    private final List<Fix> fixes = new ArrayList<>();
    private final Map<String, StoredFile> files = new HashMap<>();
    private int nextId = 1;

    /** Binds and starts the three servers on 127.0.0.1; a port of 0 takes any free port. */
    public MakerServer(int mainPort, int mediaPort, int filePort) throws IOException, GeneralSecurityException {
        SSLContext sslContext = createSslContext();
        InetAddress loopback = InetAddress.getByName(HOST);
        mainServer = HttpsServer.create(new InetSocketAddress(loopback, mainPort), 0);
        mainServer.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        mediaServer = HttpsServer.create(new InetSocketAddress(loopback, mediaPort), 0);
        mediaServer.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        fileServer = HttpServer.create(new InetSocketAddress(loopback, filePort), 0);

        mainServer.createContext("/app/", new Handler() {
            @Override
            String handle(String path, Map<String, String> form, Map<String, Part> parts) {
                return handleMain(path, form);
            }
        });
        mediaServer.createContext("/service/media/upload", new Handler() {
            @Override
            String handle(String path, Map<String, String> form, Map<String, Part> parts) {
                return handleMediaUpload(form, parts.get("file"));
            }
        });
        fileServer.createContext("/fms/fileUpload", new Handler() {
            @Override
            String handle(String path, Map<String, String> form, Map<String, Part> parts) {
                return handleFileUpload(form, parts.get("file"));
            }
        });
        FileHandler fileHandler = new FileHandler();
        mainServer.createContext("/files/", fileHandler);
        mediaServer.createContext("/files/", fileHandler);
        fileServer.createContext("/files/", fileHandler);

        mainServer.setExecutor(executor);
        mediaServer.setExecutor(executor);
        fileServer.setExecutor(executor);
        mainServer.start();
        mediaServer.start();
        fileServer.start();
    }

    /** Starts on the fixed ports the app's code uses (8090, 7008, 18888). */
    public static MakerServer start() throws IOException, GeneralSecurityException {
        return new MakerServer(MAIN_PORT, MEDIA_PORT, FILE_PORT);
    }

    public void stop() {
        mainServer.stop(0);
        mediaServer.stop(0);
        fileServer.stop(0);
        executor.shutdownNow();
    }

    public int getMainPort() {
        return mainServer.getAddress().getPort();
    }

    public int getMediaPort() {
        return mediaServer.getAddress().getPort();
    }

    public int getFilePort() {
        return fileServer.getAddress().getPort();
    }

    /** Holds a firmware image for a device model and language; served as digicap.dav. */
    public synchronized Release addFirmware(String model, String language, String version, byte[] image,
                                            String updateInfo) {
        return addRelease(DEVICE_TYPE_FIRMWARE, model, language, version, "digicap.dav", image, updateInfo,
                false, null);
    }

    /**
     * Holds an app release; a null language serves every language. forceUpdateVersion is the
     * lowest version that may stay installed when forceUpdate is set.
     */
    public synchronized Release addAppRelease(String language, String version, byte[] apk, String updateInfo,
                                              boolean forceUpdate, String forceUpdateVersion) {
        return addRelease(DEVICE_TYPE_APP, MODEL_APP, language, version, "app-release.apk", apk, updateInfo,
                forceUpdate, forceUpdateVersion);
    }

    /** Drops every firmware and app release held, so a test starts from none. */
    public synchronized void clearReleases() {
        releases.clear();
    }

    private Release addRelease(String deviceType, String model, String language, String version, String fileName,
                               byte[] content, String updateInfo, boolean forceUpdate, String forceUpdateVersion) {
        String url = storeFile(fileServer, getFilePort(), fileName, "application/octet-stream", content);
        Release release = new Release(deviceType, model, language, version, url, md5(content),
                String.valueOf(System.currentTimeMillis()), updateInfo, forceUpdate, forceUpdateVersion);
        releases.add(release);
        return release;
    }

    public synchronized List<Device> getDevices(String phoneId) {
        List<Device> list = devices.get(phoneId);
        return list == null ? new ArrayList<Device>() : new ArrayList<>(list);
    }

    public synchronized List<Report> getReports() {
        return new ArrayList<>(reports);
    }

    public synchronized List<Upload> getUploads() {
        return new ArrayList<>(uploads);
    }

    public synchronized List<Broadcast> getBroadcasts() {
        return new ArrayList<>(broadcasts);
    }

    /** Drops every broadcast held, so a test starts from none. */
    public synchronized void clearBroadcasts() {
        broadcasts.clear();
    }

    public synchronized List<Fix> getFixes() {
        return new ArrayList<>(fixes);
    }

    // ---------------------------------------------------------------- endpoints on 8090

    private synchronized String handleMain(String path, Map<String, String> form) {
        switch (path) {
            case "/app/firmware/updateFirmware.go":
                return updateFirmware(form);
            case "/app/device/addDevice.go":
                return addDevice(form);
            case "/app/device/deleteDevice.go":
                return deleteDevice(form);
            case "/app/device/uploadDeviceInfo.go":
                return uploadDeviceInfo(form);
            case "/app/feedback/report.go":
                return report(form);
            case "/app/broadcast/broadcast.go":
                return broadcast(form);
            case "/app/broadcast/getBroadcastList.go":
                return getBroadcastList(form);
            case "/app/broadcast/uploadGpsInfo.go":
                return uploadGpsInfo(form);
            default:
                return null;
        }
    }

    private String updateFirmware(Map<String, String> form) {
        String version = form.get("version");
        String deviceType = form.get("deviceType");
        String model = form.get("model");
        String language = form.get("language");
        if (isEmpty(version) || isEmpty(deviceType) || isEmpty(model) || versionParts(version).isEmpty()) {
            return result(CODE_BAD_REQUEST, "version, deviceType and model are required", null);
        }
        Release newest = null;
        for (Release release : releases) {
            if (release.deviceType.equals(deviceType) && release.model.equalsIgnoreCase(model)
                    && (release.language == null || release.language.equalsIgnoreCase(language))
                    && (newest == null || compareVersions(release.version, newest.version) > 0)) {
                newest = release;
            }
        }
        if (newest == null) {
            return result(CODE_NO_RELEASE, "no release for this product", null);
        }
        if (compareVersions(newest.version, version) <= 0) {
            return result(CODE_UP_TO_DATE, "already the newest version", null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("deviceModel", newest.model);
        data.put("version", newest.version);
        data.put("resourceUrl", newest.resourceUrl);
        data.put("md5Code", newest.md5Code);
        data.put("updateTime", newest.updateTime);
        data.put("updateInfo", newest.updateInfo);
        data.put("isForceUpdate", newest.forceUpdate ? 1 : 0);
        data.put("forceUpdateVersion", newest.forceUpdateVersion);
        return result(CODE_OK, "success", data);
    }

    private String addDevice(Map<String, String> form) {
        String phone = phoneKey(form);
        String deviceCode = form.get("deviceCode");
        if (isEmpty(phone) || isEmpty(deviceCode)) {
            return result(CODE_BAD_REQUEST, "phoneId and deviceCode are required", null);
        }
        List<Device> list = phoneDevices(phone);
        removeDevice(list, deviceCode);
        list.add(new Device(phone, form.get("gtId"), form.get("phoneType"), deviceCode, form.get("deviceType"),
                form.get("firmwareVersion"), form.get("language")));
        return result(CODE_OK, "success", null);
    }

    private String deleteDevice(Map<String, String> form) {
        String phone = phoneKey(form);
        String deviceCode = form.get("deviceCode");
        if (isEmpty(phone) || isEmpty(deviceCode)) {
            return result(CODE_BAD_REQUEST, "phoneId and deviceCode are required", null);
        }
        if (!removeDevice(phoneDevices(phone), deviceCode)) {
            return result(CODE_NOT_FOUND, "no such device for this phone", null);
        }
        return result(CODE_OK, "success", null);
    }

    /** The upload carries every device the phone has saved, so it replaces the phone's list. */
    private String uploadDeviceInfo(Map<String, String> form) {
        String phone = phoneKey(form);
        Object parsed;
        try {
            parsed = Json.read(form.get("deviceList"));
        } catch (RuntimeException e) {
            parsed = null;
        }
        if (isEmpty(phone) || !(parsed instanceof List)) {
            return result(CODE_BAD_REQUEST, "phoneId and deviceList are required", null);
        }
        List<Device> list = phoneDevices(phone);
        list.clear();
        for (Object item : (List<?>) parsed) {
            if (item instanceof Map) {
                Map<?, ?> map = (Map<?, ?>) item;
                list.add(new Device(phone, form.get("gtId"), form.get("phoneType"), text(map.get("deviceCode")),
                        text(map.get("deviceType")), text(map.get("firmwareVersion")), text(map.get("language"))));
            }
        }
        return result(CODE_OK, "success", null);
    }

    private String report(Map<String, String> form) {
        String message = form.get("feedbackmsg");
        if (isEmpty(message)) {
            return result(CODE_BAD_REQUEST, "feedbackmsg is required", null);
        }
        List<String> images;
        List<String> videos;
        try {
            images = textList(form.get("imgList"));
            videos = textList(form.get("videoList"));
        } catch (RuntimeException e) {
            return result(CODE_BAD_REQUEST, "imgList and videoList must be JSON arrays", null);
        }
        reports.add(new Report(message, form.get("phonenum"), images, videos));
        return result(CODE_OK, "success", null);
    }

    private String broadcast(Map<String, String> form) {
        String phone = userKey(form);
        int type;
        double longitude;
        double latitude;
        try {
            type = Integer.parseInt(form.get("type"));
            longitude = Double.parseDouble(form.get("longitude"));
            latitude = Double.parseDouble(form.get("latitude"));
        } catch (RuntimeException e) {
            return result(CODE_BAD_REQUEST, "type, longitude and latitude must be numbers", null);
        }
        // Receivers: other phones whose last fix lies near the broadcast.
        Map<String, Fix> lastFixes = new HashMap<>();
        for (Fix fix : fixes) {
            lastFixes.put(fix.phone, fix);
        }
        int userCount = 0;
        for (Fix fix : lastFixes.values()) {
            if (!fix.phone.equals(phone)
                    && distanceKm(latitude, longitude, fix.latitude, fix.longitude) <= RECEIVER_RADIUS_KM) {
                userCount++;
            }
        }
        String createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        broadcasts.add(new Broadcast(broadcasts.size() + 1, phone, type, longitude, latitude, form.get("location"), createTime,
                userCount));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userCount", userCount);
        return result(CODE_OK, "success", data);
    }

    /** Newest first; lastId is the offset of the page the app asks for. */
    private String getBroadcastList(Map<String, String> form) {
        int offset;
        int pageSize;
        try {
            offset = Math.max(0, Integer.parseInt(form.get("lastId")));
            pageSize = Math.max(0, Integer.parseInt(form.get("pageSize")));
        } catch (RuntimeException e) {
            return result(CODE_BAD_REQUEST, "lastId and pageSize must be numbers", null);
        }
        List<Broadcast> newestFirst = new ArrayList<>(broadcasts);
        Collections.reverse(newestFirst);
        List<Object> list = new ArrayList<>();
        for (int i = offset; i < newestFirst.size() && i < offset + pageSize; i++) {
            Broadcast broadcast = newestFirst.get(i);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("messageId", broadcast.messageId);
            item.put("messageType", broadcast.type);
            item.put("longitude", broadcast.longitude);
            item.put("latitude", broadcast.latitude);
            item.put("location", broadcast.location);
            item.put("createTime", broadcast.createTime);
            item.put("title", broadcast.location);
            item.put("content", broadcast.location);
            list.add(item);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("total", newestFirst.size());
        data.put("offset", offset);
        data.put("pageSize", pageSize);
        data.put("list", list);
        return result(CODE_OK, "success", data);
    }

    private String uploadGpsInfo(Map<String, String> form) {
        String phone = userKey(form);
        double longitude;
        double latitude;
        try {
            longitude = Double.parseDouble(form.get("longitude"));
            latitude = Double.parseDouble(form.get("latitude"));
        } catch (RuntimeException e) {
            return result(CODE_BAD_REQUEST, "longitude and latitude must be numbers", null);
        }
        if (isEmpty(phone)) {
            return result(CODE_BAD_REQUEST, "gtId or mac is required", null);
        }
        fixes.add(new Fix(phone, form.get("gtId"), form.get("mac"), longitude, latitude, form.get("version"),
                System.currentTimeMillis()));
        return result(CODE_OK, "success", null);
    }

    // ---------------------------------------------------------------- uploads on 7008 and 18888

    /** Answers {"url": ...} when returnUrl is "true"; a request without a file gets HTTP 400. */
    private synchronized String handleMediaUpload(Map<String, String> form, Part file) {
        if (file == null || file.fileName == null) {
            throw new HttpError(400, result(CODE_BAD_REQUEST, "file is required", null));
        }
        String url = storeFile(mediaServer, getMediaPort(), file.fileName, file.contentType, file.content);
        uploads.add(new Upload("media", form, file.fileName, file.contentType, file.content, url));
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", CODE_OK);
        if ("true".equalsIgnoreCase(form.get("returnUrl"))) {
            reply.put("url", url);
        }
        return Json.write(reply);
    }

    /** Answers {"code":"200","data":{"resourceUrl": ...}}; a request without a file gets HTTP 400. */
    private synchronized String handleFileUpload(Map<String, String> form, Part file) {
        if (file == null || file.fileName == null) {
            throw new HttpError(400, result(CODE_BAD_REQUEST, "file is required", null));
        }
        String url = storeFile(fileServer, getFilePort(), file.fileName, file.contentType, file.content);
        uploads.add(new Upload("fms", form, file.fileName, file.contentType, file.content, url));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("resourceUrl", url);
        data.put("moduleCode", form.get("moduleCode"));
        data.put("fileName", file.fileName);
        data.put("size", file.content.length);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", CODE_OK);
        reply.put("data", data);
        return Json.write(reply);
    }

    /** Keeps the bytes and gives the URL under which the named server serves them. */
    private String storeFile(HttpServer server, int port, String fileName, String contentType, byte[] content) {
        String name = new File(fileName).getName().replaceAll("[^A-Za-z0-9._-]", "_");
        String path = "/files/" + (nextId++) + "/" + name;
        synchronized (files) {
            files.put(path, new StoredFile(contentType, content));
        }
        String scheme = server instanceof HttpsServer ? "https" : "http";
        return scheme + "://" + HOST + ":" + port + path;
    }

    // ---------------------------------------------------------------- helpers

    private List<Device> phoneDevices(String phone) {
        List<Device> list = devices.get(phone);
        if (list == null) {
            list = new ArrayList<>();
            devices.put(phone, list);
        }
        return list;
    }

    private static boolean removeDevice(List<Device> list, String deviceCode) {
        for (int i = 0; i < list.size(); i++) {
            if (deviceCode.equals(list.get(i).deviceCode)) {
                list.remove(i);
                return true;
            }
        }
        return false;
    }

    /** Devices are kept per phone: phoneId, or gtId when the phone sent none. */
    private static String phoneKey(Map<String, String> form) {
        return !isEmpty(form.get("phoneId")) ? form.get("phoneId") : form.get("gtId");
    }

    /** Broadcasts and fixes name the phone by its push id, or its MAC when it has none. */
    private static String userKey(Map<String, String> form) {
        return !isEmpty(form.get("gtId")) ? form.get("gtId") : form.get("mac");
    }

    private static String result(String code, String msg, Object data) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("code", code);
        result.put("msg", msg);
        if (data != null) {
            result.put("data", data);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("result", result);
        return Json.write(reply);
    }

    private static List<String> textList(String json) {
        List<String> list = new ArrayList<>();
        if (isEmpty(json)) {
            return list;
        }
        for (Object item : (List<?>) Json.read(json)) {
            list.add(text(item));
        }
        return list;
    }

    private static String text(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** The numbers in a version, in order: "V5.5.2 build 180101" gives 5, 5, 2, 180101. */
    private static List<Long> versionParts(String version) {
        List<Long> parts = new ArrayList<>();
        Matcher matcher = Pattern.compile("\\d+").matcher(version == null ? "" : version);
        while (matcher.find()) {
            parts.add(Long.parseLong(matcher.group()));
        }
        return parts;
    }

    static int compareVersions(String a, String b) {
        List<Long> pa = versionParts(a);
        List<Long> pb = versionParts(b);
        for (int i = 0; i < Math.max(pa.size(), pb.size()); i++) {
            long x = i < pa.size() ? pa.get(i) : 0;
            long y = i < pb.size() ? pb.get(i) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    static String md5(byte[] content) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(content)) {
                hex.append(String.format(Locale.US, "%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static SSLContext createSslContext() throws IOException, GeneralSecurityException {
        InputStream in = MakerServer.class.getResourceAsStream("server.p12");
        if (in == null) {
            in = new FileInputStream(KEY_STORE_PATH);
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try {
            keyStore.load(in, KEY_STORE_PASSWORD);
        } finally {
            in.close();
        }
        // The JDK's own provider, so the server side does not depend on what a test host installs.
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagerFactory.init(keyStore, KEY_STORE_PASSWORD);
        SSLContext sslContext = SSLContext.getInstance("TLS", "SunJSSE");
        sslContext.init(keyManagerFactory.getKeyManagers(), null, null);
        return sslContext;
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Reads the query and the form (url-encoded or multipart) and answers with the JSON handle() gives. */
    private abstract static class Handler implements HttpHandler {
        abstract String handle(String path, Map<String, String> form, Map<String, Part> parts);

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                Map<String, String> form = new LinkedHashMap<>();
                Map<String, Part> parts = new LinkedHashMap<>();
                parseUrlEncoded(exchange.getRequestURI().getRawQuery(), form);
                byte[] body = exchange.getRequestBody().readAllBytes();
                String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                if (contentType != null && contentType.toLowerCase(Locale.US).startsWith("multipart/")) {
                    parseMultipart(body, contentType, form, parts);
                } else {
                    parseUrlEncoded(new String(body, StandardCharsets.UTF_8), form);
                }
                String reply;
                int status = 200;
                try {
                    reply = handle(exchange.getRequestURI().getPath(), form, parts);
                } catch (HttpError e) {
                    status = e.status;
                    reply = e.body;
                }
                if (reply == null) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, status, "application/json;charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
                }
            } catch (RuntimeException e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        }
    }

    /** Serves the files kept from uploads and releases. */
    private class FileHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            StoredFile file;
            synchronized (files) {
                file = files.get(exchange.getRequestURI().getPath());
            }
            if (file == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if ("HEAD".equals(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().set("Content-Type", file.contentType);
                exchange.sendResponseHeaders(200, -1);
            } else {
                send(exchange, 200, file.contentType, file.content);
            }
            exchange.close();
        }
    }

    private static void parseUrlEncoded(String text, Map<String, String> form) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String contentType, Map<String, String> form,
                                       Map<String, Part> parts) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!m.find()) {
            return;
        }
        byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length;
            if (headersStart + 1 < body.length && body[headersStart] == '-' && body[headersStart + 1] == '-') {
                break;
            }
            headersStart += 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] content = new byte[next - headersEnd - 4];
            System.arraycopy(body, headersEnd + 4, content, 0, content.length);
            String name = headerParam(headers, "name");
            String fileName = headerParam(headers, "filename");
            Matcher type = Pattern.compile("(?im)^Content-Type:\\s*(.+)$").matcher(headers);
            if (name != null) {
                if (fileName == null) {
                    form.put(name, new String(content, StandardCharsets.UTF_8));
                } else {
                    parts.put(name, new Part(fileName, type.find() ? type.group(1).trim()
                            : "application/octet-stream", content));
                }
            }
            start = next + 2;
        }
    }

    private static String headerParam(String headers, String param) {
        Matcher m = Pattern.compile("[; ]" + param + "=\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(headers);
        return m.find() ? m.group(1).replace("\\\"", "\"") : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Runs alone until killed: java -cp target/classes standin.MakerServer */
    public static void main(String[] args) throws Exception {
        MakerServer server = start();
        System.out.println("Maker server stand-in: https://" + HOST + ":" + server.getMainPort() + "/, https://" + HOST
                + ":" + server.getMediaPort() + "/, http://" + HOST + ":" + server.getFilePort() + "/");
    }

    // ---------------------------------------------------------------- kept records

    public static class Release {
        public final String deviceType;
        public final String model;
        public final String language;
        public final String version;
        public final String resourceUrl;
        public final String md5Code;
        public final String updateTime;
        public final String updateInfo;
        public final boolean forceUpdate;
        public final String forceUpdateVersion;

        Release(String deviceType, String model, String language, String version, String resourceUrl, String md5Code,
                String updateTime, String updateInfo, boolean forceUpdate, String forceUpdateVersion) {
            this.deviceType = deviceType;
            this.model = model;
            this.language = language;
            this.version = version;
            this.resourceUrl = resourceUrl;
            this.md5Code = md5Code;
            this.updateTime = updateTime;
            this.updateInfo = updateInfo;
            this.forceUpdate = forceUpdate;
            this.forceUpdateVersion = forceUpdateVersion;
        }
    }

    public static class Device {
        public final String phoneId;
        public final String gtId;
        public final String phoneType;
        public final String deviceCode;
        public final String deviceType;
        public final String firmwareVersion;
        public final String language;

        Device(String phoneId, String gtId, String phoneType, String deviceCode, String deviceType,
               String firmwareVersion, String language) {
            this.phoneId = phoneId;
            this.gtId = gtId;
            this.phoneType = phoneType;
            this.deviceCode = deviceCode;
            this.deviceType = deviceType;
            this.firmwareVersion = firmwareVersion;
            this.language = language;
        }
    }

    public static class Report {
        public final String feedbackMsg;
        public final String phoneNum;
        public final List<String> imgList;
        public final List<String> videoList;

        Report(String feedbackMsg, String phoneNum, List<String> imgList, List<String> videoList) {
            this.feedbackMsg = feedbackMsg;
            this.phoneNum = phoneNum;
            this.imgList = imgList;
            this.videoList = videoList;
        }
    }

    public static class Upload {
        /** "media" for service/media/upload (7008), "fms" for fms/fileUpload (18888). */
        public final String service;
        public final Map<String, String> fields;
        public final String fileName;
        public final String contentType;
        public final byte[] content;
        public final String url;

        Upload(String service, Map<String, String> fields, String fileName, String contentType, byte[] content,
               String url) {
            this.service = service;
            this.fields = fields;
            this.fileName = fileName;
            this.contentType = contentType;
            this.content = content;
            this.url = url;
        }
    }

    public static class Broadcast {
        public final int messageId;
        public final String phone;
        public final int type;
        public final double longitude;
        public final double latitude;
        public final String location;
        public final String createTime;
        public final int userCount;

        Broadcast(int messageId, String phone, int type, double longitude, double latitude, String location,
                  String createTime, int userCount) {
            this.messageId = messageId;
            this.phone = phone;
            this.type = type;
            this.longitude = longitude;
            this.latitude = latitude;
            this.location = location;
            this.createTime = createTime;
            this.userCount = userCount;
        }
    }

    public static class Fix {
        public final String phone;
        public final String gtId;
        public final String mac;
        public final double longitude;
        public final double latitude;
        public final String version;
        public final long time;

        Fix(String phone, String gtId, String mac, double longitude, double latitude, String version, long time) {
            this.phone = phone;
            this.gtId = gtId;
            this.mac = mac;
            this.longitude = longitude;
            this.latitude = latitude;
            this.version = version;
            this.time = time;
        }
    }

    private static class Part {
        final String fileName;
        final String contentType;
        final byte[] content;

        Part(String fileName, String contentType, byte[] content) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.content = content;
        }
    }

    private static class StoredFile {
        final String contentType;
        final byte[] content;

        StoredFile(String contentType, byte[] content) {
            this.contentType = contentType;
            this.content = content;
        }
    }

    private static class HttpError extends RuntimeException {
        final int status;
        final String body;

        HttpError(int status, String body) {
            super(body);
            this.status = status;
            this.body = body;
        }
    }
}

// Stand-in for the stream client library (not served): a device link that reads an http(s) URL (head, then data, then close) or plays an rtsp URL over RTSP/TCP (SDP, then video packets), on one background thread per client.
package org.hik.np;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NPClient {

    public static class NPCSignalProtocol {
        public static final int NPC_PRO_AUTO = 0;
    }

    private static final int DATA_SDP = 0;
    private static final int DATA_VIDEO = 1;
    private static final int DATA_AUDIO = 2;
    private static final int DATA_MULTI = 3;
    private static final int DATA_HEAD = 4;
    private static final int MSG_STREAM_CLOSE = 1;

    private static final int ERR_PARAMETER = -1;
    private static final int ERR_CONNECT = -2;
    private static final int ERR_PROTOCOL = -3;

    private static final int CONNECT_TIMEOUT_MS = 5000;
    /** A link that stays silent this long counts as closed by the device. */
    private static final int READ_TIMEOUT_MS = 10000;
    private static final int CHUNK = 64 * 1024;
    private static final int DEFAULT_RTSP_PORT = 554;
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

    private static final NPClient INSTANCE = new NPClient();

    private final Map<Integer, Client> clients = new HashMap<>();
    private int nextId = 0;

    private static final class Client {
        final int id;
        final String url;
        NPClientCB.NPCMsgCB msgCallback;
        byte[] msgUserData;
        Link link;

        Client(int id, String url) {
            this.id = id;
            this.url = url;
        }
    }

    /** One opened connection and the thread that reads it. */
    private abstract class Link implements Runnable {
        final Client client;
        final NPClientCB.NPCDataCB dataCallback;
        final byte[] userData;
        volatile boolean closed;
        Thread thread;

        Link(Client client, NPClientCB.NPCDataCB dataCallback, byte[] userData) {
            this.client = client;
            this.dataCallback = dataCallback;
            this.userData = userData;
        }

        abstract void read() throws IOException;

        abstract void disconnect();

        @Override
        public void run() {
            try {
                read();
            } catch (IOException e) {
                // the device closed the link, or went silent past the read timeout
            }
            disconnect();
            NPClientCB.NPCMsgCB msgCallback = client.msgCallback;
            if (!closed && msgCallback != null) {
                msgCallback.onNPCMsg(client.id, MSG_STREAM_CLOSE, null, 0, client.msgUserData);
            }
        }

        void data(int type, byte[] data) {
            if (!closed && dataCallback != null) {
                dataCallback.onNPCData(client.id, type, data, data.length, userData);
            }
        }

        void start() {
            thread = new Thread(this, "npc-" + client.id);
            thread.setDaemon(true);
            thread.start();
        }

        void close() {
            closed = true;
            disconnect();
            if (thread != null && thread != Thread.currentThread()) {
                try {
                    thread.join(2000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    public static NPClient getInstance() {
        return INSTANCE;
    }

    public synchronized int npcCreate(String url, int protocol) {
        String scheme = schemeOf(url);
        if (!"rtsp".equals(scheme) && !"http".equals(scheme) && !"https".equals(scheme)) {
            return ERR_PARAMETER;
        }
        int id = nextId++;
        clients.put(id, new Client(id, url.trim()));
        return id;
    }

    public synchronized int npcSetMsgCallBack(int id, NPClientCB.NPCMsgCB callback, byte[] userData) {
        Client client = clients.get(id);
        if (client == null) {
            return ERR_PARAMETER;
        }
        client.msgCallback = callback;
        client.msgUserData = userData;
        return 0;
    }

    public int npcOpen(int id, NPClientCB.NPCDataCB callback, byte[] userData) {
        return open(id, callback, userData, 0);
    }

    /** Opens at a byte offset of an http stream. */
    public int npcOpenEx(int id, NPClientCB.NPCDataCB callback, byte[] userData, int offset) {
        return open(id, callback, userData, Math.max(0, offset));
    }

    public int npcClose(int id) {
        Link link;
        synchronized (this) {
            Client client = clients.get(id);
            if (client == null) {
                return ERR_PARAMETER;
            }
            link = client.link;
            client.link = null;
        }
        if (link != null) {
            link.close();
        }
        return 0;
    }

    public int npcDestroy(int id) {
        int result = npcClose(id);
        synchronized (this) {
            clients.remove(id);
        }
        return result;
    }

    private int open(int id, NPClientCB.NPCDataCB callback, byte[] userData, int offset) {
        Client client;
        synchronized (this) {
            client = clients.get(id);
        }
        if (client == null) {
            return ERR_PARAMETER;
        }
        npcClose(id);
        Link link;
        try {
            if ("rtsp".equals(schemeOf(client.url))) {
                link = openRtsp(client, callback, userData);
            } else {
                link = openHttp(client, callback, userData, offset);
            }
        } catch (LinkException e) {
            return e.code;
        }
        synchronized (this) {
            if (clients.get(id) != client) {
                link.closed = true;
                link.disconnect();
                return ERR_PARAMETER;
            }
            client.link = link;
        }
        link.start();
        return 0;
    }

    private static String schemeOf(String url) {
        if (url == null) {
            return "";
        }
        int colon = url.indexOf("://");
        return colon <= 0 ? "" : url.trim().substring(0, colon).toLowerCase(Locale.US);
    }

    private static final class LinkException extends Exception {
        private static final long serialVersionUID = 1L;

        final int code;

        LinkException(int code) {
            this.code = code;
        }
    }

    // ---- http: the response head, then the body in chunks ----

    private Link openHttp(Client client, NPClientCB.NPCDataCB callback, byte[] userData, final int offset)
            throws LinkException {
        final HttpURLConnection connection;
        final int status;
        try {
            connection = (HttpURLConnection) new URL(client.url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            status = connection.getResponseCode();
        } catch (IOException e) {
            throw new LinkException(ERR_CONNECT);
        }
        if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_PARTIAL) {
            connection.disconnect();
            throw new LinkException(status > 0 ? status : ERR_PROTOCOL);
        }
        return new Link(client, callback, userData) {
            @Override
            void read() throws IOException {
                StringBuilder head = new StringBuilder();
                for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                    for (String value : field.getValue()) {
                        head.append(field.getKey() == null ? "" : field.getKey() + ": ").append(value).append("\r\n");
                    }
                }
                data(DATA_HEAD, head.toString().getBytes(LATIN1));
                InputStream in = connection.getInputStream();
                // a server that ignores the range sends the whole file: its first bytes are skipped here
                long skip = status == HttpURLConnection.HTTP_OK ? offset : 0;
                byte[] buffer = new byte[CHUNK];
                int n;
                while (!closed && (n = in.read(buffer)) != -1) {
                    if (skip >= n) {
                        skip -= n;
                        continue;
                    }
                    int from = (int) skip;
                    skip = 0;
                    data(DATA_MULTI, Arrays.copyOfRange(buffer, from, n));
                }
            }

            @Override
            void disconnect() {
                connection.disconnect();
            }
        };
    }

    // ---- rtsp over TCP: DESCRIBE, SETUP (interleaved), PLAY, then $-framed packets ----

    private Link openRtsp(Client client, NPClientCB.NPCDataCB callback, byte[] userData) throws LinkException {
        final String url = client.url;
        final Socket socket = new Socket();
        try {
            URI uri = new URI(url);
            if (uri.getHost() == null) {
                throw new LinkException(ERR_PARAMETER);
            }
            int port = uri.getPort() > 0 ? uri.getPort() : DEFAULT_RTSP_PORT;
            socket.connect(new InetSocketAddress(uri.getHost(), port), CONNECT_TIMEOUT_MS);
            socket.setSoTimeout(READ_TIMEOUT_MS);
        } catch (Exception e) {
            closeQuietly(socket);
            throw e instanceof LinkException ? (LinkException) e : new LinkException(ERR_CONNECT);
        }
        final RtspSession rtsp = new RtspSession(socket);
        final byte[] sdp;
        try {
            Map<String, String> reply = rtsp.request("DESCRIBE", url, "Accept: application/sdp\r\n");
            sdp = rtsp.body;
            String base = reply.containsKey("content-base") ? reply.get("content-base") : url;
            String control = controlOf(new String(sdp, LATIN1), base);
            reply = rtsp.request("SETUP", control, "Transport: RTP/AVP/TCP;unicast;interleaved=0-1\r\n");
            String session = reply.get("session");
            if (session == null) {
                throw new LinkException(ERR_PROTOCOL);
            }
            rtsp.session = session.split(";")[0].trim();
            rtsp.request("PLAY", url, "Range: npt=0.000-\r\n");
        } catch (LinkException e) {
            closeQuietly(socket);
            throw e;
        } catch (IOException e) {
            closeQuietly(socket);
            throw new LinkException(ERR_CONNECT);
        }
        return new Link(client, callback, userData) {
            @Override
            void read() throws IOException {
                data(DATA_SDP, sdp);
                InputStream in = rtsp.in;
                while (!closed) {
                    int first = in.read();
                    if (first == -1) {
                        return;
                    }
                    if (first != '$') {
                        // an RTSP message between the packets: its head and body are passed over
                        rtsp.readMessage(first);
                        continue;
                    }
                    int channel = in.read();
                    int high = in.read();
                    int low = in.read();
                    if (channel < 0 || high < 0 || low < 0) {
                        return;
                    }
                    byte[] packet = rtsp.readFully((high << 8) | low);
                    if (channel == 0) {
                        data(DATA_VIDEO, packet);
                    } else if (channel == 2) {
                        data(DATA_AUDIO, packet);
                    }
                }
            }

            @Override
            void disconnect() {
                if (!socket.isClosed() && rtsp.session != null) {
                    try {
                        rtsp.send("TEARDOWN", url, "");
                    } catch (IOException e) {
                        // the device has gone already
                    }
                }
                closeQuietly(socket);
            }
        };
    }

    /** The first video track's control URL, else the aggregate one. */
    private static String controlOf(String sdp, String base) {
        String sessionControl = null;
        String videoControl = null;
        boolean videoSeen = false;
        int section = 0;
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m=")) {
                section = line.startsWith("m=video") && !videoSeen ? 1 : 2;
                videoSeen |= section == 1;
            } else if (line.startsWith("a=control:")) {
                String value = line.substring("a=control:".length()).trim();
                if (section == 0) {
                    sessionControl = value;
                } else if (section == 1) {
                    videoControl = value;
                }
            }
        }
        String control = videoControl != null ? videoControl : sessionControl;
        if (control == null || control.isEmpty() || "*".equals(control)) {
            return base;
        }
        if (control.toLowerCase(Locale.US).startsWith("rtsp://")) {
            return control;
        }
        return base.endsWith("/") ? base + control : base + "/" + control;
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private static final class RtspSession {
        final InputStream in;
        final OutputStream out;
        int cseq = 0;
        String session;
        byte[] body = new byte[0];

        RtspSession(Socket socket) throws LinkException {
            try {
                in = socket.getInputStream();
                out = socket.getOutputStream();
            } catch (IOException e) {
                throw new LinkException(ERR_CONNECT);
            }
        }

        void send(String method, String url, String headers) throws IOException {
            StringBuilder request = new StringBuilder();
            request.append(method).append(' ').append(url).append(" RTSP/1.0\r\n");
            request.append("CSeq: ").append(++cseq).append("\r\n");
            if (session != null) {
                request.append("Session: ").append(session).append("\r\n");
            }
            request.append(headers).append("\r\n");
            out.write(request.toString().getBytes(LATIN1));
            out.flush();
        }

        /** Sends a request and reads its reply; a status other than 200 is an error. */
        Map<String, String> request(String method, String url, String headers) throws IOException, LinkException {
            send(method, url, headers);
            int first = in.read();
            if (first == -1) {
                throw new LinkException(ERR_PROTOCOL);
            }
            String status = readLine(first);
            Map<String, String> fields = readFields();
            String[] parts = status.split(" ");
            if (parts.length < 2 || !parts[0].startsWith("RTSP/")) {
                throw new LinkException(ERR_PROTOCOL);
            }
            int code;
            try {
                code = Integer.parseInt(parts[1]);
            } catch (NumberFormatException e) {
                throw new LinkException(ERR_PROTOCOL);
            }
            if (code != 200) {
                throw new LinkException(code);
            }
            return fields;
        }

        void readMessage(int first) throws IOException {
            readLine(first);
            readFields();
        }

        private Map<String, String> readFields() throws IOException {
            Map<String, String> fields = new HashMap<>();
            String line;
            while (!(line = readLine(in.read())).isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    fields.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
                }
            }
            int length = 0;
            if (fields.containsKey("content-length")) {
                try {
                    length = Integer.parseInt(fields.get("content-length"));
                } catch (NumberFormatException e) {
                    length = 0;
                }
            }
            body = readFully(length);
            return fields;
        }

        private String readLine(int first) throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int c = first;
            while (c != -1 && c != '\n') {
                if (c != '\r') {
                    line.write(c);
                }
                c = in.read();
            }
            if (c == -1 && line.size() == 0) {
                throw new IOException("link closed");
            }
            return new String(line.toByteArray(), LATIN1);
        }

        byte[] readFully(int length) throws IOException {
            byte[] data = new byte[length];
            int read = 0;
            while (read < length) {
                int n = in.read(data, read, length - read);
                if (n == -1) {
                    throw new IOException("link closed");
                }
                read += n;
            }
            return data;
        }
    }
}

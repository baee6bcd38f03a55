// Stand-in for the video player library (not served): a renderer that hands out ports, plays files and fed streams by the clock (MP4 length and frame size from the moov box), and snapshots plain grey images.
package org.MediaPlayer.PlayM4;

import android.graphics.SurfaceTexture;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.Arrays;

public class Player {

    public static class MPInteger {
        public int value;
    }

    public static class SESSION_INFO {
        public int nInfoType;
        public int nInfoLen;
    }

    private static final int MAX_PORTS = 16;

    private static final int MODE_NONE = 0;
    private static final int MODE_FILE = 1;
    private static final int MODE_STREAM = 2;

    /** Stream open mode 0 shows data as it arrives; 1 plays it at the file's byte rate. */
    private static final int STREAM_REALTIME = 0;
    private static final int SESSION_SDP = 1;

    private static final int ERR_NONE = 0;
    private static final int ERR_PARAMETER = 1;
    private static final int ERR_ORDER = 2;
    private static final int ERR_BUFFER_FULL = 3;
    private static final int ERR_OPEN_FILE = 4;
    private static final int ERR_NO_FRAME = 5;
    private static final int ERR_NOT_SUPPORTED = 6;

    private static final long UNKNOWN_TIME = 0xFFFFFFFFL;
    private static final int TICK_MS = 100;
    /** Used where the media does not tell its own rate: about 8 Mbit/s. */
    private static final double NOMINAL_BYTES_PER_MS = 1024.0;
    private static final int PREFIX_MAX = 2 * 1024 * 1024;
    private static final int MOOV_MAX = 16 * 1024 * 1024;
    private static final int DEFAULT_WIDTH = 1280;
    private static final int DEFAULT_HEIGHT = 720;
    private static final int GREY = 128;

    private static final Player INSTANCE = new Player();

    private final Port[] ports = new Port[MAX_PORTS];
    private int lastError = ERR_NONE;

    private static final class Port {
        final int index;
        int mode = MODE_NONE;
        int streamOpenMode = 1;
        long fileSize;
        long durationMs = -1;
        long totalBytes = -1;
        int width;
        int height;
        boolean playing;
        boolean paused;
        boolean ended;
        boolean endReported;
        double positionMs;
        long pendingSeekMs = -1;
        int capacity;
        long queued;
        boolean inputEnded;
        byte[] prefix;
        int prefixLength;
        boolean collectingPrefix;
        int frames;
        byte[] frame;
        boolean preRecord;
        int lastError = ERR_NONE;
        PlayerCallBack.PlayerPlayEndCB endCallback;
        PlayerCallBack.PlayerFileRefCB fileRefCallback;
        PlayerCallBack.PlayerDisplayCB displayCallback;
        PlayerCallBack.PlayerPreRecordCB preRecordCallback;
        Thread renderer;

        Port(int index) {
            this.index = index;
        }
    }

    public static Player getInstance() {
        return INSTANCE;
    }

    public String getSdkVersion() {
        return "1.0 (stand-in)";
    }

    public synchronized int getPort() {
        for (int i = 0; i < MAX_PORTS; i++) {
            if (ports[i] == null) {
                ports[i] = new Port(i);
                return i;
            }
        }
        lastError = ERR_PARAMETER;
        return -1;
    }

    public boolean freePort(int port) {
        Thread renderer;
        synchronized (this) {
            Port p = get(port);
            if (p == null) {
                return false;
            }
            p.playing = false;
            renderer = p.renderer;
            ports[port] = null;
        }
        join(renderer);
        return true;
    }

    public synchronized int getLastError(int port) {
        if (port >= 0 && port < MAX_PORTS && ports[port] != null) {
            return ports[port].lastError;
        }
        return lastError;
    }

    public synchronized boolean setFileEndCB(int port, PlayerCallBack.PlayerPlayEndCB callback) {
        Port p = get(port);
        if (p == null) {
            return false;
        }
        p.endCallback = callback;
        return true;
    }

    public synchronized boolean setFileRefCB(int port, PlayerCallBack.PlayerFileRefCB callback) {
        Port p = get(port);
        if (p == null) {
            return false;
        }
        p.fileRefCallback = callback;
        return true;
    }

    public synchronized boolean setDisplayCB(int port, PlayerCallBack.PlayerDisplayCB callback) {
        Port p = get(port);
        if (p == null) {
            return false;
        }
        p.displayCallback = callback;
        return true;
    }

    public synchronized boolean setPreRecordCallBack(int port, PlayerCallBack.PlayerPreRecordCB callback) {
        Port p = get(port);
        if (p == null) {
            return false;
        }
        p.preRecordCallback = callback;
        return true;
    }

    public synchronized boolean setPreRecordFlag(int port, boolean flag) {
        Port p = get(port);
        if (p == null) {
            return false;
        }
        if (p.mode != MODE_STREAM) {
            return fail(p, ERR_ORDER);
        }
        p.preRecord = flag;
        return true;
    }

    public boolean openFile(int port, String path) {
        PlayerCallBack.PlayerFileRefCB callback;
        synchronized (this) {
            Port p = get(port);
            if (p == null) {
                return false;
            }
            if (p.mode != MODE_NONE) {
                return fail(p, ERR_ORDER);
            }
            File file = path == null ? null : new File(path);
            if (file == null || !file.isFile() || !file.canRead()) {
                return fail(p, ERR_OPEN_FILE);
            }
            p.mode = MODE_FILE;
            p.fileSize = file.length();
            readFileBoxes(p, file);
            if (p.durationMs <= 0) {
                p.durationMs = Math.max(1000L, (long) (p.fileSize / NOMINAL_BYTES_PER_MS));
            }
            p.positionMs = 0;
            callback = p.fileRefCallback;
        }
        if (callback != null) {
            callback.onFileRefDone(port);
        }
        return true;
    }

    public synchronized boolean setStreamOpenMode(int port, int mode) {
        Port p = get(port);
        if (p == null) {
            return false;
        }
        if (p.mode != MODE_NONE) {
            return fail(p, ERR_ORDER);
        }
        if (mode != 0 && mode != 1) {
            return fail(p, ERR_PARAMETER);
        }
        p.streamOpenMode = mode;
        return true;
    }

    public synchronized boolean openStream(int port, byte[] head, int headSize, int bufSize) {
        Port p = get(port);
        if (p == null) {
            return false;
        }
        if (!beginStream(p, bufSize)) {
            return false;
        }
        if (head != null && headSize > 0) {
            collect(p, head, Math.min(headSize, head.length));
        }
        return true;
    }

    public synchronized boolean openStreamAdvanced(int port, int protocolType, SESSION_INFO sessionInfo,
                                                   byte[] sessionData, int bufSize) {
        Port p = get(port);
        if (p == null) {
            return false;
        }
        if (!beginStream(p, bufSize)) {
            return false;
        }
        if (sessionInfo != null && sessionInfo.nInfoType == SESSION_SDP && sessionData != null) {
            int length = Math.max(0, Math.min(sessionInfo.nInfoLen, sessionData.length));
            readSdpSize(p, new String(sessionData, 0, length, Charset.forName("UTF-8")));
        }
        return true;
    }

    public synchronized boolean setDisplayBuf(int port, int frameCount) {
        Port p = get(port);
        if (p == null) {
            return false;
        }
        return frameCount > 0 || fail(p, ERR_PARAMETER);
    }

    public synchronized boolean setHardDecode(int port, int hardDecode) {
        return get(port) != null;
    }

    public synchronized boolean playSound(int port) {
        Port p = get(port);
        if (p == null) {
            return false;
        }
        return p.mode != MODE_NONE || fail(p, ERR_ORDER);
    }

    public synchronized boolean adjustWaveAudio(int port, int volume) {
        Port p = get(port);
        if (p == null) {
            return false;
        }
        return p.mode != MODE_NONE || fail(p, ERR_ORDER);
    }

    /** The surface may be null: nothing is drawn, the frames are counted and reported alone. */
    public synchronized boolean playEx(int port, SurfaceTexture surface) {
        final Port p = get(port);
        if (p == null) {
            return false;
        }
        if (p.mode == MODE_NONE) {
            return fail(p, ERR_ORDER);
        }
        if (p.playing) {
            return true;
        }
        p.playing = true;
        p.paused = false;
        p.renderer = new Thread(new Runnable() {
            @Override
            public void run() {
                render(p);
            }
        }, "player-port-" + port);
        p.renderer.setDaemon(true);
        p.renderer.start();
        return true;
    }

    public synchronized boolean pause(int port, int pause) {
        Port p = get(port);
        if (p == null) {
            return false;
        }
        if (!p.playing) {
            return fail(p, ERR_ORDER);
        }
        p.paused = pause != 0;
        return true;
    }

    public boolean stop(int port) {
        Thread renderer;
        synchronized (this) {
            Port p = get(port);
            if (p == null) {
                return false;
            }
            if (!p.playing) {
                return fail(p, ERR_ORDER);
            }
            p.playing = false;
            renderer = p.renderer;
            p.renderer = null;
        }
        join(renderer);
        return true;
    }

    public boolean closeFile(int port) {
        return close(port, MODE_FILE);
    }

    public boolean closeStream(int port) {
        return close(port, MODE_STREAM);
    }

    /** Seconds; 0xFFFFFFFF while a stream has not shown its length. */
    public synchronized long getFileTime(int port) {
        Port p = get(port);
        if (p == null || p.durationMs <= 0) {
            return UNKNOWN_TIME;
        }
        return p.durationMs / 1000;
    }

    /** Seconds. */
    public synchronized int getPlayedTime(int port) {
        Port p = get(port);
        if (p == null) {
            return 0;
        }
        return (int) Math.floor(p.positionMs / 1000.0 + 1e-6);
    }

    public synchronized boolean setPlayedTimeEx(int port, int timeMs) {
        Port p = get(port);
        if (p == null) {
            return false;
        }
        if (p.mode != MODE_FILE) {
            return fail(p, p.mode == MODE_NONE ? ERR_ORDER : ERR_NOT_SUPPORTED);
        }
        p.positionMs = Math.max(0, Math.min(timeMs, p.durationMs));
        p.ended = false;
        p.endReported = false;
        return true;
    }

    /** The byte offset of a time in the stream; a resetBuffer that follows makes it the play position. */
    public synchronized int getPlayTimeOffset(int port, int timeMs) {
        Port p = get(port);
        if (p == null) {
            return -1;
        }
        if (p.mode == MODE_NONE) {
            fail(p, ERR_ORDER);
            return -1;
        }
        int ms = Math.max(0, timeMs);
        if (p.mode == MODE_STREAM) {
            p.pendingSeekMs = ms;
        }
        return (int) Math.min(Integer.MAX_VALUE, (long) (ms * bytesPerMs(p)));
    }

    /** A null buffer with length -1 marks the end of the stream. */
    public boolean inputData(int port, byte[] data, int dataLen) {
        PlayerCallBack.PlayerPreRecordCB preRecordCallback = null;
        synchronized (this) {
            Port p = get(port);
            if (p == null) {
                return false;
            }
            if (p.mode != MODE_STREAM) {
                return fail(p, ERR_ORDER);
            }
            if (data == null && dataLen == -1) {
                p.inputEnded = true;
                return true;
            }
            if (data == null || dataLen < 0 || dataLen > data.length) {
                return fail(p, ERR_PARAMETER);
            }
            if (p.queued + dataLen > p.capacity) {
                return fail(p, ERR_BUFFER_FULL);
            }
            p.queued += dataLen;
            collect(p, data, dataLen);
            if (p.preRecord) {
                preRecordCallback = p.preRecordCallback;
            }
        }
        if (preRecordCallback != null && dataLen > 0) {
            preRecordCallback.onPreRecord(port, Arrays.copyOf(data, dataLen), dataLen);
        }
        return true;
    }

    public synchronized int getSourceBufferRemain(int port) {
        Port p = get(port);
        if (p == null || p.mode != MODE_STREAM) {
            return 0;
        }
        return (int) (p.capacity - p.queued);
    }

    public synchronized boolean resetBuffer(int port, int bufferType) {
        Port p = get(port);
        if (p == null) {
            return false;
        }
        if (p.mode != MODE_STREAM) {
            return fail(p, ERR_ORDER);
        }
        p.queued = 0;
        if (p.pendingSeekMs >= 0) {
            p.positionMs = p.pendingSeekMs;
            p.pendingSeekMs = -1;
            p.collectingPrefix = false;
            p.ended = false;
            p.endReported = false;
        }
        return true;
    }

    public synchronized boolean getPictureSize(int port, MPInteger width, MPInteger height) {
        Port p = get(port);
        if (p == null) {
            return false;
        }
        if (p.frames == 0) {
            return fail(p, ERR_NO_FRAME);
        }
        if (width == null || height == null) {
            return fail(p, ERR_PARAMETER);
        }
        width.value = frameWidth(p);
        height.value = frameHeight(p);
        return true;
    }

    /** Fills buffer with a JPEG of the frame size; size gets its length, also when the buffer is too small. */
    public synchronized boolean getJPEG(int port, byte[] buffer, int bufferSize, MPInteger size) {
        Port p = get(port);
        if (p == null) {
            return false;
        }
        if (p.frames == 0) {
            return fail(p, ERR_NO_FRAME);
        }
        byte[] jpeg = greyJpeg(frameWidth(p), frameHeight(p));
        return deliver(p, jpeg, buffer, bufferSize, size);
    }

    /** Fills buffer with a 24-bit BMP of the frame size; size gets its length, also when the buffer is too small. */
    public synchronized boolean getBMP(int port, byte[] buffer, int bufferSize, MPInteger size) {
        Port p = get(port);
        if (p == null) {
            return false;
        }
        if (p.frames == 0) {
            return fail(p, ERR_NO_FRAME);
        }
        byte[] bmp = greyBmp(frameWidth(p), frameHeight(p));
        return deliver(p, bmp, buffer, bufferSize, size);
    }

    private boolean deliver(Port p, byte[] image, byte[] buffer, int bufferSize, MPInteger size) {
        if (size != null) {
            size.value = image.length;
        }
        if (buffer == null || bufferSize < image.length || buffer.length < image.length) {
            return fail(p, ERR_BUFFER_FULL);
        }
        System.arraycopy(image, 0, buffer, 0, image.length);
        return true;
    }

    private Port get(int port) {
        if (port < 0 || port >= MAX_PORTS || ports[port] == null) {
            lastError = ERR_PARAMETER;
            return null;
        }
        ports[port].lastError = ERR_NONE;
        return ports[port];
    }

    private boolean fail(Port p, int error) {
        p.lastError = error;
        lastError = error;
        return false;
    }

    private boolean beginStream(Port p, int bufSize) {
        if (p.mode != MODE_NONE) {
            return fail(p, ERR_ORDER);
        }
        if (bufSize <= 0) {
            return fail(p, ERR_PARAMETER);
        }
        p.mode = MODE_STREAM;
        p.capacity = bufSize;
        p.queued = 0;
        p.inputEnded = false;
        p.positionMs = 0;
        p.collectingPrefix = true;
        return true;
    }

    private boolean close(int port, int mode) {
        Thread renderer;
        synchronized (this) {
            Port p = get(port);
            if (p == null) {
                return false;
            }
            if (p.mode != mode) {
                return fail(p, ERR_ORDER);
            }
            p.playing = false;
            renderer = p.renderer;
            ports[port] = new Port(port);
            ports[port].endCallback = p.endCallback;
            ports[port].fileRefCallback = p.fileRefCallback;
            ports[port].displayCallback = p.displayCallback;
        }
        join(renderer);
        return true;
    }

    private void join(Thread renderer) {
        if (renderer == null || renderer == Thread.currentThread()) {
            return;
        }
        renderer.interrupt();
        try {
            renderer.join(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void render(Port p) {
        long last = System.nanoTime();
        while (true) {
            try {
                Thread.sleep(TICK_MS);
            } catch (InterruptedException e) {
                return;
            }
            PlayerCallBack.PlayerDisplayCB display = null;
            PlayerCallBack.PlayerPlayEndCB end = null;
            int width;
            int height;
            int timeStamp;
            int frameNumber;
            synchronized (this) {
                if (ports[p.index] != p || !p.playing) {
                    return;
                }
                long now = System.nanoTime();
                double elapsedMs = (now - last) / 1e6;
                last = now;
                if (p.paused) {
                    continue;
                }
                if (advance(p, elapsedMs)) {
                    p.frames++;
                    display = p.displayCallback;
                }
                if (p.ended && !p.endReported) {
                    p.endReported = true;
                    end = p.endCallback;
                }
                width = frameWidth(p);
                height = frameHeight(p);
                if (display != null && p.frame == null) {
                    p.frame = new byte[width * height * 3 / 2];
                    Arrays.fill(p.frame, (byte) GREY);
                }
                timeStamp = (int) p.positionMs;
                frameNumber = p.frames;
            }
            if (display != null) {
                display.onDisplay(p.index, p.frame, p.frame.length, width, height, timeStamp, 0, frameNumber);
            }
            if (end != null) {
                end.onPlayEnd(p.index);
            }
        }
    }

    /** Moves the play position by the elapsed time; true when a frame is shown. */
    private boolean advance(Port p, double elapsedMs) {
        if (p.ended) {
            return false;
        }
        if (p.mode == MODE_FILE) {
            p.positionMs = Math.min(p.durationMs, p.positionMs + elapsedMs);
            if (p.positionMs >= p.durationMs) {
                p.ended = true;
            }
            return true;
        }
        if (p.streamOpenMode == STREAM_REALTIME) {
            if (p.queued > 0) {
                p.queued = 0;
                p.positionMs += elapsedMs;
                return true;
            }
        } else {
            double rate = bytesPerMs(p);
            long taken = (long) Math.min(p.queued, Math.ceil(elapsedMs * rate));
            if (taken > 0) {
                p.queued -= taken;
                p.positionMs += taken / rate;
                return true;
            }
        }
        if (p.inputEnded && p.queued == 0) {
            p.ended = true;
        }
        return false;
    }

    private double bytesPerMs(Port p) {
        if (p.mode == MODE_FILE && p.durationMs > 0 && p.fileSize > 0) {
            return (double) p.fileSize / p.durationMs;
        }
        if (p.mode == MODE_STREAM && p.durationMs > 0 && p.totalBytes > 0) {
            return (double) p.totalBytes / p.durationMs;
        }
        return NOMINAL_BYTES_PER_MS;
    }

    private int frameWidth(Port p) {
        return p.width > 0 ? p.width : DEFAULT_WIDTH;
    }

    private int frameHeight(Port p) {
        return p.height > 0 ? p.height : DEFAULT_HEIGHT;
    }

    // ---- what the media tells about itself: MP4 boxes and SDP attributes ----

    private void collect(Port p, byte[] data, int length) {
        if (!p.collectingPrefix || length <= 0) {
            return;
        }
        if (p.prefix == null) {
            p.prefix = new byte[PREFIX_MAX];
        }
        int n = Math.min(length, PREFIX_MAX - p.prefixLength);
        System.arraycopy(data, 0, p.prefix, p.prefixLength, n);
        p.prefixLength += n;
        readPrefixBoxes(p);
        if (p.prefixLength >= PREFIX_MAX) {
            p.collectingPrefix = false;
        }
        if (!p.collectingPrefix) {
            p.prefix = null;
        }
    }

    /** Top-level boxes of a stream's first bytes: moov before mdat gives the length and the byte rate. */
    private void readPrefixBoxes(Port p) {
        byte[] b = p.prefix;
        int length = p.prefixLength;
        long pos = 0;
        while (pos + 8 <= length) {
            long size = u32(b, (int) pos);
            String type = new String(b, (int) pos + 4, 4, Charset.forName("ISO-8859-1"));
            int header = 8;
            if (size == 1) {
                if (pos + 16 > length) {
                    return;
                }
                size = (u32(b, (int) pos + 8) << 32) | u32(b, (int) pos + 12);
                header = 16;
            }
            if (size != 0 && size < header) {
                p.collectingPrefix = false;
                return;
            }
            if ("moov".equals(type)) {
                if (size == 0 || pos + size > length) {
                    return;
                }
                scanBoxes(p, b, (int) pos + header, (int) (pos + size));
            } else if ("mdat".equals(type)) {
                if (p.durationMs > 0 && size != 0) {
                    p.totalBytes = pos + size;
                }
                p.collectingPrefix = false;
                return;
            }
            if (size == 0) {
                p.collectingPrefix = false;
                return;
            }
            pos += size;
        }
    }

    private void readFileBoxes(Port p, File file) {
        RandomAccessFile in = null;
        try {
            in = new RandomAccessFile(file, "r");
            long length = in.length();
            long pos = 0;
            byte[] head = new byte[16];
            while (pos + 8 <= length) {
                in.seek(pos);
                in.readFully(head, 0, 8);
                long size = u32(head, 0);
                int header = 8;
                if (size == 1) {
                    in.readFully(head, 8, 8);
                    size = (u32(head, 8) << 32) | u32(head, 12);
                    header = 16;
                } else if (size == 0) {
                    size = length - pos;
                }
                if (size < header || pos + size > length) {
                    return;
                }
                String type = new String(head, 4, 4, Charset.forName("ISO-8859-1"));
                if ("moov".equals(type) && size <= MOOV_MAX) {
                    byte[] moov = new byte[(int) size];
                    in.seek(pos);
                    in.readFully(moov);
                    scanBoxes(p, moov, header, moov.length);
                    return;
                }
                pos += size;
            }
        } catch (IOException e) {
            // Not an MP4 that can be read: the length is estimated from the file size.
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // closing a read-only file
                }
            }
        }
    }

    private void scanBoxes(Port p, byte[] b, int start, int end) {
        int pos = start;
        while (pos + 8 <= end) {
            long size = u32(b, pos);
            if (size < 8 || pos + size > end) {
                return;
            }
            String type = new String(b, pos + 4, 4, Charset.forName("ISO-8859-1"));
            int body = pos + 8;
            int boxEnd = (int) (pos + size);
            if ("trak".equals(type)) {
                scanBoxes(p, b, body, boxEnd);
            } else if ("mvhd".equals(type) && boxEnd - body >= 32) {
                boolean v1 = b[body] == 1;
                long timeScale = u32(b, body + (v1 ? 20 : 12));
                long duration = v1 ? (u32(b, body + 24) << 32) | u32(b, body + 28) : u32(b, body + 16);
                if (timeScale > 0 && duration > 0 && duration != UNKNOWN_TIME) {
                    p.durationMs = duration * 1000 / timeScale;
                }
            } else if ("tkhd".equals(type) && p.width == 0) {
                int sizeAt = body + (b[body] == 1 ? 88 : 76);
                if (sizeAt + 8 <= boxEnd) {
                    int width = (int) (u32(b, sizeAt) >> 16);
                    int height = (int) (u32(b, sizeAt + 4) >> 16);
                    if (width > 0 && height > 0) {
                        p.width = width;
                        p.height = height;
                    }
                }
            }
            pos = boxEnd;
        }
    }

    /** Frame size from "a=x-dimensions:W,H" or "a=framesize:PT W-H". */
    private void readSdpSize(Port p, String sdp) {
        for (String line : sdp.split("\r?\n")) {
            String[] size = null;
            if (line.startsWith("a=x-dimensions:")) {
                size = line.substring("a=x-dimensions:".length()).trim().split(",");
            } else if (line.startsWith("a=framesize:")) {
                String value = line.substring("a=framesize:".length()).trim();
                int space = value.indexOf(' ');
                size = value.substring(space + 1).trim().split("-");
            }
            if (size != null && size.length == 2) {
                try {
                    p.width = Integer.parseInt(size[0].trim());
                    p.height = Integer.parseInt(size[1].trim());
                    return;
                } catch (NumberFormatException e) {
                    p.width = 0;
                    p.height = 0;
                }
            }
        }
    }

    private static long u32(byte[] b, int at) {
        return ((b[at] & 0xFFL) << 24) | ((b[at + 1] & 0xFFL) << 16) | ((b[at + 2] & 0xFFL) << 8) | (b[at + 3] & 0xFFL);
    }

    // ---- snapshot images ----

    /** A baseline greyscale JPEG of one mid-grey level: every block is DC 0 with no AC terms. */
    private static byte[] greyJpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0xFF);
        out.write(0xD8);
        // quantisation table 0, all ones
        segment(out, 0xDB, 65);
        out.write(0x00);
        for (int i = 0; i < 64; i++) {
            out.write(1);
        }
        // frame: 8 bits, one component, no subsampling, table 0
        segment(out, 0xC0, 9);
        out.write(8);
        out.write(height >> 8);
        out.write(height);
        out.write(width >> 8);
        out.write(width);
        out.write(1);
        out.write(1);
        out.write(0x11);
        out.write(0);
        // Huffman tables: DC and AC each hold one one-bit code, for "difference 0" and end-of-block
        for (int tableClass = 0; tableClass < 2; tableClass++) {
            segment(out, 0xC4, 18);
            out.write(tableClass << 4);
            out.write(1);
            for (int i = 1; i < 16; i++) {
                out.write(0);
            }
            out.write(0);
        }
        segment(out, 0xDA, 6);
        out.write(1);
        out.write(1);
        out.write(0x00);
        out.write(0);
        out.write(63);
        out.write(0);
        long blocks = (long) ((width + 7) / 8) * ((height + 7) / 8);
        long bits = blocks * 2;
        for (long i = 0; i < bits / 8; i++) {
            out.write(0);
        }
        int rest = (int) (bits % 8);
        if (rest != 0) {
            out.write((1 << (8 - rest)) - 1);
        }
        out.write(0xFF);
        out.write(0xD9);
        return out.toByteArray();
    }

    private static void segment(ByteArrayOutputStream out, int marker, int bodyLength) {
        out.write(0xFF);
        out.write(marker);
        int length = bodyLength + 2;
        out.write(length >> 8);
        out.write(length);
    }

    private static byte[] greyBmp(int width, int height) {
        int rowSize = (width * 3 + 3) & ~3;
        int imageSize = rowSize * height;
        byte[] bmp = new byte[54 + imageSize];
        bmp[0] = 'B';
        bmp[1] = 'M';
        le32(bmp, 2, bmp.length);
        le32(bmp, 10, 54);
        le32(bmp, 14, 40);
        le32(bmp, 18, width);
        le32(bmp, 22, height);
        bmp[26] = 1;
        bmp[28] = 24;
        le32(bmp, 34, imageSize);
        le32(bmp, 38, 2835);
        le32(bmp, 42, 2835);
        for (int row = 0; row < height; row++) {
            Arrays.fill(bmp, 54 + row * rowSize, 54 + row * rowSize + width * 3, (byte) GREY);
        }
        return bmp;
    }

    private static void le32(byte[] b, int at, int value) {
        b[at] = (byte) value;
        b[at + 1] = (byte) (value >> 8);
        b[at + 2] = (byte) (value >> 16);
        b[at + 3] = (byte) (value >> 24);
    }
}

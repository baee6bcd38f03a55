// Stand-in for the media editor library (not served): cuts the span [start, end] seconds out of an MP4 at the box level (the moov's durations set to the span, the mdat's matching share of bytes kept), and reports the result, or why it can't cut, to the listener.
package com.hikvision.mediaedit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class HikMediaEditor {

    public interface MediaEditListener {
        /** result 0: the output file is written; info is its path, or the reason of a failure. */
        void onEditResult(String info, int result);
    }

    private static final int RESULT_OK = 0;
    private static final int RESULT_FAILED = -1;

    private static final HikMediaEditor INSTANCE = new HikMediaEditor();

    private volatile MediaEditListener listener;

    public static HikMediaEditor getInstance() {
        return INSTANCE;
    }

    public void setMediaEditListener(MediaEditListener listener) {
        this.listener = listener;
    }

    /**
     * Runs on the caller's thread. The clip is written to tmpPath and then moved to outputPath. The
     * audio is kept as recorded, so audioSampleRate changes nothing.
     */
    public void StartEdit(String inputPath, String outputPath, String tmpPath, int startSecond, int endSecond,
                          int audioSampleRate) {
        String info;
        int result;
        File input = inputPath == null ? null : new File(inputPath);
        if (input == null || !input.isFile()) {
            info = "input not found: " + inputPath;
            result = RESULT_FAILED;
        } else if (outputPath == null || startSecond < 0 || endSecond <= startSecond) {
            info = "bad output or span";
            result = RESULT_FAILED;
        } else {
            File tmp = new File(tmpPath != null ? tmpPath : outputPath + ".tmp");
            File output = new File(outputPath);
            try {
                if (tmp.getParentFile() != null) {
                    tmp.getParentFile().mkdirs();
                }
                clip(input, tmp, startSecond, endSecond);
                if (output.getParentFile() != null) {
                    output.getParentFile().mkdirs();
                }
                Files.move(tmp.toPath(), output.toPath(), StandardCopyOption.REPLACE_EXISTING);
                info = outputPath;
                result = RESULT_OK;
            } catch (IOException | RuntimeException e) {
                tmp.delete();
                info = String.valueOf(e.getMessage());
                result = RESULT_FAILED;
            }
        }
        MediaEditListener current = listener;
        if (current != null) {
            current.onEditResult(info, result);
        }
    }

    /**
     * Cuts at the MP4 box level: the mvhd, tkhd and mdhd durations become the span (in the movie's
     * or the media's timescale) and the mdat keeps the share of its bytes that [start, end] is of
     * the movie's duration; the sample tables are left as they are.
     */
    private static void clip(File input, File output, int startSecond, int endSecond) throws IOException {
        byte[] b = Files.readAllBytes(input.toPath());
        int mdat = -1;
        int mdatBody = 0;
        int mdatEnd = 0;
        long[] movie = new long[2];
        for (int pos = 0, header, size; pos + 8 <= b.length; pos += size) {
            size = (int) u32(b, pos);
            header = size == 1 ? 16 : 8;
            if (size == 1 && pos + 16 <= b.length) {
                size = (int) ((u32(b, pos + 8) << 32) | u32(b, pos + 12));
            } else if (size == 0) {
                size = b.length - pos;
            }
            if (size < header || pos + size > b.length) {
                break;
            }
            String type = new String(b, pos + 4, 4, StandardCharsets.ISO_8859_1);
            if ("moov".equals(type)) {
                setDurations(b, pos + header, pos + size, endSecond - startSecond, movie);
            } else if ("mdat".equals(type)) {
                mdat = pos;
                mdatBody = pos + header;
                mdatEnd = pos + size;
            }
        }
        long scale = movie[0];
        long duration = movie[1];
        if (scale == 0 || mdat < 0) {
            throw new IOException("no moov or mdat");
        } else if (duration == 0 || duration == 0xFFFFFFFFL) {
            throw new IOException("no duration");
        } else if (endSecond * scale > duration) {
            throw new IOException("span outside the video");
        }
        long payload = mdatEnd - mdatBody;
        int from = mdatBody + (int) (payload * startSecond * scale / duration);
        int to = mdatBody + (int) (payload * endSecond * scale / duration);
        put32(b, mdatBody == mdat + 16 ? mdat + 12 : mdat, mdatBody - mdat + to - from);
        try (OutputStream out = new FileOutputStream(output)) {
            out.write(b, 0, mdatBody);
            out.write(b, from, to - from);
            out.write(b, mdatEnd, b.length - mdatEnd);
        }
    }

    /** Sets the mvhd, tkhd and mdhd durations under [start, end) to seconds; movie gets mvhd's timescale and old duration. */
    private static void setDurations(byte[] b, int start, int end, int seconds, long[] movie) {
        int pos = start;
        while (pos + 8 <= end) {
            int size = (int) u32(b, pos);
            if (size < 8 || pos + size > end) {
                return;
            }
            String type = new String(b, pos + 4, 4, StandardCharsets.ISO_8859_1);
            int body = pos + 8;
            boolean v1 = size > 8 && b[body] == 1;
            if ("trak".equals(type) || "mdia".equals(type)) {
                setDurations(b, body, pos + size, seconds, movie);
            } else if ("mvhd".equals(type) || "mdhd".equals(type)) {
                long scale = u32(b, body + (v1 ? 20 : 12));
                int at = body + (v1 ? 24 : 16);
                if ("mvhd".equals(type)) {
                    movie[0] = scale;
                    movie[1] = v1 ? (u32(b, at) << 32) | u32(b, at + 4) : u32(b, at);
                }
                putDuration(b, at, v1, seconds * scale);
            } else if ("tkhd".equals(type)) {
                putDuration(b, body + (v1 ? 28 : 20), v1, seconds * movie[0]);
            }
            pos += size;
        }
    }

    private static void putDuration(byte[] b, int at, boolean v1, long value) {
        if (v1) {
            put32(b, at, (int) (value >>> 32));
            at += 4;
        }
        put32(b, at, (int) value);
    }

    private static long u32(byte[] b, int at) {
        return ((b[at] & 0xFFL) << 24) | ((b[at + 1] & 0xFFL) << 16) | ((b[at + 2] & 0xFFL) << 8) | (b[at + 3] & 0xFFL);
    }

    private static void put32(byte[] b, int at, int value) {
        b[at] = (byte) (value >>> 24);
        b[at + 1] = (byte) (value >>> 16);
        b[at + 2] = (byte) (value >>> 8);
        b[at + 3] = (byte) value;
    }
}

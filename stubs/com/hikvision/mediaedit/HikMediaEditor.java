// Stand-in for the media editor library (not served): cuts the span [start, end] seconds out of a video through the platform's MediaExtractor/MediaMuxer, else copies the whole input, and reports the result to the listener.
package com.hikvision.mediaedit;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class HikMediaEditor {

    public interface MediaEditListener {
        /** result 0: the output file is written; info is its path, or the reason of a failure. */
        void onEditResult(String info, int result);
    }

    private static final int RESULT_OK = 0;
    private static final int RESULT_FAILED = -1;
    private static final int DEFAULT_SAMPLE_SIZE = 1024 * 1024;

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
                if (!clip(input, tmp, startSecond * 1000000L, endSecond * 1000000L)) {
                    Files.copy(input.toPath(), tmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                if (output.getParentFile() != null) {
                    output.getParentFile().mkdirs();
                }
                Files.move(tmp.toPath(), output.toPath(), StandardCopyOption.REPLACE_EXISTING);
                info = outputPath;
                result = RESULT_OK;
            } catch (IOException e) {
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

    /** False when the platform cannot read the input's tracks; the caller then copies it. */
    private boolean clip(File input, File output, long startUs, long endUs) {
        MediaExtractor extractor = null;
        MediaMuxer muxer = null;
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(input.getPath());
            int trackCount = extractor.getTrackCount();
            if (trackCount <= 0) {
                return false;
            }
            muxer = new MediaMuxer(output.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int[] outTracks = new int[trackCount];
            int sampleSize = DEFAULT_SAMPLE_SIZE;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    sampleSize = Math.max(sampleSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                }
                extractor.selectTrack(i);
                outTracks[i] = muxer.addTrack(format);
            }
            muxer.start();
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            ByteBuffer buffer = ByteBuffer.allocate(sampleSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long firstUs = -1;
            int written = 0;
            while (true) {
                int size = extractor.readSampleData(buffer, 0);
                long timeUs = extractor.getSampleTime();
                if (size < 0 || timeUs > endUs) {
                    break;
                }
                if (firstUs < 0) {
                    firstUs = timeUs;
                }
                int flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                        ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                info.set(0, size, Math.max(0, timeUs - firstUs), flags);
                muxer.writeSampleData(outTracks[extractor.getSampleTrackIndex()], buffer, info);
                written++;
                extractor.advance();
            }
            muxer.stop();
            return written > 0;
        } catch (Exception | LinkageError e) {
            return false;
        } finally {
            try {
                if (extractor != null) {
                    extractor.release();
                }
                if (muxer != null) {
                    muxer.release();
                }
            } catch (Exception | LinkageError ignored) {
                // a muxer that failed while writing
            }
        }
    }
}

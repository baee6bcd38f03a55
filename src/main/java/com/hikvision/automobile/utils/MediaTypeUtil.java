package com.hikvision.automobile.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 按扩展名识别媒体文件类型
 */
public class MediaTypeUtil {

    private static final int FIRST_AUDIO_TYPE = 1;
    private static final int LAST_AUDIO_TYPE = 99;
    private static final int FIRST_VIDEO_TYPE = 100;
    private static final int LAST_VIDEO_TYPE = 199;
    private static final int FIRST_IMAGE_TYPE = 200;
    private static final int LAST_IMAGE_TYPE = 299;

    public static class FileTypeInfo {
        public final int fileType;
        public final String mimeType;

        FileTypeInfo(int fileType, String mimeType) {
            this.fileType = fileType;
            this.mimeType = mimeType;
        }
    }

    private static final Map<String, FileTypeInfo> TYPES = new HashMap<>();

    static {
        add("MP3", 1, "audio/mpeg");
        add("M4A", 2, "audio/mp4");
        add("WAV", 3, "audio/x-wav");
        add("AMR", 4, "audio/amr");
        add("AAC", 5, "audio/aac");
        add("OGG", 6, "audio/ogg");
        add("MID", 7, "audio/midi");
        add("WMA", 8, "audio/x-ms-wma");
        add("FLAC", 9, "audio/flac");
        add("MP4", 100, "video/mp4");
        add("M4V", 101, "video/mp4");
        add("3GP", 102, "video/3gpp");
        add("3GPP", 102, "video/3gpp");
        add("MOV", 103, "video/quicktime");
        add("MKV", 104, "video/x-matroska");
        add("WEBM", 105, "video/webm");
        add("AVI", 106, "video/avi");
        add("WMV", 107, "video/x-ms-wmv");
        add("TS", 108, "video/mp2ts");
        add("MPG", 109, "video/mpeg");
        add("MPEG", 109, "video/mpeg");
        add("FLV", 110, "video/x-flv");
        add("JPG", 200, "image/jpeg");
        add("JPEG", 200, "image/jpeg");
        add("GIF", 201, "image/gif");
        add("PNG", 202, "image/png");
        add("BMP", 203, "image/x-ms-bmp");
        add("WEBP", 204, "image/webp");
    }

    private static void add(String extension, int fileType, String mimeType) {
        TYPES.put(extension, new FileTypeInfo(fileType, mimeType));
    }

    /**
     * The type of a file name's extension, in any case; null for an unknown one.
     */
    public static FileTypeInfo getFileType(String fileName) {
        int dot = fileName.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        return TYPES.get(fileName.substring(dot + 1).toUpperCase(Locale.US));
    }

    public static boolean isAudioType(int fileType) {
        return fileType >= FIRST_AUDIO_TYPE && fileType <= LAST_AUDIO_TYPE;
    }

    public static boolean isVideoType(int fileType) {
        return fileType >= FIRST_VIDEO_TYPE && fileType <= LAST_VIDEO_TYPE;
    }

    public static boolean isImageType(int fileType) {
        return fileType >= FIRST_IMAGE_TYPE && fileType <= LAST_IMAGE_TYPE;
    }
}

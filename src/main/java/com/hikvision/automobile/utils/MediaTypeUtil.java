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

        FileTypeInfo(int fileType) {
            this.fileType = fileType;
        }
    }

    private static final Map<String, FileTypeInfo> TYPES = new HashMap<>();

    static {
        add("MP3", 1);
        add("M4A", 2);
        add("WAV", 3);
        add("AMR", 4);
        add("AAC", 5);
        add("OGG", 6);
        add("MID", 7);
        add("WMA", 8);
        add("FLAC", 9);
        add("MP4", 100);
        add("M4V", 101);
        add("3GP", 102);
        add("3GPP", 102);
        add("MOV", 103);
        add("MKV", 104);
        add("WEBM", 105);
        add("AVI", 106);
        add("WMV", 107);
        add("TS", 108);
        add("MPG", 109);
        add("MPEG", 109);
        add("FLV", 110);
        add("JPG", 200);
        add("JPEG", 200);
        add("GIF", 201);
        add("PNG", 202);
        add("BMP", 203);
        add("WEBP", 204);
    }

    private static void add(String extension, int fileType) {
        TYPES.put(extension, new FileTypeInfo(fileType));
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

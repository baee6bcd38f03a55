package com.calverel.library.rtsp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Byte and hex conversions of the framed protocol: ints are 4 bytes, big-endian; hex text is two
 * upper-case characters a byte.
 */
public class DataUtils {
    private static final String TAG = DataUtils.class.getSimpleName();
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    public static int bytesToInt(byte[] bytes, int offset) {
        return ((bytes[offset] & 0xFF) << 24) | ((bytes[offset + 1] & 0xFF) << 16)
                | ((bytes[offset + 2] & 0xFF) << 8) | (bytes[offset + 3] & 0xFF);
    }

    public static String bytesToString(byte[] bytes) {
        return bytesToHexString(bytes);
    }

    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[2 * i] = HEX[(bytes[i] >> 4) & 0x0F];
            chars[2 * i + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(chars);
    }

    /**
     * Decodes hex text; an odd trailing character is left out. Null for null or non-hex text.
     */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                return null;
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    /**
     * Seconds from startTime to stopTime, both "yyyy-MM-dd HH:mm:ss" as the device sends them;
     * 0 when either can't be read.
     */
    public static int getDuration(String startTime, String stopTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            return (int) ((format.parse(stopTime).getTime() - format.parse(startTime).getTime()) / 1000);
        } catch (ParseException e) {
            DebugLog.error(TAG, "bad time " + startTime + " / " + stopTime);
            return 0;
        }
    }
}

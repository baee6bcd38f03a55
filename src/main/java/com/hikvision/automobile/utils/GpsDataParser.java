/*
 * Reads fixed 4-byte little-endian fields from a binary record at offsets 212, 216 (readLatitude)
 * and 220 (readLongitude), so data must hold at least 224 bytes for the coordinate readers.
 * intToDegrees and intToCoordinate turn the raw int into decimal values.
 */
package com.hikvision.automobile.utils;

public class GpsDataParser {
    public static final String TAG = GpsDataParser.class.getSimpleName();

    public static int readFieldAt212(byte[] data) {
        byte[] hexArr = new byte[4];
        hexArr[0] = data[212];
        hexArr[1] = data[213];
        hexArr[2] = data[214];
        hexArr[3] = data[215];
        return decodeLittleEndianInt(hexArr);
    }

    public static double readLatitude(byte[] data) {
        byte[] hexArr = new byte[4];
        hexArr[0] = data[216];
        hexArr[1] = data[217];
        hexArr[2] = data[218];
        hexArr[3] = data[219];
        Logger.debug(TAG, decodeLittleEndianInt(hexArr) + "");
        Logger.debug(TAG, intToDegrees(decodeLittleEndianInt(hexArr)) + "");
        return intToDegrees(decodeLittleEndianInt(hexArr));
    }

    public static double readLongitude(byte[] data) {
        byte[] hexArr = new byte[4];
        hexArr[0] = data[220];
        hexArr[1] = data[221];
        hexArr[2] = data[222];
        hexArr[3] = data[223];
        Logger.debug(TAG, decodeLittleEndianInt(hexArr) + "");
        Logger.debug(TAG, intToDegrees(decodeLittleEndianInt(hexArr)) + "");
        return intToDegrees(decodeLittleEndianInt(hexArr));
    }

    public static int decodeLittleEndianInt(byte[] value) {
        int v;
        v = value[0] & 0xff;
        v |= ((value[1] << 8) & 0xff00);
        // Shifting left by 24 and then unsigned right by 8 puts byte 2 in bits 16 to 23 without
        // sign extension. Only byte 3 keeps its sign, so {0x40, 0x42, 0x0F, 0x00} gives 1000000.
        v |= (value[2] << 24) >>> 8;
        v |= value[3] << 24;
        return v;
    }

    public static double intToDegrees(int degrees){
        return (degrees / 360000d);
    }

    public static double intToCoordinate(int coor) {
        int flag = 1;
        if (coor < 0) {
            flag = -1;
        }
        coor = Math.abs(coor);
        // Splits the magnitude by 360000 and 6000: 3666000 gives degree 10, minute 11 and second
        // 0, which is returned as 10.11. The sign is restored last, and the result passes through
        // float.
        int degree = coor / 360000;
        int minute = (coor % 360000) / 6000;
        int second = (coor % 6000);
        double coordinate = degree + (minute / 100d) + (second * 1f / 100f / 10000);
        return (float) (flag * coordinate);
    }

}

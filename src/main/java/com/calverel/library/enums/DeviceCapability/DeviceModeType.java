/*
 * Translates between integer codes, enum constants and the description strings "record" and
 * "playback". Code lookups use a SparseArray built once when the class loads, and text lookups
 * scan values().
 */
package com.calverel.library.enums.DeviceCapability;

import android.util.SparseArray;

public enum DeviceModeType {
    DEVICE_MODE_RECORD(0,"record"),
    DEVICE_MODE_PLAYBACK(1,"playback");

    private static SparseArray<DeviceModeType> typeLookup = new SparseArray<DeviceModeType>();

    static {
        DeviceModeType[] types = DeviceModeType.values();
        for (DeviceModeType type : types) {
            typeLookup.put(type.getType(), type);
        }
    }

    private int mType;
    private String mDescription;

    DeviceModeType(int type, String description) {
        this.mType = type;
        this.mDescription = description;
    }

    public int getType() {
        return mType;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * Any code other than 0 or 1 returns null, so callers must check the result before using it.
     */
    public static DeviceModeType getValue(int type) {
        return typeLookup.get(type);
    }

    public static int getTypeByDescription(String description) {
        for (DeviceModeType item : DeviceModeType.values()) {
            if (item.getDescription().equals(description)) {
                return item.getType();
            }
        }
        return -1;
    }

    /**
     * Looks the code up twice and returns null rather than an empty string when the code is
     * unknown.
     */
    public static String getDescriptionByType(int type) {
        return typeLookup.get(type) == null ? null : typeLookup.get(type).getDescription();
    }
}

/*
 * Lists the allowed LCD auto power-off delays, where each code equals the minute count in its
 * description and 0 means off. It converts among codes, constants and descriptions through a
 * SparseArray filled at class load.
 */
package com.calverel.library.enums.DeviceCapability;

import android.util.SparseArray;

/**
 * Desc : LCD自动关机时间
 */
public enum LCDAutoPowerOffType {
    /**
     * The codes are not contiguous: 2, 4 and 6 through 9 have no constant, so getValue(2) returns
     * null.
     */
    SHUTDOWN_DELAY_OFF(0, "off"),
    SHUTDOWN_DELAY_ONE_MINUTE(1, "1minute"),
    SHUTDOWN_DELAY_THREE_MINUTES(3, "3minute"),
    SHUTDOWN_DELAY_FIVE_MINUTES(5, "5minute"),
    SHUTDOWN_DELAY_TEN_MINUTES(10, "10minute");

    private static SparseArray<LCDAutoPowerOffType> typeLookup = new SparseArray<LCDAutoPowerOffType>();

    static {
        LCDAutoPowerOffType[] types = LCDAutoPowerOffType.values();
        for (LCDAutoPowerOffType type : types) {
            typeLookup.put(type.getType(), type);
        }
    }

    private int mType;
    private String mDescription;

    LCDAutoPowerOffType(int type, String description) {
        this.mType = type;
        this.mDescription = description;
    }

    public int getType() {
        return mType;
    }

    public String getDescription() {
        return mDescription;
    }

    public static LCDAutoPowerOffType getValue(int type) {
        return typeLookup.get(type);
    }

    /**
     * Text that matches no constant, such as "2minute", returns -1.
     */
    public static int getTypeByDescription(String description) {
        for (LCDAutoPowerOffType item : LCDAutoPowerOffType.values()) {
            if (item.getDescription().equals(description)) {
                return item.getType();
            }
        }
        return -1;
    }

    /**
     * Static overload of the instance getter that takes a code: getDescription(3) returns
     * "3minute", and an unknown code returns null.
     */
    public static String getDescription(int type) {
        return typeLookup.get(type) == null ? null : typeLookup.get(type).getDescription();
    }
}

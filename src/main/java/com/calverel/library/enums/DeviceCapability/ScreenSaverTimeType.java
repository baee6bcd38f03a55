/*
 * Enumerates screen saver delays whose codes equal the minute count in their descriptions, with 0
 * for off. It converts among codes, constants and descriptions through a SparseArray built when
 * the class loads.
 */
package com.calverel.library.enums.DeviceCapability;

import android.util.SparseArray;

public enum ScreenSaverTimeType {
    /**
     * The codes skip 2, 4 and 6 through 9, so looking up one of those returns null, not the
     * nearest delay.
     */
    SHUTDOWN_DELAY_OFF(0, "off"),
    SHUTDOWN_DELAY_ONE_MINUTE(1, "1minute"),
    SHUTDOWN_DELAY_THREE_MINUTES(3, "3minute"),
    SHUTDOWN_DELAY_FIVE_MINUTES(5, "5minute"),
    SHUTDOWN_DELAY_TEN_MINUTES(10, "10minute");

    private static SparseArray<ScreenSaverTimeType> typeLookup = new SparseArray<ScreenSaverTimeType>();

    static {
        ScreenSaverTimeType[] types = ScreenSaverTimeType.values();
        for (ScreenSaverTimeType type : types) {
            typeLookup.put(type.getType(), type);
        }
    }

    private int mType;
    private String mDescription;

    ScreenSaverTimeType(int type, String description) {
        this.mType = type;
        this.mDescription = description;
    }

    public int getType() {
        return mType;
    }

    public String getDescription() {
        return mDescription;
    }

    public static ScreenSaverTimeType getValue(int type) {
        return typeLookup.get(type);
    }

    /**
     * Walks values() in declaration order and returns the code of the first exact match, or -1 if
     * nothing matches.
     */
    public static int getTypeByDescription(String description) {
        for (ScreenSaverTimeType item : ScreenSaverTimeType.values()) {
            if (item.getDescription().equals(description)) {
                return item.getType();
            }
        }
        return -1;
    }

    /**
     * For example, getDescriptionByType(5) returns "5minute".
     */
    public static String getDescriptionByType(int type) {
        return typeLookup.get(type) == null ? null : typeLookup.get(type).getDescription();
    }
}

/*
 * Enumerates shutdown delays whose codes equal the seconds in their descriptions, with 0 meaning
 * off. It maps among codes, constants and description strings through a SparseArray populated at
 * class load.
 */
package com.calverel.library.enums.DeviceCapability;

import android.util.SparseArray;

public enum ShutdownDelayType {
    SHUTDOWN_DELAY_OFF(0, "off"),
    /**
     * Only 0, 10, 30 and 60 are valid codes; getValue(20) returns null rather than rounding to a
     * nearby delay.
     */
    SHUTDOWN_DELAY_TEN_SECONDS(10, "10second"),
    SHUTDOWN_DELAY_THIRTY_SECONDS(30, "30second"),
    SHUTDOWN_DELAY_SIXTY_SECONDS(60, "60second");

    private static SparseArray<ShutdownDelayType> typeLookup = new SparseArray<ShutdownDelayType>();

    static {
        ShutdownDelayType[] types = ShutdownDelayType.values();
        for (ShutdownDelayType type : types) {
            typeLookup.put(type.getType(), type);
        }
    }

    private int mType;
    private String mDescription;

    ShutdownDelayType(int type, String description) {
        this.mType = type;
        this.mDescription = description;
    }

    public int getType() {
        return mType;
    }

    public String getDescription() {
        return mDescription;
    }

    public static ShutdownDelayType getValue(int type) {
        return typeLookup.get(type);
    }

    /**
     * Matching is exact, so "10 second" with a space returns -1.
     */
    public static int getTypeByDescription(String description) {
        for (ShutdownDelayType item : ShutdownDelayType.values()) {
            if (item.getDescription().equals(description)) {
                return item.getType();
            }
        }
        return -1;
    }

    /**
     * getDescriptionByType(30) returns "30second"; an unknown code returns null.
     */
    public static String getDescriptionByType(int type) {
        return typeLookup.get(type) == null ? null : typeLookup.get(type).getDescription();
    }
}

/*
 * Converts between codes 0 and 1 and the MAIN_STREAM and SUB_STREAM constants, resolving codes
 * through a SparseArray populated at class load.
 */
package com.calverel.library.enums;

import android.util.SparseArray;

/**
 * Desc : 码流类型
 */
public enum StreamType {
    MAIN_STREAM(0),
    SUB_STREAM(1);

    private static SparseArray<StreamType> typeLookup = new SparseArray<StreamType>();

    static {
        StreamType[] types = StreamType.values();
        for (StreamType type : types) {
            typeLookup.put(type.getType(), type);
        }
    }

    private int mType;

    StreamType(int type) {
        this.mType = type;
    }

    public int getType() {
        return mType;
    }

    /**
     * Returns null for any code other than 0 or 1.
     */
    public static StreamType getValue(int type) {
        return typeLookup.get(type);
    }
}

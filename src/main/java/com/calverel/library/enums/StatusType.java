/*
 * Maps connection status codes to constants, with 0 meaning CONNECTED and 1 meaning DISCONNECTED,
 * through a SparseArray filled when the class loads.
 */
package com.calverel.library.enums;

import android.util.SparseArray;

/**
 * Desc : 连接状态
 */
public enum StatusType {
    CONNECTED(0),
    DISCONNECTED(1);

    private static SparseArray<StatusType> typeLookup = new SparseArray<StatusType>();

    static {
        StatusType[] types = StatusType.values();
        for (StatusType type : types) {
            typeLookup.put(type.getType(), type);
        }
    }

    private int mStatus;

    StatusType(int status) {
        this.mStatus = status;
    }

    /**
     * Returns the status code, even though the method is named getType.
     */
    public int getType() {
        return mStatus;
    }

    public static StatusType getValue(int type) {
        return typeLookup.get(type);
    }
}

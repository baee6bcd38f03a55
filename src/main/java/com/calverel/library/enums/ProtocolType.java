/*
 * Converts between integer codes and the TCP and UDP constants, 0 and 1, using a SparseArray
 * populated once at class load.
 */
package com.calverel.library.enums;

import android.util.SparseArray;

/**
 * Desc : 协议类型
 */
public enum ProtocolType {
    TCP(0),
    UDP(1);

    private static SparseArray<ProtocolType> typeLookup = new SparseArray<ProtocolType>();

    static {
        ProtocolType[] types = ProtocolType.values();
        for (ProtocolType type : types) {
            typeLookup.put(type.getType(), type);
        }
    }

    private int mType;

    ProtocolType(int type) {
        this.mType = type;
    }

    public int getType() {
        return mType;
    }

    /**
     * Returns null for any other code, such as 2.
     */
    public static ProtocolType getValue(int type) {
        return typeLookup.get(type);
    }
}

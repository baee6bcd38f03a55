/*
 * Resolves platform codes 0 to 2 to enum constants through a SparseArray keyed by each constant's
 * code and filled when the class loads.
 */
package com.calverel.library.enums;

import android.util.SparseArray;

/**
 * Desc : 平台类型
 */
public enum PlatformType {
    UNKNOWN(0),
    EHOME(1),
    IOV(2);

    private static SparseArray<PlatformType> typeLookup = new SparseArray<PlatformType>();

    static {
        PlatformType[] types = PlatformType.values();
        for (PlatformType type : types) {
            typeLookup.put(type.getType(), type);
        }
    }

    public int getType() {
        return mType;
    }

    private int mType;

    PlatformType(int type) {
        this.mType = type;
    }

    /**
     * A code outside 0 to 2 returns null, not UNKNOWN.
     */
    public static PlatformType getValue(int type) {
        return typeLookup.get(type);
    }
}

/*
 * Maps the integer codes 0 and 1 to the UNLOCK and LOCK constants through a SparseArray filled
 * once when the class loads.
 */
package com.calverel.library.enums;

import android.util.SparseArray;

/**
 * Desc : 锁定和解锁
 */
public enum LockType {
    UNLOCK(0),  // 解锁
    LOCK(1);    // 锁定

    private static SparseArray<LockType> typeLookup = new SparseArray<LockType>();

    static {
        LockType[] types = LockType.values();
        for (LockType type : types) {
            typeLookup.put(type.getType(), type);
        }
    }

    private int mType;

    LockType(int type) {
        this.mType = type;
    }

    public int getType() {
        return mType;
    }

    /**
     * Any other code, such as -1 or 2, returns null.
     */
    public static LockType getValue(int type) {
        return typeLookup.get(type);
    }
}

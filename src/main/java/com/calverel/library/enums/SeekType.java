/*
 * Converts seek mode codes 0 and 1 to SEEK_BY_TIME and SEEK_BY_DATA through a SparseArray filled
 * once at class load, and back through getType.
 */
package com.calverel.library.enums;

import android.util.SparseArray;

/**
 * Desc : 搜索类型
 */
public enum SeekType {
    SEEK_BY_TIME(0),          //按时间快退快进
    SEEK_BY_DATA(1);          //按列表快退快进

    private static SparseArray<SeekType> typeLookup = new SparseArray<SeekType>();

    static {
        SeekType[] types = SeekType.values();
        for (SeekType type : types) {
            typeLookup.put(type.getType(), type);
        }
    }

    private int mType;

    SeekType(int type) {
        this.mType = type;
    }

    public int getType() {
        return mType;
    }

    /**
     * Any other code, such as 2, returns null.
     */
    public static SeekType getValue(int type) {
        return typeLookup.get(type);
    }
}

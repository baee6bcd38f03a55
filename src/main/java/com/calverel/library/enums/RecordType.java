/*
 * Maps record type codes 0 through 3 to their constants and back. getType gives the code, and
 * getValue resolves a code through a SparseArray built when the class loads.
 */
package com.calverel.library.enums;

import android.util.SparseArray;

/**
 * Desc : 录像类型
 */
public enum RecordType {
    NORMAL_RECORD(0),          //普通录像
    EVENT_RECORD(1),           //事件录像
    MANUAL_RECORD(2),          //手动录像
    ALERT_RECORD(3);           //报警录像

    private static SparseArray<RecordType> typeLookup = new SparseArray<RecordType>();

    static {
        RecordType[] types = RecordType.values();
        for (RecordType type : types) {
            typeLookup.put(type.getType(), type);
        }
    }

    private int mType;

    RecordType(int type) {
        this.mType = type;
    }

    public int getType() {
        return mType;
    }

    /**
     * Codes outside 0 to 3 return null.
     */
    public static RecordType getValue(int type) {
        return typeLookup.get(type);
    }
}

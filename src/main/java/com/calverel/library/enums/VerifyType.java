/*
 * Maps authentication mode codes 0 through 2 to AUTO, CHAP and PAP and back, using a SparseArray
 * keyed by code and filled when the class loads.
 */
package com.calverel.library.enums;

import android.util.SparseArray;

/**
 *Desc :  认证类型
 */
public enum VerifyType {
    AUTO(0),                      //自动
    CHAP(1),                      //加密认证：Challenge-Handshake Authentication Protocol
    PAP(2);                       //明文认证：Password Authentication Protocol

    private static SparseArray<VerifyType> typeLookup = new SparseArray<VerifyType>();

    static {
        VerifyType[] types = VerifyType.values();
        for (VerifyType type : types) {
            typeLookup.put(type.getType(), type);
        }
    }

    private int mType;

    VerifyType(int type) {
        this.mType = type;
    }

    public int getType() {
        return mType;
    }

    /**
     * Returns null for codes outside 0 to 2, not AUTO.
     */
    public static VerifyType getValue(int type) {
        return typeLookup.get(type);
    }
}

/*
 * Maps photo type codes 0 through 2 to the normal, alert and platform constants, resolving codes
 * through a SparseArray filled once when the class loads.
 */
package com.calverel.library.enums;

import android.util.SparseArray;

/**
 * Desc : 拍照类型
 */
public enum TakePhotoType {
    NORMAL_PHOTO(0),          //普通
    ALERT_PHOTO(1),           //报警
    PLATFORM_PHOTO(2);        //平台

    private static SparseArray<TakePhotoType> typeLookup = new SparseArray<TakePhotoType>();

    static {
        TakePhotoType[] types = TakePhotoType.values();
        for (TakePhotoType type : types) {
            typeLookup.put(type.getType(), type);
        }
    }

    private int mType;

    TakePhotoType(int type) {
        this.mType = type;
    }

    public int getType() {
        return mType;
    }

    /**
     * Codes outside 0 to 2 return null.
     */
    public static TakePhotoType getValue(int type) {
        return typeLookup.get(type);
    }
}

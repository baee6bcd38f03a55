package com.calverel.library.enums;

import android.util.SparseArray;

/**
 * Desc : 图片类型
 */
public enum ImageType {
    MANUAL_IMAGE(0),      //手动抓拍
    ALERT_IMAGE(1),       //报警抓拍
    TIME_IMAGE(2),        //间隔抓拍
    ALL_IMAGE(9);         //全部

    /**
     * Declared before the static block that fills it, so it already exists when the block runs.
     */
    private static SparseArray<ImageType> typeLookup = new SparseArray<ImageType>();

    static {
        ImageType[] types = ImageType.values();
        for (ImageType type : types) {
            typeLookup.put(type.getType(), type);
        }
    }

    private int mType;

    ImageType(int type) {
        this.mType = type;
    }

    public int getType() {
        return mType;
    }

    /**
     * Returns null for any code without a constant, such as 3.
     */
    public static ImageType getValue(int type) {
        return typeLookup.get(type);
    }
}

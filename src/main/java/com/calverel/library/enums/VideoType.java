/*
 * Maps video type codes to constants through a SparseArray filled when the class loads. Codes 0 to
 * 6 name specific kinds of video, and 9 stands for all.
 */
package com.calverel.library.enums;

import android.util.SparseArray;

/**
 * Desc : 视频录像类型
 */
public enum VideoType {
    NORMAL_VIDEO(0),          //普通录像
    EVENT_VIDEO(1),           //事件录像
    PLATFORM_VIDEO(2),        //平台录像
    ALERT_WIRE_VIDEO(3),     //报警录像
    ALERT_WIRELESS_VIDEO(4), //无线报警录像
    CAPTURE_VIDEO(5),        //捕捉录像
    BLACKLIST_VIDEO(6),      //黑名单录像
    /**
     * ALL_VIDEO uses 9, so 7 and 8 have no constant and getValue(7) returns null.
     */
    ALL_VIDEO(9);         //全部

    private static SparseArray<VideoType> typeLookup = new SparseArray<VideoType>();

    static {
        VideoType[] types = VideoType.values();
        for (VideoType type : types) {
            typeLookup.put(type.getType(), type);
        }
    }

    private int mType;

    VideoType(int type) {
        this.mType = type;
    }

    public int getType() {
        return mType;
    }

    public static VideoType getValue(int type) {
        return typeLookup.get(type);
    }
}

/*
 * Maps integer codes 0 and 1 to the normal and event audio types, and getValue looks them up in a
 * SparseArray built when the class loads.
 */
package com.calverel.library.enums;

import android.util.SparseArray;

public enum AudioType {
    NORMAL_AUDIO(0), //普通音频类型 和 事件音频类型
    EVENT_AUDIO(1);

    private int mType;

    AudioType(int type) {
        mType = type;
    }

    public int getType() { return mType; }

    private static SparseArray<AudioType> typesByValue = new SparseArray<>();

    static
    {
        for (AudioType type : AudioType.values())
        {
            typesByValue.put(type.getType(), type);
        }
    }

    /**
     * Returns null for codes without a constant.
     */
    public static AudioType getValue(int type)
    {
        return typesByValue.get(type);
    }
}

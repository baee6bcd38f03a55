/*
 * Maps the integer codes 0 and 1 to the real-time and file play types, with a SparseArray filled
 * once at class load for reverse lookup.
 */
package com.calverel.library.enums;

import android.util.SparseArray;

/**
 *  实时流或者文件流
 */
public enum AudioPlayType {
    AUDIO_REALTIME(0),
    AUDIO_FILE(1);

    private int mType;
    AudioPlayType(int type) {
        mType = type;
    }
    public int getType() { return mType; }

    private static SparseArray<AudioPlayType> typesByValue = new SparseArray<>();

    static
    {
        for (AudioPlayType type : AudioPlayType.values())
        {
            typesByValue.put(type.getType(), type);
        }
    }

    /**
     * Returns null for any code that has no constant.
     */
    public static AudioPlayType getValue(int type)
    {
        return typesByValue.get(type);
    }
}

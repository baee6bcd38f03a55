/*
 * Converts audio bit-rate settings between integer codes 0 to 8 and labels such as "64Kbps", with
 * code 0 labelled "DEFAULT". A SparseArray filled once at class load answers code lookups, while
 * label lookups walk the constants in declaration order.
 */
package com.calverel.library.enums.ImageCapability;

import android.util.SparseArray;

/*
 音频比特率类型
 */

public enum AudioBitRateType {
    AUDIO_BIT_RATE_DEFAULT(0,"DEFAULT"),
    AUDIO_BIT_RATE_8(1,"8Kbps"),
    AUDIO_BIT_RATE_16(2,"16Kbps"),
    AUDIO_BIT_RATE_32(3,"32Kbps"),
    AUDIO_BIT_RATE_48(4,"48Kbps"),
    AUDIO_BIT_RATE_64(5,"64Kbps"),
    AUDIO_BIT_RATE_96(6,"96Kbps"),
    AUDIO_BIT_RATE_128(7,"128Kbps"),
    AUDIO_BIT_RATE_192(8,"192Kbps");
    private int mType;
    private String mDescription;

    //映射
    private static SparseArray<AudioBitRateType> typeToValue = new SparseArray<AudioBitRateType>();

    static {
        for (AudioBitRateType type : AudioBitRateType.values()) {
            typeToValue.put(type.getType(), type);
        }
    }

    private AudioBitRateType(int type, String description) {
        mType = type;
        mDescription = description;
    }

    public int getType() {
        return mType;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * Returns null when no constant has the code, for example 9 or -1, so callers must check the
     * result before calling getDescription.
     */
    public static AudioBitRateType getValue(int type) {
        return typeToValue.get(type);
    }

    public static int getTypeByDescription(String description){
        // -1 is the miss result, and no constant uses it, so it never clashes with a real code.
        // Matching uses equals, so "64kbps" misses while "64Kbps" returns 5.
        int result = -1;
        for (AudioBitRateType item :
                AudioBitRateType.values()) {
            if (item.getDescription().equals(description)) {
                result = item.getType();
                break;
            }
        }
        return result;
    }

    public static String getDescriptionByType(int type){
        return typeToValue.get(type) == null?null:typeToValue.get(type).getDescription();
    }
}

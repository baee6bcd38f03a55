/*
 * Pairs audio sampling-rate codes 0 to 4 with labels such as "16kHZ", with code 0 being "DEFAULT".
 * The static block fills a SparseArray for code-to-constant lookups, and getTypeByDescription
 * handles the reverse direction with a linear scan.
 */
package com.calverel.library.enums.ImageCapability;

import android.util.SparseArray;

/*
 音频采样率类型
 */

public enum AudiosamplingRateType {
    AUDIO_SAMPLING_RATE_DEFAULT(0,"DEFAULT"),
    AUDIO_SAMPLING_RATE_8(1,"8kHZ"),
    AUDIO_SAMPLING_RATE_16(2,"16kHZ"),
    AUDIO_SAMPLING_RATE_32(3,"32kHZ"),
    AUDIO_SAMPLING_RATE_48(4,"48kHZ");
    private int mType;
    private String mDescription;

    //映射
    private static SparseArray<AudiosamplingRateType> typeToValue = new SparseArray<AudiosamplingRateType>();

    static {
        for (AudiosamplingRateType type : AudiosamplingRateType.values()) {
            typeToValue.put(type.getType(), type);
        }
    }

    private AudiosamplingRateType(int type, String description) {
        mType = type;
        mDescription = description;
    }

    public int getType() {
        return mType;
    }

    public String getDescription() {
        return mDescription;
    }

    public static AudiosamplingRateType getValue(int type) {
        return typeToValue.get(type);
    }

    public static int getTypeByDescription(String description){
        // Labels end in "kHZ" with that exact casing, so "48kHz" returns -1 while "48kHZ" returns
        // 4.
        int result = -1;
        for (AudiosamplingRateType item :
                AudiosamplingRateType.values()) {
            if (item.getDescription().equals(description)) {
                result = item.getType();
                break;
            }
        }
        return result;
    }

    public static String getDescriptionByType(int type){
        // Two map reads resolve the same code. An unknown code such as 5 makes the first read
        // null, and the method then returns null rather than throwing.
        return typeToValue.get(type) == null?null:typeToValue.get(type).getDescription();
    }
}

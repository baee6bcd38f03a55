/*
 * Translates audio codec codes 0 to 6 to and from codec names such as "G711_A" and "AAC". Code
 * lookups go through a SparseArray built from values() when the enum loads, and name lookups
 * compare each constant's name in order.
 */
package com.calverel.library.enums.ImageCapability;

import android.util.SparseArray;

/*
音频编码模式类型
*/

public enum AudioEncodeModeType {
    AUDIO_ENCODE_MODE_G722(0,"G722"),
    AUDIO_ENCODE_MODE_G711_U(1,"G711_U"),
    AUDIO_ENCODE_MODE_G711_A(2,"G711_A"),
    AUDIO_ENCODE_MODE_MP2L2(3,"MP2L2"),
    AUDIO_ENCODE_MODE_G726(4,"G726"),
    AUDIO_ENCODE_MODE_AAC(5,"AAC"),
    AUDIO_ENCODE_MODE_PCM(6,"PCM");
    private int mType;
    private String mDescription;

    //映射
    private static SparseArray<AudioEncodeModeType> typeToValue = new SparseArray<AudioEncodeModeType>();

    static {
        for (AudioEncodeModeType type : AudioEncodeModeType.values()) {
            typeToValue.put(type.getType(), type);
        }
    }

    private AudioEncodeModeType(int type, String description) {
        mType = type;
        mDescription = description;
    }

    public int getType() {
        return mType;
    }

    public String getDescription() {
        return mDescription;
    }

    public static AudioEncodeModeType getValue(int type) {
        return typeToValue.get(type);
    }

    public static int getTypeByDescription(String description){
        // Passing null is allowed here: each stored name's equals(null) is false, so the loop
        // finishes and -1 comes back. "G711" alone also returns -1, since only the whole "G711_U"
        // or "G711_A" matches.
        int result = -1;
        for (AudioEncodeModeType item :
                AudioEncodeModeType.values()) {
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

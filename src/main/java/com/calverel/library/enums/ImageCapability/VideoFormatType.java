/*
 * Converts analog video standard codes to names, 0 to "NTSC" and 1 to "PAL", and back. The
 * SparseArray filled at class load serves code lookups, and a linear scan over the two constants
 * serves name lookups.
 */
package com.calverel.library.enums.ImageCapability;

import android.util.SparseArray;

/*
 视频格式类型
 */

public enum VideoFormatType {
    VIDEO_FORMAT_NTSC(0, "NTSC"),
    VIDEO_FORMAT_PAL(1, "PAL");
    private int mType;
    private String mDescription;

    //映射
    private static SparseArray<VideoFormatType> typeToValue = new SparseArray<VideoFormatType>();

    static {
        for (VideoFormatType type : VideoFormatType.values()) {
            typeToValue.put(type.getType(), type);
        }
    }

    private VideoFormatType(int type, String description) {
        mType = type;
        mDescription = description;
    }

    public int getType() {
        return mType;
    }

    public String getDescription() {
        return mDescription;
    }

    public static VideoFormatType getValue(int type) {
        return typeToValue.get(type);
    }

    public static int getTypeByDescription(String description){
        // "PAL" returns 1, while "pal" or null returns -1.
        int result = -1;
        for (VideoFormatType item :
                VideoFormatType.values()) {
            if (item.getDescription().equals(description)) {
                result = item.getType();
                break;
            }
        }
        return result;
    }

    public static String getDescriptionByType(int type){
        // Returns null for any code other than 0 or 1, so callers that show the name should check
        // for null first.
        return typeToValue.get(type) == null?null:typeToValue.get(type).getDescription();
    }
}

/*
 * Maps on-screen time-format codes to pattern strings describing date and time order. Codes start
 * at 1, so 0 is not a valid code. A SparseArray indexed at class load serves code lookups, and a
 * linear scan over the two patterns serves reverse lookups.
 */
package com.calverel.library.enums.ImageCapability;

import android.util.SparseArray;

/*
 时间格式类型
 */

public enum OSDTimeFormatType {
    OSD_TIME_FORMAT_1(1, "YYYY-MM-DD hh-mm-ss"),
    OSD_TIME_FORMAT_2(2, "hh-mm-ss YYYY-MM-DD");
    private int mType;
    private String mDescription;

    //映射
    private static SparseArray<OSDTimeFormatType> typeToValue = new SparseArray<OSDTimeFormatType>();

    static {
        for (OSDTimeFormatType type : OSDTimeFormatType.values()) {
            typeToValue.put(type.getType(), type);
        }
    }

    private OSDTimeFormatType(int type, String description) {
        mType = type;
        mDescription = description;
    }

    public int getType() {
        return mType;
    }

    public String getDescription() {
        return mDescription;
    }

    public static OSDTimeFormatType getValue(int type) {
        // Code 0 or 3 returns null, because only 1 and 2 are filled.
        return typeToValue.get(type);
    }

    public static int getTypeByDescription(String description){
        // The whole pattern must match, so "YYYY-MM-DD hh-mm-ss" returns 1 but "YYYY-MM-DD"
        // returns -1.
        int result = -1;
        for (OSDTimeFormatType item :
                OSDTimeFormatType.values()) {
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

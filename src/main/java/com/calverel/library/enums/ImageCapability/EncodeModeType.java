/*
 * Converts video encoder codes to names and back: 0 is "H264" and 1 is "H265". A SparseArray built
 * at class load serves code lookups and returns null for any other code. getTypeByDescription
 * scans both constants and returns -1 for a name it does not recognise.
 */
package com.calverel.library.enums.ImageCapability;

import android.util.SparseArray;

/*
 编码模式类型
 */

public enum EncodeModeType {
    ENCODE_MODE_H264(0,"H264"),
    ENCODE_MODE_H265(1,"H265");
    private int mType;
    private String mDescription;

    //映射
    private static SparseArray<EncodeModeType> typeToValue = new SparseArray<EncodeModeType>();

    static {
        // Each constant's code becomes its key, and a repeated code would overwrite the earlier
        // entry.
        for (EncodeModeType type : EncodeModeType.values()) {
            typeToValue.put(type.getType(), type);
        }
    }

    private EncodeModeType(int type, String description) {
        mType = type;
        mDescription = description;
    }

    public int getType() {
        return mType;
    }

    public String getDescription() {
        return mDescription;
    }

    public static EncodeModeType getValue(int type) {
        return typeToValue.get(type);
    }

    public static int getTypeByDescription(String description){
        // Exact equals means "h264" or "H.264" gives -1; only "H264" gives 0.
        int result = -1;
        for (EncodeModeType item :
                EncodeModeType.values()) {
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

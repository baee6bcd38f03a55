/*
 * Converts snapshot quality codes to labels and back, with 0 as "sfine", 1 as "fine" and 2 as
 * "normal". A SparseArray built at load answers code lookups, and a scan in declaration order
 * answers label lookups.
 */
package com.calverel.library.enums.ImageCapability;

import android.util.SparseArray;

/*
 照片质量类型
 */

public enum PicQualityType {
    PIC_QUALITY_BEST(0,"sfine"),
    PIC_QUALITY_GOOD(1,"fine"),
    PIC_QUALITY_NORMAL(2,"normal");

    private int mType;
    private String mDescription;

    //映射
    private static SparseArray<PicQualityType> typeToValue = new SparseArray<PicQualityType>();

    static {
        for (PicQualityType type : PicQualityType.values()) {
            typeToValue.put(type.getType(), type);
        }
    }

    private PicQualityType(int type, String description) {
        mType = type;
        mDescription = description;
    }

    public int getType() {
        return mType;
    }

    public String getDescription() {
        return mDescription;
    }

    public static PicQualityType getValue(int type) {
        // Codes outside 0 to 2 return null.
        return typeToValue.get(type);
    }

    public static int getTypeByDescription(String description){
        // Each label is compared whole, so "fine" returns 1 and does not match "sfine". Any other
        // label returns -1.
        int result = -1;
        for (PicQualityType item :
                PicQualityType.values()) {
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

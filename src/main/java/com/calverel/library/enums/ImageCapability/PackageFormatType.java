/*
 * Maps container format codes to names, 0 to "PS" and 1 to "MP4", in both directions. getValue and
 * getDescriptionByType read a SparseArray built from values() when the class loads, while
 * getTypeByDescription compares names one by one.
 */
package com.calverel.library.enums.ImageCapability;

import android.util.SparseArray;

/*
 打包格式类型
 */

public enum PackageFormatType {
    PACKAGE_FORMAT_PS(0,"PS"),
    PACKAGE_FORMAT_MP4(1,"MP4");
    private int mType;
    private String mDescription;

    //映射
    private static SparseArray<PackageFormatType> typeToValue = new SparseArray<PackageFormatType>();

    static {
        for (PackageFormatType type : PackageFormatType.values()) {
            typeToValue.put(type.getType(), type);
        }
    }

    private PackageFormatType(int type, String description) {
        mType = type;
        mDescription = description;
    }

    public int getType() {
        return mType;
    }

    public String getDescription() {
        return mDescription;
    }

    public static PackageFormatType getValue(int type) {
        return typeToValue.get(type);
    }

    public static int getTypeByDescription(String description){
        // "mp4" in lower case does not equal "MP4", so it falls through to -1.
        int result = -1;
        for (PackageFormatType item :
                PackageFormatType.values()) {
            if (item.getDescription().equals(description)) {
                result = item.getType();
                break;
            }
        }
        return result;
    }

    public static String getDescriptionByType(int type){
        // Looks the code up twice. A code of 2 yields null on the first read, and the second read
        // is skipped.
        return typeToValue.get(type) == null?null:typeToValue.get(type).getDescription();
    }
}

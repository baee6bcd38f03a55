/*
 * Maps video resolution codes 0 to 25 to labels combining width*height, frame rate and aspect
 * ratio, such as "1920*1080 30p 16:9" for code 10. The static block indexes every constant by code
 * in a SparseArray. getValue and getDescriptionByType read that index, and getTypeByDescription
 * scans all 26 labels for an equal string.
 */
package com.calverel.library.enums.ImageCapability;

import android.util.SparseArray;

/*
 分辨率类型（视频像素）
 */

public enum ResolutionType {
    RESOLUTION_0(0,"4096*2160 60p 16:9"),
    RESOLUTION_1(1,"4096*2160 50p 16:9"),
    RESOLUTION_2(2,"4096*2160 30p 16:9"),
    RESOLUTION_3(3,"4096*2160 25p 16:9"),
    RESOLUTION_4(4,"2560*1440 60p 16:9"),
    RESOLUTION_5(5,"2560*1440 50p 16:9"),
    RESOLUTION_6(6,"2560*1440 30p 16:9"),
    RESOLUTION_7(7,"2560*1440 25p 16:9"),
    RESOLUTION_8(8,"1920*1080 60p 16:9"),
    RESOLUTION_9(9,"1920*1080 50p 16:9"),
    RESOLUTION_10(10,"1920*1080 30p 16:9"),
    RESOLUTION_11(11,"1920*1080 25p 16:9"),
    RESOLUTION_12(12,"1280*720 60p 16:9"),
    RESOLUTION_13(13,"1280*720 50p 16:9"),
    RESOLUTION_14(14,"1280*720 30p 16:9"),
    RESOLUTION_15(15,"1280*720 25p 16:9"),
    /**
     * Codes do not follow pixel count or frame rate. Codes 0 to 15 cover the higher rates, then 16
     * to 21 return to 1920*1080 and 1280*720 at lower rates, so ordering by code does not sort by
     * quality.
     */
    RESOLUTION_16(16,"1920*1080 15p 16:9"),
    RESOLUTION_17(17,"1920*1080 10p 16:9"),
    RESOLUTION_18(18,"1920*1080 5p 16:9"),
    RESOLUTION_19(19,"1280*720 15p 16:9"),
    RESOLUTION_20(20,"1280*720 10p 16:9"),
    RESOLUTION_21(21,"1280*720 5p 16:9"),
    RESOLUTION_22(22,"720*576 25p 16:9"),
    RESOLUTION_23(23,"720*576 15p 16:9"),
    RESOLUTION_24(24,"720*576 10p 16:9"),
    RESOLUTION_25(25,"720*576 5p 16:9");
    private int mType;
    private String mDescription;

    //映射
    private static SparseArray<ResolutionType> typeToValue = new SparseArray<ResolutionType>();

    static {
        for (ResolutionType type : ResolutionType.values()) {
            typeToValue.put(type.getType(), type);
        }
    }

    private ResolutionType(int type, String description) {
        mType = type;
        mDescription = description;
    }

    public int getType() {
        return mType;
    }

    public String getDescription() {
        return mDescription;
    }

    public static ResolutionType getValue(int type) {
        // Returns null for codes above 25 or below 0.
        return typeToValue.get(type);
    }

    public static int getTypeByDescription(String description){
        // The label must match in full, so "1920*1080 30p" without the ratio returns -1. A miss
        // costs all 26 comparisons.
        int result = -1;
        for (ResolutionType item :
                ResolutionType.values()) {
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

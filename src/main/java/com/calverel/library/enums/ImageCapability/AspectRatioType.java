/*
 * Maps between integer aspect-ratio codes and their ratio strings. The static block indexes every
 * constant by code once, when the class loads. getValue and getDescriptionByType read that index,
 * while getTypeByDescription scans the constants instead.
 */
package com.calverel.library.enums.ImageCapability;

import android.util.SparseArray;

/*
 宽高比类型
 */

public enum AspectRatioType {
    ASPECT_RATIO_16_9(0,"16:9"),
    ASPECT_RATIO_4_3(1,"4:3");
    private int mType;
    private String mDescription;

    //映射
    private static SparseArray<AspectRatioType> typeToValue = new SparseArray<AspectRatioType>();

    static {
        // Enum constants are built before this block runs, so values() already holds both ratios.
        // The map field above must be initialised first, because static initialisers run in
        // textual order.
        for (AspectRatioType type : AspectRatioType.values()) {
            typeToValue.put(type.getType(), type);
        }
    }

    private AspectRatioType(int type, String description) {
        mType = type;
        mDescription = description;
    }

    public int getType() {
        return mType;
    }

    public String getDescription() {
        return mDescription;
    }

    public static AspectRatioType getValue(int type) {
        return typeToValue.get(type);
    }

    public static int getTypeByDescription(String description){
        int result = -1;
        for (AspectRatioType item :
                AspectRatioType.values()) {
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

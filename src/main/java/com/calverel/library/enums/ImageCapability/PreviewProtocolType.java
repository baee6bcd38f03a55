/*
 * Translates preview protocol codes to names, 0 to "RTSP" and 1 to "PRIVATE", and back again. Code
 * lookups use a SparseArray built when the enum loads, while name lookups walk the constants and
 * fall back to -1.
 */
package com.calverel.library.enums.ImageCapability;

import android.util.SparseArray;

/*
预览协议类型
*/

public enum PreviewProtocolType {
    PREVIEW_PROTOCOL_RTSP(0,"RTSP"),
    PREVIEW_PROTOCOL_PRIVATE(1,"PRIVATE");
    private int mType;
    private String mDescription;

    //映射
    private static SparseArray<PreviewProtocolType> typeToValue = new SparseArray<PreviewProtocolType>();

    static {
        for (PreviewProtocolType type : PreviewProtocolType.values()) {
            typeToValue.put(type.getType(), type);
        }
    }

    private PreviewProtocolType(int type, String description) {
        mType = type;
        mDescription = description;
    }

    public int getType() {
        return mType;
    }

    public String getDescription() {
        return mDescription;
    }

    public static PreviewProtocolType getValue(int type) {
        // Codes other than 0 and 1 return null.
        return typeToValue.get(type);
    }

    public static int getTypeByDescription(String description){
        // Matching uses equals, so "rtsp" returns -1 and "RTSP" returns 0.
        int result = -1;
        for (PreviewProtocolType item :
                PreviewProtocolType.values()) {
            if (item.getDescription().equals(description)) {
                result = item.getType();
                break;
            }
        }
        return result;
    }

    public static String getDescriptionByType(int type){
        // Both reads use the same code, so when the first read is null the second is never made.
        return typeToValue.get(type) == null?null:typeToValue.get(type).getDescription();
    }
}

/*
 * Maps video stream codes to names, 1 to "main" and 2 to "sub". Codes start at 1, so 0 resolves to
 * nothing. A SparseArray built at class load answers code lookups, and a scan of both constants
 * answers name lookups.
 */
package com.calverel.library.enums.ImageCapability;

import android.util.SparseArray;

/*
视频码流类型
*/

public enum VideoStreamType {
    VIDEO_STREAM_MAIN(1,"main"),
    VIDEO_STREAM_SUB(2,"sub");
    private int mType;
    private String mDescription;

    //映射
    private static SparseArray<VideoStreamType> typeToValue = new SparseArray<VideoStreamType>();

    static {
        for (VideoStreamType type : VideoStreamType.values()) {
            typeToValue.put(type.getType(), type);
        }
    }

    private VideoStreamType(int type, String description) {
        mType = type;
        mDescription = description;
    }

    public int getType() {
        return mType;
    }

    public String getDescription() {
        return mDescription;
    }

    public static VideoStreamType getValue(int type) {
        // getValue(0) returns null, as does any code other than 1 or 2.
        return typeToValue.get(type);
    }

    public static int getTypeByDescription(String description){
        // -1 means no match. "MAIN" in capitals returns -1, while "main" returns 1.
        int result = -1;
        for (VideoStreamType item :
                VideoStreamType.values()) {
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

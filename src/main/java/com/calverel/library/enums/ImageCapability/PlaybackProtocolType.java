/*
 * Maps playback protocol codes to names, 0 to "HTTP" and 1 to "PRIVATE". A SparseArray filled from
 * values() at class load answers getValue and getDescriptionByType, and getTypeByDescription scans
 * the two constants for an equal name.
 */
package com.calverel.library.enums.ImageCapability;

import android.util.SparseArray;

/*
回放协议类型
*/

public enum PlaybackProtocolType {
    PLAYBACK_PROTOCOL_HTTP(0,"HTTP"),
    PLAYBACK_PROTOCOL_PRIVATE(1,"PRIVATE");
    private int mType;
    private String mDescription;

    //映射
    private static SparseArray<PlaybackProtocolType> typeToValue = new SparseArray<PlaybackProtocolType>();

    static {
        for (PlaybackProtocolType type : PlaybackProtocolType.values()) {
            typeToValue.put(type.getType(), type);
        }
    }

    private PlaybackProtocolType(int type, String description) {
        mType = type;
        mDescription = description;
    }

    public int getType() {
        return mType;
    }

    public String getDescription() {
        return mDescription;
    }

    public static PlaybackProtocolType getValue(int type) {
        return typeToValue.get(type);
    }

    public static int getTypeByDescription(String description){
        // A null or unmatched name, for example "http", leaves the -1 result; "HTTP" returns 0.
        int result = -1;
        for (PlaybackProtocolType item :
                PlaybackProtocolType.values()) {
            if (item.getDescription().equals(description)) {
                result = item.getType();
                break;
            }
        }
        return result;
    }

    public static String getDescriptionByType(int type){
        // An unmapped code returns null instead of a label; only 0 and 1 resolve.
        return typeToValue.get(type) == null?null:typeToValue.get(type).getDescription();
    }
}

/*
 * Maps the integer codes 0 and 1 to the GB2312 and Unicode character-set constants and back. Code
 * lookups go through a SparseArray filled once at class load, and description lookups scan
 * values().
 */
package com.calverel.library.enums.DeviceCapability;

import android.util.SparseArray;

public enum CharacterSetType {
    CHARACTER_SET_GB2312(0, "GB2312"),
    CHARACTER_SET_UNICODE(1, "Unicode");

    /**
     * Keyed by each constant's code. This initializer runs before the static block below because
     * it appears first; if it came after the block, the block would write into a null field.
     */
    private static SparseArray<CharacterSetType> typeLookup = new SparseArray<CharacterSetType>();

    static {
        CharacterSetType[] types = CharacterSetType.values();
        for (CharacterSetType type : types) {
            typeLookup.put(type.getType(), type);
        }
    }

    private int mType;
    private String mDescription;

    CharacterSetType(int type, String description) {
        this.mType = type;
        this.mDescription = description;
    }

    public int getType() {
        return mType;
    }

    public String getDescription() {
        return mDescription;
    }

    public static CharacterSetType getValue(int type) {
        return typeLookup.get(type);
    }

    /**
     * The match is exact and case-sensitive, so "unicode" or null returns -1.
     */
    public static int getTypeByDescription(String description) {
        for (CharacterSetType item : CharacterSetType.values()) {
            if (item.getDescription().equals(description)) {
                return item.getType();
            }
        }
        return -1;
    }

    public static String getDescriptionByType(int type) {
        return typeLookup.get(type) == null ? null : typeLookup.get(type).getDescription();
    }
}

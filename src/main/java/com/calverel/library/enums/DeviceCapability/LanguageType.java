/*
 * Pairs the language codes 0 and 1 with the description strings "english" and "chinese_simple". It
 * converts in either direction through a SparseArray built at class load and a scan of values().
 */
package com.calverel.library.enums.DeviceCapability;

import android.util.SparseArray;

public enum LanguageType {
    LANGUAGE_EN(0, "english"),
    LANGUAGE_CN(1, "chinese_simple");


    private static SparseArray<LanguageType> typeLookup = new SparseArray<LanguageType>();

    static {
        LanguageType[] types = LanguageType.values();
        for (LanguageType type : types) {
            typeLookup.put(type.getType(), type);
        }
    }

    private int mType;
    private String mDescription;

    LanguageType(int type, String description) {
        this.mType = type;
        this.mDescription = description;
    }

    public int getType() {
        return mType;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * Returns null for codes other than 0 and 1.
     */
    public static LanguageType getValue(int type) {
        return typeLookup.get(type);
    }

    /**
     * Needs the exact lowercase text, so "English" returns -1.
     */
    public static int getTypeByDescription(String description) {
        for (LanguageType item : LanguageType.values()) {
            if (item.getDescription().equals(description)) {
                return item.getType();
            }
        }
        return -1;
    }

    /**
     * Returns null, not an empty string, when no constant has the code.
     */
    public static String getDescriptionByType(int type) {
        return typeLookup.get(type) == null ? null : typeLookup.get(type).getDescription();
    }
}

/*
 * Links each recording clip length to an int code and a text, so a device value can be turned into
 * a constant and back. The static block indexes the constants by code in a SparseArray. getValue
 * and getDescriptionByType read it, and getTypeByDescription walks values() comparing texts.
 */
package com.calverel.library.enums.StorageCapability;

import android.util.SparseArray;

/**
 * Video clip duration
 */
public enum ClipDurationType {
    CLIP_DURATION_ONE_MINUTE(1,"1minute"),
    CLIP_DURATION_TWO_MINUTES(2,"2minute"),
    CLIP_DURATION_THREE_MINUTES(3,"3minute"),
    CLIP_DURATION_FOUR_MINUTES(5,"5minute");

    private int mType;
    private String mDescription;
    /**
     * Holds the codes 1, 2, 3 and 5, so getValue(4) returns null.
     */
    private static SparseArray<ClipDurationType> typeMap = new SparseArray<>();

    ClipDurationType(int type,String description) {
        this.mType = type;
        this.mDescription = description;
    }

    static {
        for(ClipDurationType item: ClipDurationType.values()){
            typeMap.put(item.getType(), item);
        }
    }

    public int getType() {
        return mType;
    }

    public String getDescription(){
        return mDescription;
    }

    public static ClipDurationType getValue(int type) {
        return typeMap.get(type);
    }
    /**
     * Compares with equals on each constant's text, so a null argument matches nothing and yields
     * -1; "2minute" yields 2.
     */
    public static int getTypeByDescription(String description){
        for(ClipDurationType item: ClipDurationType.values()){
            if(item.getDescription().equals(description)){
                return item.getType();
            }
        }
        return -1;
    }
    public static String getDescriptionByType(int type){
        return null==typeMap.get(type)?null:typeMap.get(type).getDescription();
    }
}

/*
 * Encodes the storage card states as int codes with matching texts, and looks a state up by code
 * through a SparseArray filled at class load. Text lookups scan values() instead.
 */
package com.calverel.library.enums.StorageCapability;

import android.util.SparseArray;

/**
 * Storage card status
 */
public enum SDStatusType {
    SD_STATUS_ERROR(0,"error"),
    SD_STATUS_NORMAL(1,"normal"),
    SD_STATUS_NO_CARD(2,"noCard"),
    SD_STATUS_FULL(3,"full");

    private int mType;
    private String mDescription;
    private static SparseArray<SDStatusType> typeMap = new SparseArray<>();

    SDStatusType(int type,String description) {
        this.mType = type;
        this.mDescription = description;
    }

    static {
        for(SDStatusType item: SDStatusType.values()){
            typeMap.put(item.getType(), item);
        }
    }

    public int getType() {
        return mType;
    }

    public String getDescription(){
        return mDescription;
    }

    public static SDStatusType getValue(int type) {
        return typeMap.get(type);
    }
    public static int getTypeByDescription(String description){
        for(SDStatusType item: SDStatusType.values()){
            if(item.getDescription().equals(description)){
                return item.getType();
            }
        }
        return -1;
    }
    /**
     * An unknown code such as 7 gives null here and null from getValue, while getTypeByDescription
     * signals a miss with -1.
     */
    public static String getDescriptionByType(int type){
        return null==typeMap.get(type)?null:typeMap.get(type).getDescription();
    }
}

/*
 * Pairs each WiFi auto-shutdown choice with an int code and a text, and converts between a choice,
 * its code and its text. A SparseArray keyed by code is filled once in the static block, and the
 * code lookups read it.
 */
package com.calverel.library.enums.NetworkCapability;

import android.util.SparseArray;

/**
 * WiFi auto shutdown
 */
public enum WifiAutoShutdownType {
    SHUTDOWN_DELAY_OFF(0,"off"),
    SHUTDOWN_DELAY_3MINUTES(3,"3minute"),
    SHUTDOWN_DELAY_10MINUTES(10,"10minute");

    private int mType;
    private String mDescription;
    /**
     * The codes are 0, 3 and 10, so getValue(5) returns null, since SparseArray.get gives null for
     * a key it does not hold.
     */
    private static SparseArray<WifiAutoShutdownType> typeMap = new SparseArray<>();

    WifiAutoShutdownType(int type,String description) {
        this.mType = type;
        this.mDescription = description;
    }

    static {
        for(WifiAutoShutdownType item: WifiAutoShutdownType.values()){
            typeMap.put(item.getType(), item);
        }
    }

    public int getType() {
        return mType;
    }

    public String getDescription(){
        return mDescription;
    }

    public static WifiAutoShutdownType getValue(int type) {
        return typeMap.get(type);
    }
    public static int getTypeByDescription(String description){
        for(WifiAutoShutdownType item: WifiAutoShutdownType.values()){
            if(item.getDescription().equals(description)){
                return item.getType();
            }
        }
        return -1;
    }
    public static String getDescriptionByType(int type){
        // Returns null for an unknown code instead of throwing, and looks the code up twice to get
        // there.
        return null==typeMap.get(type)?null:typeMap.get(type).getDescription();
    }
}

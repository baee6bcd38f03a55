/*
 * Maps each gravity-sensor sensitivity level to an int code and a short text, and finds a level
 * from either one. The static block fills a SparseArray keyed by code once, when the class loads.
 * The int lookups read that array, while the text lookup scans values().
 */
package com.calverel.library.enums.IntelligentCapability;

import android.util.SparseArray;

/**
 * Gravity sensor sensitivity
 */
public enum SensorType {
    SENSOR_TYPE_LOW(0,"low"),
    SENSOR_TYPE_MIDDLE(1,"mid"),
    SENSOR_TYPE_HIGH(2,"hight");

    private int mType;
    private String mDescription;
    /**
     * Filled in the static block rather than in the constructor, because enum constants are built
     * before this static field is initialized.
     */
    private static SparseArray<SensorType> typeMap = new SparseArray<>();

    SensorType(int type,String description) {
        this.mType = type;
        this.mDescription = description;
    }

    static {
        for(SensorType item:SensorType.values()){
            typeMap.put(item.getType(), item);
        }
    }

    public int getType() {
        return mType;
    }

    public String getDescription(){
        return mDescription;
    }

    public static SensorType getValue(int type) {
        return typeMap.get(type);
    }
    /**
     * A linear scan with equals, so a null or unknown text returns -1; for example "mid" returns
     * 1.
     */
    public static int getTypeByDescription(String description){
        for(SensorType item: SensorType.values()){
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

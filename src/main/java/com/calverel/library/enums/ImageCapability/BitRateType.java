/*
 * Maps video bit rates in megabits per second to labels such as "4Mbps". Because the key is a
 * double, an ArrayMap keyed by boxed Double holds the index; it is filled once at load and read by
 * getValue and getDescriptionByType.
 */
package com.calverel.library.enums.ImageCapability;

import android.support.v4.util.ArrayMap;

/*
 码流类型
 */

public enum BitRateType {
    BIT_RATE_512K(0.5,"0.5Mbps"),
    BIT_RATE_1M(1.0,"1Mbps"),
    BIT_RATE_2M(2.0,"2Mbps"),
    BIT_RATE_4M(4.0,"4Mbps"),
    BIT_RATE_8M(8.0,"8Mbps"),
    BIT_RATE_10M(10.0,"10Mbps"),
    BIT_RATE_12M(12.0,"12Mbps");

    /**
     * Holds the rate itself, for example 0.5 for BIT_RATE_512K, and also serves as the lookup key.
     */
    private double mType;
    private String mDescription;

    //映射
    private static ArrayMap<Double, BitRateType> typeToValue = new ArrayMap<Double, BitRateType>();

    static {
        for (BitRateType type : BitRateType.values()) {
            typeToValue.put(type.getType(), type);
        }
    }

    private BitRateType(double type, String description) {
        mType = type;
        mDescription = description;
    }

    public double getType() {
        return mType;
    }

    public String getDescription() {
        return mDescription;
    }

    public static BitRateType getValue(double type) {
        // The argument is boxed and matched with Double.equals, so only the exact stored value
        // hits: 2.0 gives BIT_RATE_2M, and 2.5 gives null.
        return typeToValue.get(type);
    }

    public static double getTypeByDescription(String description){
        // Comes back as -1.0 when no label matches, for example "4 Mbps" with a space.
        double result = -1;
        for (BitRateType item :
                BitRateType.values()) {
            if (item.getDescription().equals(description)) {
                result = item.getType();
                break;
            }
        }
        return result;
    }

    public static String getDescriptionByType(double type){
        return typeToValue.get(type) == null?null:typeToValue.get(type).getDescription();
    }
}

/*
 * Maps picture-size codes 0 to 12 to labels that give a format name and pixel dimensions, such as
 * "HD720P(1280*720)" for 5. Code lookups read a SparseArray filled at class load, and label
 * lookups compare each constant's full label in declaration order.
 */
package com.calverel.library.enums.ImageCapability;

import android.util.SparseArray;

/*
 照片大小类型
 */

public enum PicSizeType {
    PIC_SIZE_0(0,"CIF(352*288/352*240)"),
    PIC_SIZE_1(1,"QCIF(176*144/176*120)"),
    /**
     * Holds two formats and their dimensions in one label, so reverse lookup needs the entire
     * string, spaces included.
     */
    PIC_SIZE_2(2,"4CIF(704*576/704*480) D1(720*576/720*486)"),
    PIC_SIZE_3(3,"UXGA(1600*1200)"),
    PIC_SIZE_4(4,"SVGA(800*600)"),
    PIC_SIZE_5(5,"HD720P(1280*720)"),
    PIC_SIZE_6(6,"VGA(640*480)"),
    PIC_SIZE_7(7,"XVGA(1280*960)"),
    PIC_SIZE_8(8,"HD900P(1600*900)"),
    PIC_SIZE_9(9,"HD1080P(1920*1080)"),
    PIC_SIZE_10(10,"2560*1920"),
    PIC_SIZE_11(11,"1600*304"),
    PIC_SIZE_12(12,"2048*1536");
    private int mType;
    private String mDescription;

    //映射
    private static SparseArray<PicSizeType> typeToValue = new SparseArray<PicSizeType>();

    static {
        for (PicSizeType type : PicSizeType.values()) {
            typeToValue.put(type.getType(), type);
        }
    }

    private PicSizeType(int type, String description) {
        mType = type;
        mDescription = description;
    }

    public int getType() {
        return mType;
    }

    public String getDescription() {
        return mDescription;
    }

    public static PicSizeType getValue(int type) {
        // Returns null for codes such as 13 or -1 that no constant uses.
        return typeToValue.get(type);
    }

    public static int getTypeByDescription(String description){
        // A partial label like "HD720P" or "1280*720" returns -1; only "HD720P(1280*720)" returns
        // 5.
        int result = -1;
        for (PicSizeType item :
                PicSizeType.values()) {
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

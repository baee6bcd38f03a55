/*
 * Extends the shared status record with mode, flag and count, and keeps its own value field behind
 * overridden accessors.
 */
package com.calverel.library.model;

/**
 * device status
 */
public class DeviceStatus extends StatusInfo {
    /**
     * Shadows StatusInfo's private value. Because getValue and setValue are overridden, calls
     * reach this field even through a StatusInfo reference, and the inherited one stays 0.
     */
    private int value;
    private int mode;
    private int flag;
    private int count;

    @Override
    public int getValue() {
        return value;
    }

    public int getMode() {
        return mode;
    }

    public int getFlag() {
        return flag;
    }

    public int getCount() {
        return count;
    }

    @Override
    public void setValue(int value) {
        this.value = value;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setCount(int count) {
        this.count = count;
    }
}

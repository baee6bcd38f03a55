/*
 * Adds a mode to the status record and overrides getValue and setValue so both use this class's
 * own value field, leaving the inherited one at 0.
 */
package com.calverel.library.model;

/**
 * setting status
 */
public class SettingStatus extends StatusInfo {
    private int value;
    private int mode;
    @Override
    public int getValue() {
        return value;
    }

    public int getMode() {
        return mode;
    }


    @Override
    public void setValue(int value) {
        this.value = value;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

}

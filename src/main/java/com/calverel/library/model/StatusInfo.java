/*
 * Base status record shared by DeviceStatus, SettingStatus, MediaFileInfo and MediaFileList. Each
 * field starts at 0 or null until its setter is called.
 */
package com.calverel.library.model;

/**
 * status Info
 */
public class StatusInfo {
    private int channel;
    private int type;
    private int state;
    private String name;
    private int level;
    /**
     * DeviceStatus and SettingStatus override getValue and setValue, so for them this field is
     * never read or written.
     */
    private int value;



    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}

/*
 * Holds one remembered device connection (SSID, password, name, model, version, language and an
 * mLast value) as a serializable bean. Sorting a list of these puts the largest mLast first,
 * because compareTo orders by mLast in descending order.
 */
package com.hikvision.automobile.model;

import android.support.annotation.NonNull;

import java.io.Serializable;

/**
 * 连接过的设备对象
 */
public class DeviceInfoPO implements Serializable, Comparable<DeviceInfoPO> {

    private String mSsid;
    private String mPassword;
    private String mName;
    /**
     * The only field compareTo reads, so it alone decides where this object lands in a sort; it is
     * 0 when the no-arg constructor is used.
     */
    private long mLast;
    private String mModel;
    private String mVersion;
    private String mLanguage;

    /**
     * Leaves every String field null and mLast at 0 until the setters fill them.
     */
    public DeviceInfoPO() {
    }

    public DeviceInfoPO(String ssid, String password, String name, long last, String model, String version, String language) {
        this.mSsid = ssid;
        this.mPassword = password;
        this.mName = name;
        this.mLast = last;
        this.mModel = model;
        this.mVersion = version;
        this.mLanguage = language;
    }

    public String getSsid() {
        return mSsid;
    }

    public void setSsid(String ssid) {
        this.mSsid = ssid;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        this.mPassword = password;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setLast(long last) {
        this.mLast = last;
    }

    public long getLast() {
        return mLast;
    }

    public String getModel() {
        return mModel;
    }

    public void setModel(String model) {
        this.mModel = model;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        this.mVersion = version;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public void setLanguage(String language) {
        this.mLanguage = language;
    }

    /**
     * Returns 1 when this mLast is smaller, so larger values come first; for example, 200 against
     * 100 gives -1, putting 200 ahead. Equal values return 0, whatever the other fields hold.
     */
    @Override
    public int compareTo(@NonNull DeviceInfoPO another) {
        if (this.getLast() < another.getLast()) {
            return 1;
        } else {
            if (this.getLast() > another.getLast()) {
                return -1;
            } else {
                return 0;
            }
        }
    }
}

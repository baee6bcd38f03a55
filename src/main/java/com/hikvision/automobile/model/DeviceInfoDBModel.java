package com.hikvision.automobile.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 保存过的行车记录仪（设备卡片）记录表；password 为 AES 加密后的 Wi-Fi 密码
 */
@Table(name = "device_info")
public class DeviceInfoDBModel {

    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "ssid")
    private String ssid;
    @Column(name = "password")
    private String password;
    @Column(name = "name")
    private String name;
    @Column(name = "last")
    private long last;
    @Column(name = "model")
    private String model;
    @Column(name = "version")
    private String version;
    @Column(name = "language")
    private String language;
    @Column(name = "serial_num")
    private String serialNum;
    @Column(name = "new_version")
    private String newVersion;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getLast() {
        return last;
    }

    public void setLast(long last) {
        this.last = last;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getSerialNum() {
        return serialNum;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }
}

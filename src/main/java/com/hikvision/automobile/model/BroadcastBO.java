package com.hikvision.automobile.model;

import java.io.Serializable;

/**
 * 服务器下发的一条路况广播
 */
public class BroadcastBO implements Serializable {

    private int messageId;
    private int messageType;
    private double longitude;
    private double latitude;
    private String location;
    private String createTime;
    private String title;
    private String content;

    public BroadcastBO(int messageId, int messageType, double longitude, double latitude, String location,
                       String createTime, String title, String content) {
        this.messageId = messageId;
        this.messageType = messageType;
        this.longitude = longitude;
        this.latitude = latitude;
        this.location = location;
        this.createTime = createTime;
        this.title = title;
        this.content = content;
    }

    public int getMessageId() {
        return messageId;
    }

    public int getType() {
        return messageType;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getLocation() {
        return location;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}

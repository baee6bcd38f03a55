package com.hikvision.automobile.model;

/**
 * 发布广播时可选的一种类型：名称与图标
 */
public class BroadcastModel {

    private String name;
    private int imageResId;

    public BroadcastModel(String name, int imageResId) {
        this.name = name;
        this.imageResId = imageResId;
    }

    public String getName() {
        return name;
    }

    public int getImageResId() {
        return imageResId;
    }
}

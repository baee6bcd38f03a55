package com.hikvision.automobile.model;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.Serializable;
import java.util.List;

/**
 * 待上传的意见反馈草稿（PreferenceUtils.saveObject 保存）
 */
public class SuggestionModel implements Serializable {

    private String contact;
    private String message;
    /**
     * Copies in the cache folder that are uploaded.
     */
    private List<LocalMedia> mediaList;
    /**
     * The files the user picked.
     */
    private List<LocalMedia> originMediaList;

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<LocalMedia> getMediaList() {
        return mediaList;
    }

    public void setMediaList(List<LocalMedia> mediaList) {
        this.mediaList = mediaList;
    }

    public List<LocalMedia> getOriginMediaList() {
        return originMediaList;
    }

    public void setOriginMediaList(List<LocalMedia> originMediaList) {
        this.originMediaList = originMediaList;
    }
}

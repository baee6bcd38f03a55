package com.hikvision.automobile.model;

import com.hikvision.automobile.utils.FileUtil;

import java.io.Serializable;

/**
 * 一个媒体文件（设备上的或本地的）及其缩略图、GPS文件
 */
public class MediaFileModel implements Serializable {

    private String path;
    private String thumbPath;
    private String gpsPath;
    private String fileName;
    /**
     * Recording time in ms; -1 when unknown.
     */
    private long time = -1L;
    private String startTime;
    private boolean selected;
    private int section;
    private String remoteType;
    private int fileType;

    public MediaFileModel() {
    }

    /**
     * A local file: its thumbnail is the ".thm" beside it, and an mp4's GPS data the ".txt"
     * beside it.
     */
    public MediaFileModel(String path, long time) {
        this.path = path;
        this.time = time;
        this.fileName = FileUtil.getFileName(path);
        this.thumbPath = FileUtil.toThumbName(path);
        this.gpsPath = FileUtil.isMp4(path) ? FileUtil.toTxtName(path) : "";
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getGpsPath() {
        return gpsPath;
    }

    public void setGpsPath(String gpsPath) {
        this.gpsPath = gpsPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getSection() {
        return section;
    }

    public void setSection(int section) {
        this.section = section;
    }

    public String getRemoteType() {
        return remoteType;
    }

    public void setRemoteType(String remoteType) {
        this.remoteType = remoteType;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }
}

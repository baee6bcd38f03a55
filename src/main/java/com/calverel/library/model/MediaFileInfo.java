/*
 * Describes one media file as a plain bean on top of the inherited status fields. It holds the
 * file's location, date, time, size, duration, lock flag and index, with no checks or conversions.
 */
package com.calverel.library.model;

/**
 * MediaFileInfo
 */
public class MediaFileInfo extends StatusInfo{
    /**
     * Path and fileName are stored separately, and setting one does not update the other.
     */
    private String path;
    private String fileName;
    /**
     * Date and time are kept as raw strings, never parsed or checked.
     */
    private String date;
    private String time;
    /**
     * Size and duration are plain ints with no unit conversion here.
     */
    private int size;
    private int duration;
    private boolean locked;
    private int index;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}

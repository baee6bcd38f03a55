/*
 * Holds the query fields shared by the image and video query requests. Those subclasses copy the
 * protected values into their own messages, while this class's own toJson yields an empty string.
 */
package com.calverel.library.model.command;

public class FileQueryRequest extends BaseRequest {

    /**
     * The int fields default to 0 and the time strings to null until set. Subclasses send them as
     * they stand, and a null time string drops its key.
     */
    protected int index;

    protected int chanNo;

    protected String startTime;

    protected String stopTime;

    protected int pageSize;

    protected int order;

    public void setIndex(int index) {
        this.index = index;
    }

    public void setChanNo(int chanNo) {
        this.chanNo = chanNo;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStopTime(String stopTime) {
        this.stopTime = stopTime;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public String toJson() {
        return "";
    }
}

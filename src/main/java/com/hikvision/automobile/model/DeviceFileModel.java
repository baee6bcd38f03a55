package com.hikvision.automobile.model;

import java.io.Serializable;
import java.util.List;

/**
 * 设备文件列表的一页：文件总数、本页起始序号与文件
 */
public class DeviceFileModel implements Serializable {

    private int total;
    private int currIndex;
    private List<MediaFileModel> fileList;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getCurrIndex() {
        return currIndex;
    }

    public void setCurrIndex(int currIndex) {
        this.currIndex = currIndex;
    }

    public List<MediaFileModel> getFileList() {
        return fileList;
    }

    public void setFileList(List<MediaFileModel> fileList) {
        this.fileList = fileList;
    }
}

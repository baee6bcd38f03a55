package com.hikvision.automobile.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 媒体文件记录表。type：1 设备照片，2 设备事件视频，3 设备常规视频，4 本地照片，5 本地视频
 */
@Table(name = "media_file")
public class MediaFileDBModel {

    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "file_path")
    private String filePath;
    @Column(name = "thumb_path")
    private String thumbPath;
    @Column(name = "gps_path")
    private String gpsPath;
    @Column(name = "start_time")
    private String startTime;
    @Column(name = "type")
    private int type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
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

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}

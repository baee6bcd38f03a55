package com.calverel.library.model;

import java.util.List;

/**
 * MediaFileList
 */
public class MediaFileList extends StatusInfo{

    private List<MediaFileInfo> files;
    private String name2;
    private String folderPath;

    public List<MediaFileInfo> getFiles() {
        return files;
    }

    public void setFiles(List<MediaFileInfo> files) {
        // Keeps the caller's list itself, not a copy. getFiles returns null until this is called.
        this.files = files;
    }

    public String getName2() {
        return name2;
    }

    public void setName2(String name2) {
        this.name2 = name2;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }
}

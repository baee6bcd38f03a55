/*
 * Groups a list of MediaFileInfo with a folder path and a JSON string, as a status record.
 */
package com.calverel.library.model;

import java.util.List;

/**
 * MediaFileList
 */
public class MediaFileList extends StatusInfo{

    /**
     * setFiles stores the caller's list reference, so later changes to that list show through
     * getFiles.
     */
    private List<MediaFileInfo> files;
    private String filesJson;
    private String folderPath;

    public List<MediaFileInfo> getFiles() {
        return files;
    }

    public void setFiles(List<MediaFileInfo> files) {
        this.files = files;
    }

    /**
     * getName2 and setName2 read and write filesJson, and nothing here keeps it in step with
     * files.
     */
    public String getName2() {
        return filesJson;
    }

    public void setName2(String filesJson) {
        this.filesJson = filesJson;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }
}

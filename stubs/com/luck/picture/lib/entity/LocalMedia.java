// Stand-in for PictureSelector 2.x (not usable here): a picked picture or video; Serializable, as the app keeps it in drafts and bundles.
package com.luck.picture.lib.entity;

import java.io.Serializable;

public class LocalMedia implements Serializable {
    private String path;
    private long duration;
    private String mimeType;
    private int chooseModel;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setChooseModel(int chooseModel) {
        this.chooseModel = chooseModel;
    }
}

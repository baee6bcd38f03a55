// Stand-in for Umeng share (not served): an image file to share.
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage {
    private final File file;

    public UMImage(Context context, File file) {
        this.file = file;
    }

    /** The share stand-in sends the file alone. */
    public void setThumb(UMImage thumb) {
    }

    public File getFile() {
        return file;
    }
}

// Stand-in for PictureSelector 2.x (not usable here): what MediaUtils reads from a video file.
package com.luck.picture.lib.entity;

public class MediaExtraInfo {
    private final long duration;

    public MediaExtraInfo(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }
}

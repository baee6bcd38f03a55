// Stand-in for PictureSelector 2.x (not usable here): reads a video's length with the platform's MediaMetadataRetriever.
package com.luck.picture.lib.tools;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import com.luck.picture.lib.entity.MediaExtraInfo;

public final class MediaUtils {
    /** Duration in ms, 0 when the file can't be read. */
    public static MediaExtraInfo getVideoSize(Context context, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return new MediaExtraInfo(duration == null ? 0 : Long.parseLong(duration));
        } catch (RuntimeException e) {
            return new MediaExtraInfo(0);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}

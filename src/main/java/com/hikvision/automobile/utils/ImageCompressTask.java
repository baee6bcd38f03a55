/*
 * Compresses a list of feedback images into the cache folder on whatever thread runs this task,
 * then reports the resulting paths through one ListCallback call.
 */
package com.hikvision.automobile.utils;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;

import com.hikvision.automobile.activity.FeedbackActivity;
import com.hikvision.automobile.config.AppConfig;
import com.hikvision.automobile.listener.ListCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageCompressTask implements Runnable {
    private static final String TAG = FeedbackActivity.class.getSimpleName();

    private static final String FILE_PREFIX = "automobileblack_feedback_comp_";

    private List<String> paths;
    private ListCallback callback;

    public ImageCompressTask(@Nullable List<String> paths, @Nullable ListCallback callback) {
        this.paths = paths;
        this.callback = callback;
    }

    @Override
    public void run() {
        // A null or empty list is reported as null, not as an empty list.
        if (paths != null && paths.size() != 0) {
            List<String> results = new ArrayList<>();
            // Results keep the order and count of paths; each entry is either the compressed copy
            // or the original path.
            for (int i = 0; i < paths.size(); ++i) {
                String filePath = paths.get(i);
                // a video is passed on uncompressed
                if (FileUtil.TYPE_VIDEO == FileUtil.getFileType(filePath)) {
                    Logger.info(TAG, "no compress video " + filePath);
                    results.add(filePath);
                } else {
                    // Example: "/sdcard/DCIM/IMG_7.JPG" becomes CACHE_DIR +
                    // "automobileblack_feedback_comp_IMG_7.jpg". A path with no separator uses the
                    // whole string, because lastIndexOf returns -1.
                    String compressedPath = AppConfig.CACHE_DIR + FILE_PREFIX + filePath.substring(filePath.lastIndexOf(File.separator) + 1).replace(".JPG", ".jpg");
                    if (BitmapUtil.compressImage(filePath, compressedPath, 4194304, 1048576, Bitmap.CompressFormat.JPEG)) {
                        Logger.info(TAG, "compress true " + compressedPath);
                        results.add(compressedPath);
                    } else {
                        // If compression fails, the original path is reported instead, so the item
                        // is still included.
                        Logger.error(TAG, "compress false " + filePath);
                        results.add(filePath);
                    }
                }
            }
            if (callback != null) {
                callback.onListResult(results);
            }
        } else {
            if (callback != null) {
                callback.onListResult(null);
            }
        }
    }
}

package com.hikvision.automobile.listener;

import java.util.List;

/**
 * FileUploader's listener for one batch of uploads
 */
public interface TaskListener {

    /**
     * An upload of the batch began sending; startedCount is how many have begun so far.
     */
    void onUploadStarted(int startedCount);

    /**
     * After each successful upload, the image and video URLs returned so far, as two lists.
     */
    void onUrlsCollected(List<String> imageUrls, List<String> videoUrls);

    /**
     * Percent (0 to 100) of the current upload sent.
     */
    void onUploadProgress(int percent);

    /**
     * The batch failed (no list, an error, or a reply that could not be parsed).
     */
    void onUploadFailed();

    /**
     * An upload was cancelled by FileUploader.cancelUploads.
     */
    void onUploadCancelled();

}

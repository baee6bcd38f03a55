/*
 * Reports an upload's byte progress, then a success or failure string.
 */
package com.calverel.library.callback;

public interface UploadListener {

    void onProgress(long current, long total);

    void onSuccess(String result);

    void onFailure(String error);

}

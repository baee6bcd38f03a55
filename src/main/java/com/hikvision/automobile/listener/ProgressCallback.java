package com.hikvision.automobile.listener;

/**
 * 进度回调
 */
public interface ProgressCallback {

    /**
     * Reports the bytes done so far, then the total; the outcome carries the task string.
     */
    void onByteProgress(long progress, long max);

    void onSuccess(String task);

    void onFailure(String task);

}

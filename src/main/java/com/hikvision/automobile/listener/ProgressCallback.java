package com.hikvision.automobile.listener;

/**
 * 进度回调
 */
public interface ProgressCallback {

    /**
     * Reports bytes done against max; the outcome carries the task string.
     */
    void onByteProgress(long max, long progress);

    void onSuccess(String task);

    void onFailure(String task);

}

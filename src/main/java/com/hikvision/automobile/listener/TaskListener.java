package com.hikvision.automobile.listener;

import java.util.List;

/**
 * Task listener
 */
public interface TaskListener {

    /**
     * Selection changes arrive as two separate lists, added and removed.
     */
    void onProgress(int progress);

    void onSelectionChanged(List<String> adds, List<String> removes);

    void onItemRemoved(int taskId);

    void onStart2();

    void onFinish();

}

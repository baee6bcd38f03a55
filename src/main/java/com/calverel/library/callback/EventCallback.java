/*
 * Receives a MediaFileList each time an event is delivered.
 */
package com.calverel.library.callback;

import com.calverel.library.model.MediaFileList;

public interface EventCallback {

    void onEvent(MediaFileList mediaFileList);

}

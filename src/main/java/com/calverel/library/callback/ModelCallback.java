/*
 * Reports StatusInfo additions and removals; has ModelObserver's methods but is a separate type.
 */
package com.calverel.library.callback;

import com.calverel.library.model.StatusInfo;

public interface ModelCallback {
    void onAdded(StatusInfo info);
    void onRemoved(StatusInfo info);
}

/*
 * Reports StatusInfo additions and removals; same methods as ModelCallback, not interchangeable.
 */
package com.calverel.library.callback;

import com.calverel.library.model.StatusInfo;

public interface ModelObserver {
    void onAdded(StatusInfo info);
    void onRemoved(StatusInfo info);
}

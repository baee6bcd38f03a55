package com.calverel.library.callback;

import com.calverel.library.model.param.BaseBO;

/**
 * onAdded accepts any BaseBO, while onRemoved takes only B. Implementations may need a cast in
 * onAdded.
 */
public interface TypedCallback<B extends BaseBO> {
    void onAdded(BaseBO info);
    void onRemoved(B info);
}

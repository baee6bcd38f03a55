package com.calverel.library.callback;

import com.calverel.library.model.param.BaseBO;

/**
 * onError accepts any BaseBO, while onSuccess takes only B. Implementations may need a cast in
 * onError.
 */
public interface TypedCallback<B extends BaseBO> {
    void onError(BaseBO info);
    void onSuccess(B info);
}

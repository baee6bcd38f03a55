/*
 * An Android Handler that forwards each message to a HandlerCallback held only through a
 * WeakReference. Once the callback has been garbage-collected, handleMessage drops messages
 * silently, so the owner must keep its own strong reference for as long as it wants messages.
 */
package com.hikvision.automobile.utils;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * static Handler内部持有了回调的弱引用，所以不会引起内存溢出
 */
public class WeakHandler<C extends WeakHandler.HandlerCallback> extends Handler {

    public interface HandlerCallback {
        void onMessage(@android.support.annotation.NonNull Message msg);
    }

    private final WeakReference<C> callbackRef;

    public WeakHandler(@android.support.annotation.NonNull C callback) {
        callbackRef = new WeakReference<C>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        C callback = callbackRef.get();
        if (callback != null) {
            callback.onMessage(msg);
        }
    }

}

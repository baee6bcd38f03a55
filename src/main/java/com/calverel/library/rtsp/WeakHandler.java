/*
 * Android Handler that forwards each message to a MessageHandler it holds only through a
 * WeakReference, so the handler does not keep that target alive. Messages that arrive after the
 * target has been collected are dropped.
 */
package com.calverel.library.rtsp;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;

public class WeakHandler<C extends WeakHandler.MessageHandler> extends Handler {//继承Handler，泛型：使用WeakHandler.MessageHandler
    final private WeakReference<C> handlerRef;
    public WeakHandler(@NonNull C handler){
        handlerRef = new WeakReference< >(handler);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        C target = handlerRef.get();
        if (target != null){
            target.onMessage(msg);
        }
    }

    public interface MessageHandler {
        void onMessage(@NonNull Message msg);
    }
}

/*
 * Callbacks for a non-blocking channel loop: readable or writable keys, idle periods, and errors.
 */
package com.hikvision.automobile.listener;

import java.io.IOException;
import java.nio.channels.SelectionKey;

/**
 * nio事件处理（读、写、空闲、异常）
 */
public interface NioHandler {

    public void onRead(SelectionKey key) throws IOException;

    public void onWrite(SelectionKey key) throws IOException;

    public void onIdle() throws IOException;

    public void onError(Exception e);

}

/*
 * Hooks for a selector-driven channel: start-up, errors, and read or write readiness for each
 * SelectionKey.
 */
package com.calverel.library.rtsp;

import java.io.IOException;
import java.nio.channels.SelectionKey;

public interface SelectorHandler
{
    void onStart() throws IOException;

    void onError(Exception e);

    void onReadable(SelectionKey key) throws IOException;

    void onWritable(SelectionKey key) throws IOException;
}

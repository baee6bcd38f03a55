/*
 * Receives an int value paired with its string key.
 */
package com.calverel.library.rtsp;

public interface ValueListener {

    void onValue(String key, int value);
}

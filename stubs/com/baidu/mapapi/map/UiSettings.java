// Stand-in for the Baidu map SDK (not served): whether the stand-in map follows drag gestures.
package com.baidu.mapapi.map;

public class UiSettings {
    boolean gesturesEnabled = true;

    public void setAllGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }
}

// Stand-in for the Baidu map SDK (not served): a thing drawn on the map, removable.
package com.baidu.mapapi.map;

public class Overlay {
    BaiduMap map;

    public void remove() {
        if (map != null) {
            map.remove(this);
            map = null;
        }
    }
}

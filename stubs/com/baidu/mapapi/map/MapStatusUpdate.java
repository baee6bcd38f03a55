// Stand-in for the Baidu map SDK (not served): a camera change: a new centre, zoom, or box to fit.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdate {
    LatLng target;
    float zoom = Float.NaN;
    LatLngBounds bounds;
    int width;
    int height;
}

// Stand-in for the Baidu map SDK (not served): a line through points that the stand-in map draws.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Polyline extends Overlay {
    final List<LatLng> points;
    final int width;
    final int color;
    final boolean dotted;

    Polyline(PolylineOptions options) {
        points = new ArrayList<>(options.points);
        width = options.width;
        color = options.color;
        dotted = options.dotted;
    }
}

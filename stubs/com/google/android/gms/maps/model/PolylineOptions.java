// Stand-in for the Google Maps SDK (not usable here): points and colour of a line.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {
    final List<LatLng> points = new ArrayList<>();
    int color = 0xFF000000;

    public PolylineOptions addAll(Iterable<LatLng> more) {
        for (LatLng point : more) {
            points.add(point);
        }
        return this;
    }

    /** The geodesic flag: the stand-in draws straight lines either way. */
    public PolylineOptions geodesic(boolean geodesic) {
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }
}

// Stand-in for the Google Maps SDK (not usable here): a line on the stand-in map; remove() removes it.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polyline {
    private final Runnable onRemove;
    public final List<LatLng> points;
    public final int color;

    public Polyline(PolylineOptions options, Runnable onRemove) {
        this.onRemove = onRemove;
        points = new ArrayList<>(options.points);
        color = options.color;
    }

    public void remove() {
        onRemove.run();
    }
}

// Stand-in for the Google Maps SDK (not usable here): a marker on the stand-in map; moving it redraws the map.
package com.google.android.gms.maps.model;

public class Marker {
    private final Runnable redraw;
    private LatLng position;
    public final BitmapDescriptor icon;
    public final float anchorU;
    public final float anchorV;

    public Marker(MarkerOptions options, Runnable redraw) {
        this.redraw = redraw;
        position = options.position;
        icon = options.icon;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        redraw.run();
    }
}

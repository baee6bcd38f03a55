// Stand-in for the Google Maps SDK (not usable here): told when the map can be drawn on.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}

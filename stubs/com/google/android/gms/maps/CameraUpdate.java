// Stand-in for the Google Maps SDK (not usable here): a camera change: a centre and zoom, or a box to fit.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdate {
    LatLng target;
    float zoom = Float.NaN;
    LatLngBounds bounds;
    int width;
    int height;
    int padding;
}

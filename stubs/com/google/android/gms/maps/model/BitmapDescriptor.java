// Stand-in for the Google Maps SDK (not usable here): a marker image, kept as the drawable resource it came from.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** The drawable, or null when the resource is missing. */
    public Drawable load(Context context) {
        try {
            return context.getDrawable(resourceId);
        } catch (RuntimeException e) {
            return null;
        }
    }
}

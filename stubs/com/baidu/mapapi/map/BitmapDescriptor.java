// Stand-in for the Baidu map SDK (not served): a marker image, kept as the drawable resource it came from.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** The drawable, or null when the resource is missing. */
    Drawable load(Context context) {
        try {
            return context.getDrawable(resourceId);
        } catch (RuntimeException e) {
            return null;
        }
    }
}

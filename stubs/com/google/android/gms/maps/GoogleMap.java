// Stand-in for the Google Maps SDK (not usable here): keeps the markers, lines and camera the code gives it and draws them flat on its fragment's view.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GoogleMap {

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap bitmap);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Runnable redraw = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };
    private View view;
    private LatLng target = new LatLng(0, 0);
    private float zoom = 12f;

    void attach(View view) {
        this.view = view;
    }

    /** The map type and the two UI switches (a, b) change nothing in this stand-in. */
    public void setMapType(int mapType) {
    }

    public void a(boolean enabled) {
    }

    public void b(boolean enabled) {
    }

    /** Moves the camera at once. */
    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null && update.bounds.northeast != null) {
            LatLng ne = update.bounds.northeast;
            LatLng sw = update.bounds.southwest;
            target = new LatLng((ne.latitude + sw.latitude) / 2, (ne.longitude + sw.longitude) / 2);
            double spanX = ne.longitude - sw.longitude;
            double spanY = ne.latitude - sw.latitude;
            int width = update.width - 2 * update.padding;
            int height = update.height - 2 * update.padding;
            if ((spanX > 0 || spanY > 0) && width > 0 && height > 0) {
                double scale = Math.min(spanX > 0 ? width / spanX : Double.MAX_VALUE,
                        spanY > 0 ? height / spanY : Double.MAX_VALUE);
                // A tenth of the room is left around the box.
                zoom = (float) Math.max(3, Math.min(21, Math.log(scale * 0.9 * 360 / 256) / Math.log(2)));
            }
        }
        if (update.target != null) {
            target = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = update.zoom;
        }
        invalidate();
    }

    /** Removes every marker and line. */
    public void clear() {
        markers.clear();
        polylines.clear();
        invalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, redraw);
        markers.add(marker);
        invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        final Polyline[] added = new Polyline[1];
        added[0] = new Polyline(options, new Runnable() {
            @Override
            public void run() {
                polylines.remove(added[0]);
                invalidate();
            }
        });
        polylines.add(added[0]);
        invalidate();
        return added[0];
    }

    /** Draws the map into a bitmap of the view's size and hands it over on the main thread. */
    public void snapshot(final SnapshotReadyCallback callback) {
        final View on = view;
        Runnable take = new Runnable() {
            @Override
            public void run() {
                int width = on == null ? 1 : Math.max(1, on.getWidth());
                int height = on == null ? 1 : Math.max(1, on.getHeight());
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                draw(new Canvas(bitmap), width, height);
                callback.onSnapshotReady(bitmap);
            }
        };
        if (on != null) {
            on.post(take);
        } else {
            take.run();
        }
    }

    private void invalidate() {
        if (view != null) {
            view.postInvalidate();
        }
    }

    /** Flat projection around the camera target: lines first, then markers. */
    void draw(Canvas canvas, int width, int height) {
        canvas.drawColor(0xFFE5E3DF);
        double scale = 256 * Math.pow(2, zoom) / 360;
        float cx = width / 2f;
        float cy = height / 2f;
        float density = view == null ? 1f : view.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(4 * density);
        for (Polyline line : polylines) {
            Path path = new Path();
            for (int i = 0; i < line.points.size(); i++) {
                LatLng p = line.points.get(i);
                float x = cx + (float) ((p.longitude - target.longitude) * scale);
                float y = cy - (float) ((p.latitude - target.latitude) * scale);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            paint.setColor(line.color);
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        int fallback = (int) (24 * density);
        for (Marker marker : markers) {
            LatLng p = marker.getPosition();
            if (p == null) {
                continue;
            }
            float x = cx + (float) ((p.longitude - target.longitude) * scale);
            float y = cy - (float) ((p.latitude - target.latitude) * scale);
            Drawable icon = marker.icon == null || view == null ? null : marker.icon.load(view.getContext());
            if (icon != null) {
                int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : fallback;
                int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : fallback;
                int left = Math.round(x - w * marker.anchorU);
                int top = Math.round(y - h * marker.anchorV);
                icon.setBounds(left, top, left + w, top + h);
                icon.draw(canvas);
            } else {
                paint.setColor(0xFFD03030);
                canvas.drawCircle(x, y, fallback / 3f, paint);
            }
        }
        paint.setColor(0xFF404040);
        paint.setTextSize(12 * density);
        canvas.drawText(String.format(Locale.US, "%.5f, %.5f", target.latitude, target.longitude),
                8, height - 8, paint);
    }
}

// Stand-in for the Baidu map SDK (not served): keeps the overlays and camera the code gives it and draws them flat on its MapView.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BaiduMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap bitmap);
    }

    private final MapView view;
    private final List<Overlay> overlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private MapStatus status = new MapStatus(new LatLng(0, 0), 12f);
    private OnMapLoadedCallback loadedCallback;
    private OnMapStatusChangeListener statusListener;
    private boolean loaded;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.build();
        overlay.map = this;
        overlays.add(overlay);
        view.invalidate();
        return overlay;
    }

    void remove(Overlay overlay) {
        overlays.remove(overlay);
        view.invalidate();
    }

    public void clear() {
        for (Overlay overlay : overlays) {
            overlay.map = null;
        }
        overlays.clear();
        view.invalidate();
    }

    public void setMapStatus(MapStatusUpdate update) {
        moveTo(resolve(update));
    }

    /** Moves at once; the stand-in does not animate. */
    public void animateMapStatus(MapStatusUpdate update) {
        moveTo(resolve(update));
    }

    /** Called at once when the map has already been laid out, else on its first layout. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        loadedCallback = callback;
        if (loaded && callback != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    if (loadedCallback == callback) {
                        callback.onMapLoaded();
                    }
                }
            });
        }
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    /** Draws the map into a bitmap of the view (or of the given part of it) and hands it over. */
    public void snapshotScope(final Rect rect, final SnapshotReadyCallback callback) {
        view.post(new Runnable() {
            @Override
            public void run() {
                int width = Math.max(1, view.getWidth());
                int height = Math.max(1, view.getHeight());
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                draw(new Canvas(bitmap), width, height);
                if (rect != null && rect.intersect(0, 0, width, height)) {
                    bitmap = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
                }
                callback.onSnapshotReady(bitmap);
            }
        });
    }

    void onLoaded() {
        if (!loaded) {
            loaded = true;
            if (loadedCallback != null) {
                loadedCallback.onMapLoaded();
            }
        }
    }

    void destroy() {
        clear();
        loadedCallback = null;
        statusListener = null;
    }

    boolean gesturesEnabled() {
        return uiSettings.gesturesEnabled;
    }

    /** A drag of dx, dy pixels moves the centre the other way; first says a gesture starts. */
    void drag(float dx, float dy, boolean first) {
        if (first && statusListener != null) {
            statusListener.onMapStatusChangeStart(status, 1);
        }
        double scale = pixelsPerDegree(status.zoom);
        LatLng target = new LatLng(status.target.latitude + dy / scale, status.target.longitude - dx / scale);
        status = new MapStatus(target, status.zoom);
        view.invalidate();
        if (statusListener != null) {
            statusListener.onMapStatusChange(status);
        }
    }

    void dragEnd() {
        if (statusListener != null) {
            statusListener.onMapStatusChangeFinish(status);
        }
    }

    private MapStatus resolve(MapStatusUpdate update) {
        LatLng target = status.target;
        float zoom = status.zoom;
        if (update.bounds != null && update.bounds.northeast != null) {
            LatLng ne = update.bounds.northeast;
            LatLng sw = update.bounds.southwest;
            target = new LatLng((ne.latitude + sw.latitude) / 2, (ne.longitude + sw.longitude) / 2);
            double spanX = ne.longitude - sw.longitude;
            double spanY = ne.latitude - sw.latitude;
            int width = update.width > 0 ? update.width : view.getWidth();
            int height = update.height > 0 ? update.height : view.getHeight();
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
        return new MapStatus(target, zoom);
    }

    private void moveTo(MapStatus next) {
        if (statusListener != null) {
            statusListener.onMapStatusChangeStart(status);
        }
        status = next;
        view.invalidate();
        if (statusListener != null) {
            statusListener.onMapStatusChange(status);
            statusListener.onMapStatusChangeFinish(status);
        }
    }

    private static double pixelsPerDegree(float zoom) {
        return 256 * Math.pow(2, zoom) / 360;
    }

    /** Flat projection around the camera target: lines first, then markers by zIndex. */
    void draw(Canvas canvas, int width, int height) {
        canvas.drawColor(0xFFE8E4D8);
        double scale = pixelsPerDegree(status.zoom);
        float cx = width / 2f;
        float cy = height / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        for (Overlay overlay : overlays) {
            if (overlay instanceof Polyline) {
                Polyline line = (Polyline) overlay;
                Path path = new Path();
                for (int i = 0; i < line.points.size(); i++) {
                    LatLng p = line.points.get(i);
                    float x = cx + (float) ((p.longitude - status.target.longitude) * scale);
                    float y = cy - (float) ((p.latitude - status.target.latitude) * scale);
                    if (i == 0) {
                        path.moveTo(x, y);
                    } else {
                        path.lineTo(x, y);
                    }
                }
                paint.setColor(line.color);
                paint.setStrokeWidth(line.width);
                paint.setPathEffect(line.dotted ? new DashPathEffect(new float[]{line.width * 2, line.width * 2}, 0) : null);
                canvas.drawPath(path, paint);
            }
        }
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        List<Marker> markers = new ArrayList<>();
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker && ((Marker) overlay).position != null) {
                int at = markers.size();
                while (at > 0 && markers.get(at - 1).zIndex > ((Marker) overlay).zIndex) {
                    at--;
                }
                markers.add(at, (Marker) overlay);
            }
        }
        int fallback = (int) (24 * view.getResources().getDisplayMetrics().density);
        for (Marker marker : markers) {
            float x = cx + (float) ((marker.position.longitude - status.target.longitude) * scale);
            float y = cy - (float) ((marker.position.latitude - status.target.latitude) * scale);
            Drawable icon = marker.icon == null ? null : marker.icon.load(view.getContext());
            if (icon != null) {
                int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : fallback;
                int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : fallback;
                int left = Math.round(x - w * marker.anchorX);
                int top = Math.round(y - h * marker.anchorY);
                icon.setBounds(left, top, left + w, top + h);
                icon.draw(canvas);
            } else {
                paint.setColor(0xFFD03030);
                canvas.drawCircle(x, y, fallback / 3f, paint);
            }
        }
        paint.setColor(0xFF404040);
        paint.setTextSize(12 * view.getResources().getDisplayMetrics().density);
        canvas.drawText(String.format(Locale.US, "%.5f, %.5f", status.target.latitude, status.target.longitude),
                8, height - 8, paint);
    }
}

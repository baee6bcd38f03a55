// Stand-in for the Baidu search SDK (not served): answers a reverse lookup, on the main thread, with an address written from the coordinates.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Locale;

public class GeoCoder {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** False when no coordinate is given; the listener then gets RESULT_NOT_FOUND. */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        LatLng at = option.location;
        final ReverseGeoCodeResult result;
        if (at == null) {
            result = new ReverseGeoCodeResult(null);
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result = new ReverseGeoCodeResult(String.format(Locale.US, "%.5f°%s, %.5f°%s",
                    Math.abs(at.latitude), at.latitude < 0 ? "S" : "N",
                    Math.abs(at.longitude), at.longitude < 0 ? "W" : "E"));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return at != null;
    }

    public void destroy() {
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }
}

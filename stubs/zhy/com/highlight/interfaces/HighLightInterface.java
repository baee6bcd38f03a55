// Stand-in for the zhy HighLight guide library (not served): the callbacks of the guide overlay.
package zhy.com.highlight.interfaces;

import android.view.View;

import zhy.com.highlight.view.HightLightView;

public interface HighLightInterface {

    /** Told once the anchor views are laid out, so highlights can be added and shown. */
    interface OnLayoutCallback {
        void onLayouted();
    }

    /** Told each time a highlight's tip view is shown, in step-by-step mode. */
    interface OnNextCallback {
        void onNext(HightLightView highLightView, View anchor, View tipView);
    }
}

// Stand-in for the zhy HighLight guide library (not served): the callbacks of the guide overlay.
package zhy.com.highlight.a;

import android.view.View;

import zhy.com.highlight.view.HightLightView;

public interface a_2 {

    /** Told once the anchor views are laid out, so highlights can be added and shown. */
    interface b {
        void a();
    }

    /** Told each time a highlight's tip view is shown, in step-by-step mode. */
    interface c {
        void a(HightLightView highLightView, View anchor, View tipView);
    }
}

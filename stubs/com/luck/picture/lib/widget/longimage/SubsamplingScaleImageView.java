// Stand-in for PictureSelector 2.x (not usable here): the view for very long pictures, named in ImageEngine (the stand-in shows none).
package com.luck.picture.lib.widget.longimage;

import android.content.Context;
import android.view.View;

public class SubsamplingScaleImageView extends View {
    public SubsamplingScaleImageView(Context context) {
        super(context);
    }
}

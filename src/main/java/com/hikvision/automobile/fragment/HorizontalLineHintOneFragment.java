/*
 * A static page for the hint dialog's pager; it only inflates fragment_horizontal_line_hint_one.
 */
package com.hikvision.automobile.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hikvision.automobileblack.R;

public class HorizontalLineHintOneFragment extends AbsDialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    @Nullable
    public View createContentView(@Nullable View view, LayoutInflater inflater,
                                  @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){

        // Passes false so the layout is not attached to the container; the fragment framework adds
        // the returned view itself.
        View  contentView = inflater.inflate(R.layout.fragment_horizontal_line_hint_one, container, false);

        return contentView;
    }


}

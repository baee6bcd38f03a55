/*
 * Shows one page of the onboarding guide, choosing among three layouts by an index argument; a
 * page whose layout has the enter button opens MainActivity and closes the guide.
 */
package com.hikvision.automobile.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.hikvision.automobile.activity.MainActivity;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobileblack.R;

/**
 * 引导页 Fragment
 */
public class GuideFragment extends BaseFragment implements View.OnClickListener {

    public static final String KEY_INDEX = "param_index";
    public static final String TAG = GuideFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments must be set, since a null Bundle would throw here. Index 2 loads guide 2, and
        // any value other than 1, 2 or 3, including the default 0 for a missing key, falls back to
        // guide 1.
        int index = getArguments().getInt(KEY_INDEX);
        int layout;
        if (index == 1) {
            layout = R.layout.fragment_guide_1;
            return super.createView(inflater, container, layout);
        } else if (index == 2) {
            layout = R.layout.fragment_guide_2;
            return super.createView(inflater, container, layout);
        } else if (index == 3) {
            layout = R.layout.fragment_guide_3;
            return super.createView(inflater, container, layout);
        }
        layout = R.layout.fragment_guide_1;
        return super.createView(inflater, container, layout);
    }

    @Override
    public void initViews(View view) {
        Button enterBtn = (Button) view.findViewById(R.id.btn_enter);
        // Only layouts that contain the button get a click listener; the other pages have none.
        if (enterBtn != null) {
            enterBtn.setOnClickListener(this);
        }
    }

    @Override
    public void initData(View view) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_enter:
                // 跳转
                Intent intent = new Intent(activity, MainActivity.class);
                startActivity(intent);
                // Finishing the host means Back from MainActivity does not return to the guide.
                activity.finish();
                break;
            default:
                break;
        }
    }
}

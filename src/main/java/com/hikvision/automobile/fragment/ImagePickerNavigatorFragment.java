/*
 * Shows a bottom-docked dialog with camera, gallery and cancel buttons, and sends their clicks
 * straight to the hosting activity. onCreateDialog removes the title and makes the window
 * background transparent, and onCreateView inflates the layout. onViewCreated wires the buttons,
 * and onActivityCreated docks the window at the bottom at full width over a dimmed backdrop.
 */
package com.hikvision.automobile.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.hikvision.automobileblack.R;

/**
 * 图片选择对话框
 */
public class ImagePickerNavigatorFragment extends DialogFragment {
    public static final String TAG = ImagePickerNavigatorFragment.class.getSimpleName();

    /**
     * An empty public constructor, which the framework needs to recreate the fragment after a
     * restore.
     */
    public ImagePickerNavigatorFragment() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Must be requested before the dialog's content is set, so it is done here on the freshly
        // built dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);

        return dialog;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate
                (R.layout.dialogfragment_image_picker_navigator, container, false);

        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 这里可以解耦，不直接强转到Activity，只直接依赖View.OnClickListener
        FragmentActivity activity = getActivity();
        // If the activity does not implement View.OnClickListener, the buttons get no listener and
        // taps do nothing. The activity tells the three buttons apart by view id.
        if(activity != null && activity instanceof View.OnClickListener) {
            View.OnClickListener listener = (View.OnClickListener) activity;
            view.findViewById(R.id.btn_image_picker_navigator_camera).setOnClickListener(listener);
            view.findViewById(R.id.btn_image_picker_navigator_gallery).setOnClickListener(listener);
            view.findViewById(R.id.btn_image_picker_navigator_cancel).setOnClickListener(listener);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        // Dims the background to 60 percent, pins the window to the bottom edge, and stretches it
        // to full width with the height wrapping the buttons.
        lp.dimAmount = 0.6f;
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        window.setAttributes(lp);
    }
}

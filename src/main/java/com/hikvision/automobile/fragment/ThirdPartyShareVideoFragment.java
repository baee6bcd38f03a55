/*
 * Bottom dialog with an upload button and a cancel button. The upload click goes straight to the
 * host activity, which must implement View.OnClickListener; cancel only dismisses. The window is
 * sized and dimmed like the other share sheet.
 */
package com.hikvision.automobile.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.hikvision.automobileblack.R;

public class ThirdPartyShareVideoFragment extends AbsDialogFragment {

    public static final String TAG = ThirdPartyShareVideoFragment.class.getSimpleName();

    private View.OnClickListener clickListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws if the host activity does not implement View.OnClickListener.
        clickListener = (View.OnClickListener) getActivity();
    }

    @Nullable
    @Override
    public View createContentView(@Nullable View containerView, LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (containerView == null) {
            containerView = inflater.inflate(R.layout.fragment_third_party_platform_share_video, container, false);
        }
        return containerView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host's own listener receives this click, so the dialog does not dismiss itself on
        // upload.
        view.findViewById(R.id.btn_youku_share).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Full-width bottom sheet with the default background removed and a dim of 0.8.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(null);
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.8f;
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }
}

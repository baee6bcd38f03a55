package com.hikvision.automobile.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.hikvision.automobile.utils.FormatUtils;
import com.hikvision.automobileblack.R;

/**
 * 非Wi-Fi网络上传提示框
 * <p/>
 * Asks whether feedback with videos waits for Wi-Fi (btn_upload_wifi) or goes now over mobile
 * data (btn_upload_4g). Like ImagePickerNavigatorFragment, the buttons go to the host activity
 * when it is a View.OnClickListener, which tells them apart by view id.
 */
public class UploadHintDialogFragment extends AbsDialogFragment {
    private static final int WIDTH_DP = 250;

    public UploadHintDialogFragment() {
    }

    @Override
    @Nullable
    public View createContentView(@Nullable View contentView, LayoutInflater inflater,
                                  @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_dialog_upload_hint, container, false);
        }
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof View.OnClickListener) {
            View.OnClickListener listener = (View.OnClickListener) activity;
            view.findViewById(R.id.btn_upload_wifi).setOnClickListener(listener);
            view.findViewById(R.id.btn_upload_4g).setOnClickListener(listener);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = FormatUtils.dpToPx(getActivity(), WIDTH_DP);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }
}

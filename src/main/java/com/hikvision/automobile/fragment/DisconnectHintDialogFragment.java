package com.hikvision.automobile.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.hikvision.automobile.config.AppConfig2;
import com.hikvision.automobile.utils.FormatUtils;
import com.hikvision.automobileblack.R;

/**
 * 设备断开连接提示框
 * <p/>
 * Shown by BaseActivity on "connect_error". Retry broadcasts "reconnect_device" and cancel
 * broadcasts "disconnect_shutdown"; BaseActivity's receiver hands both to the activity's hooks.
 */
public class DisconnectHintDialogFragment extends AbsDialogFragment implements View.OnClickListener {
    private static final int WIDTH_DP = 250;

    public DisconnectHintDialogFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Closed only through its buttons or by BaseActivity.
        setCancelable(false);
    }

    @Override
    @Nullable
    public View createContentView(@Nullable View contentView, LayoutInflater inflater,
                                  @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_dialog_disconnect_hint, container, false);
            contentView.findViewById(R.id.dialog_confirm).setOnClickListener(this);
            contentView.findViewById(R.id.dialog_cancel).setOnClickListener(this);
        }
        return contentView;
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

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        if (v.getId() == R.id.dialog_confirm) {
            intent.setAction(AppConfig2.EVENT_RECONNECT_DEVICE);
        } else {
            intent.setAction(AppConfig2.EVENT_DISCONNECT_SHUTDOWN);
        }
        dismiss();
        if (getActivity() != null) {
            getActivity().sendBroadcast(intent);
        }
    }
}

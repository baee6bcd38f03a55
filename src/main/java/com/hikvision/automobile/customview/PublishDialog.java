package com.hikvision.automobile.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.hikvision.automobileblack.R;

/**
 * 主页发布按钮弹出的发布菜单：路况广播，取消
 */
public class PublishDialog extends Dialog {
    private View.OnClickListener broadcastClickListener;

    public PublishDialog(Context context) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dialog_publish);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.btn_publish_broadcast).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (broadcastClickListener != null) {
                    broadcastClickListener.onClick(v);
                }
            }
        });
        findViewById(R.id.btn_publish_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setBroadcastClickListener(View.OnClickListener listener) {
        this.broadcastClickListener = listener;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A sheet along the bottom edge, over the publish button.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}

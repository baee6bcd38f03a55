package com.hikvision.automobile.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.hikvision.automobile.utils.ScreenUtils;

/**
 * 宽度按屏幕宽度比例设定的对话框，高度随内容
 */
public class WidthRatioDialog extends Dialog {
    private static final float WIDTH_RATIO = 0.85f;

    public WidthRatioDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            window.setLayout((int) (ScreenUtils.getScreenWidth(getContext()) * WIDTH_RATIO),
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}

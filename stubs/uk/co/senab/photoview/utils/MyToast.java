// Stand-in for the maker's MyToast put into PhotoView's package (not in PhotoView 1.2.4): a toast window with a text and a prompt type (Builder), or a given view (ToastWindow).
package uk.co.senab.photoview.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class MyToast {

    public enum Prompt {
        SUCCESS,
        ERROR,
        WARNING
    }

    /** A window that shows a view for a while, then removes it. */
    public static class ToastWindow {
        private final View view;
        private final WindowManager windowManager;
        private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        private final Handler handler = new Handler(Looper.getMainLooper());
        private long duration = 3000L;
        private boolean shown;

        public ToastWindow(Context context, View view) {
            this.view = view;
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            params.format = PixelFormat.TRANSLUCENT;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            // An activity's own window manager can show an application window; other contexts need an overlay.
            if (context instanceof Activity) {
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                params.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
        }

        /** The window's parameters, for the caller to adjust before show(). */
        public WindowManager.LayoutParams getLayoutParams() {
            return params;
        }

        /** Shows the window; it goes away after the duration. */
        public void show() {
            if (shown) {
                return;
            }
            try {
                windowManager.addView(view, params);
            } catch (RuntimeException e) {
                return;
            }
            shown = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    remove();
                }
            }, duration);
        }

        void remove() {
            if (shown) {
                shown = false;
                handler.removeCallbacksAndMessages(null);
                try {
                    windowManager.removeView(view);
                } catch (RuntimeException ignored) {
                    // The window is already gone.
                }
            }
        }
    }

    /** Builds a text toast: Builder.makeText(context, text, millis).setPrompt(prompt)[.setOnToastClickListener(listener)].show() */
    public static class Builder {

        /** Told when the toast is tapped; the toast then closes. */
        public interface OnToastClickListener {
            void onToastClick(View view, MyToast.ToastWindow toast);
        }

        private final Context context;
        private final String text;
        private final long duration;
        private Prompt prompt = Prompt.SUCCESS;
        private OnToastClickListener listener;

        private Builder(Context context, String text, long duration) {
            this.context = context;
            this.text = text;
            this.duration = duration;
        }

        public static Builder makeText(Context context, String text, long duration) {
            return new Builder(context, text, duration);
        }

        public Builder setPrompt(Prompt prompt) {
            this.prompt = prompt;
            return this;
        }

        public Builder setOnToastClickListener(OnToastClickListener listener) {
            this.listener = listener;
            return this;
        }

        /** Shows the text on a bar coloured by the prompt type: green, red or amber. */
        public void show() {
            float density = context.getResources().getDisplayMetrics().density;
            TextView view = new TextView(context);
            view.setText(text);
            view.setTextColor(0xFFFFFFFF);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            int pad = (int) (12 * density);
            view.setPadding(pad * 2, pad, pad * 2, pad);
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(6 * density);
            background.setColor(prompt == Prompt.ERROR ? 0xFFC62828 : prompt == Prompt.WARNING ? 0xFFB26A00 : 0xFF2E7D32);
            view.setBackground(background);
            final MyToast.ToastWindow toast = new MyToast.ToastWindow(context, view);
            toast.duration = duration;
            toast.getLayoutParams().y = (int) (48 * density);
            if (listener != null) {
                final OnToastClickListener tapped = listener;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toast.remove();
                        tapped.onToastClick(v, toast);
                    }
                });
            } else {
                toast.getLayoutParams().flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            }
            toast.show();
        }
    }
}

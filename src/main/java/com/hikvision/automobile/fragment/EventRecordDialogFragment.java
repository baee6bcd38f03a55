/*
 * Shows a modal dialog without a title that counts down ten seconds. If it sits inside a
 * CameraPreviewFragment, it then stops that fragment's recording and dismisses itself.
 * createContentView locks the dialog against cancel, outside touches and the back key.
 * onViewCreated binds the text view and starts the timer, and onDestroyView cancels it.
 */
package com.hikvision.automobile.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.hikvision.automobileblack.R;

public class EventRecordDialogFragment extends AbsDialogFragment {
  public static final String TAG_EVENT_RECORD = EventRecordDialogFragment.class.getSimpleName();

  private TextView countDownText;
  /**
   * Runs for 10 * 1000 = 10000 ms and ticks every 1000 ms. Each tick shows the whole seconds left,
   * truncated, so 9400 ms displays "9S".
   */
  private CountDownTimer countDownTimer = new CountDownTimer(10 * 1000, 1000) {
    @Override public void onTick(long millisUntilFinished) {
      countDownText.setText((millisUntilFinished / 1000) + "S");
    }

    @Override public void onFinish() {
      // When the parent is not a CameraPreviewFragment, neither stopRecording nor dismiss runs,
      // and the dialog stays open.
      if (getParentFragment() != null && getParentFragment() instanceof CameraPreviewFragment) {
        ((CameraPreviewFragment) getParentFragment()).stopRecording();
        dismiss();
      }
    }
  };

  @Override @Nullable public View createContentView(@Nullable View contentView, LayoutInflater inflater,
      @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    getDialog().setCancelable(false);
    getDialog().setCanceledOnTouchOutside(false);
    getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
      // Consume the back key so the dialog cannot be closed before the countdown ends
      @Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
      }
    });
    // A view that is passed in is reused. A new one is inflated only when none is given.
    if (contentView == null) {
      contentView = inflater.inflate(R.layout.fragment_dialog_event_record, container, false);
    }
    return contentView;
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The text view must be bound before the timer starts, because onTick writes to it.
    countDownText = (TextView) view.findViewById(R.id.tv_count_down);
    countDownTimer.start();
  }

  @Override public void onDestroyView() {
    // Cancelling here keeps ticks from writing to the text view, and onFinish from acting, after
    // the view is gone.
    countDownTimer.cancel();
    super.onDestroyView();
  }
}

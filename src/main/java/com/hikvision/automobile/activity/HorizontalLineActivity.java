/*
 * Shows a 16:9 camera preview with a horizontal line that the plus and minus buttons move one
 * percent at a time, starting from the last saved ratio. On commit, both paths end on success in
 * saveRatioAndFinish, which stores the value and returns it to the caller in a result intent.
 * Replies on the DeviceClient path reach postMessage, are wrapped as Messages for the WeakHandler,
 * and are read back in onMessage.
 */
package com.hikvision.automobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calverel.library.CalverelClient;
import com.calverel.library.api.SettingsApi;
import com.calverel.library.callback.TypedCallback;
import com.calverel.library.model.param.BaseBO;
import com.calverel.library.model.param.ChannelTypeBO;
import com.calverel.library.model.command.ChannelParamCommand;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.config.AppConfig2;
import com.hikvision.automobile.fragment.CameraPreviewFragment;
import com.hikvision.automobile.fragment.HorizontalLineHintDialogFragment;
import com.hikvision.automobile.listener.MessageCallback;
import com.hikvision.automobile.utils.DeviceClient;
import com.hikvision.automobile.utils.JsonParser;
import com.hikvision.automobile.utils.PreferenceUtils;
import com.hikvision.automobile.utils.ScreenUtils;
import com.hikvision.automobile.utils.WeakHandler;
import com.hikvision.automobileblack.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user move the horizontal line up or down as a percentage, with a live preview, and
 * sends the value to the device on commit. There are two paths. When the CalverelClient token is
 * valid, the value goes through SettingsApi. Otherwise it goes through DeviceClient messages,
 * whose replies arrive in onResponse.
 */
public class HorizontalLineActivity extends BaseActivity implements View.OnClickListener, MessageCallback, WeakHandler.HandlerCallback {

    /**
     * Key under which the DeviceClient listener is registered and later unregistered; both calls
     * must use the same value.
     */
    private static final String tag = HorizontalLineActivity.class.getSimpleName();
    /**
     * Extra keys the caller reads from the result intent built in saveRatioAndFinish.
     */
    public static final String paramTypeKey = "param_type";
    public static final String paramValueKey = "param_param";
    /**
     * Receives the Messages built in postMessage and passes them to onMessage.
     */
    private final WeakHandler<HorizontalLineActivity> handler = new WeakHandler<>(this);

    private CameraPreviewFragment previewFragment;

    private TextView valueView;
    /**
     * Current line position in percent: shown in valueView, pushed to the preview, sent on commit
     * and saved on success.
     */
    private int ratio;
    /**
     * True only after registerMessageListener ran, so onDestroy unregisters only what was
     * registered, and only once.
     */
    private boolean listenerRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_horizontal_line);
        setTitle(getString(R.string.red_line_position));

        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fl_container);
        // The frame height follows 16:9 from the screen width with integer division, e.g. a 1080
        // px width gives 1080 * 9 / 16 = 607.
        int videoViewHeight = ScreenUtils.getScreenWidth(this) * 9 / 16;
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoViewHeight);
        frameLayout.setLayoutParams(rl);

        HorizontalLineHintDialogFragment horizontalLineHintDialogFragment = new HorizontalLineHintDialogFragment();
        // The hint dialog is shown on every onCreate, so also when the activity is recreated.
        horizontalLineHintDialogFragment.show(getSupportFragmentManager(), horizontalLineHintDialogFragment.getFragmentTag());

        previewFragment = new CameraPreviewFragment();

        Bundle bundle = new Bundle();
        // Puts the preview fragment in horizontal-line mode; each later step moves its line
        // through setLinePosition.
        bundle.putInt("param_type", CameraPreviewFragment.TYPE_HORIZONTAL_LINE);
        previewFragment.setArguments(bundle);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_container, previewFragment, CameraPreviewFragment.TAG)
                .commit();

        valueView = (TextView) findViewById(R.id.tv_value);

        // Falls back to 65 when nothing has been saved; saveRatioAndFinish writes the same key, so
        // a committed value comes back on the next visit.
        ratio = PreferenceUtils.getInt(this, "horizontal_line_ratio", 65);
        valueView.setText(getString(R.string.progress_number_with_percent, ratio));

        findViewById(R.id.ib_plus).setOnClickListener(this);
        findViewById(R.id.ib_minus).setOnClickListener(this);
        findViewById(R.id.btn_commit).setOnClickListener(this);

        // The listener is only needed on the DeviceClient path. onDestroy unregisters it whenever it
        // was registered here.
        if (!CalverelClient.getInstance().isTokenValid()) {
            registerMessageListener();
        }
    }

    private void registerMessageListener() {
        List<Integer> requestCode = new ArrayList<>();
        // Request code 2 is the code the commit message is sent with in onClick, and the only case
        // onMessage acts on.
        requestCode.add(2);

        DeviceClient.getInstance().registerListener(tag, requestCode, this);
        listenerRegistered = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (listenerRegistered) {
            DeviceClient.getInstance().unregisterListener(tag);
            listenerRegistered = false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_minus:
                // Steps are bounded by AppConfig2.horizonLineMin and horizonLineMax; at a bound
                // the click changes neither the text nor the preview.
                if (ratio > AppConfig2.horizonLineMin) {
                    ratio--;
                    valueView.setText(getString(R.string.progress_number_with_percent, ratio));
                    previewFragment.setLinePosition(ratio);
                }
                break;
            case R.id.ib_plus:
                if (ratio < AppConfig2.horizonLineMax) {
                    ratio++;
                    valueView.setText(getString(R.string.progress_number_with_percent, ratio));
                    previewFragment.setLinePosition(ratio);
                }
                break;
            case R.id.btn_commit:
                // The path is chosen again at click time from the token state; the DeviceClient
                // branch finishes only when onMessage later sees a matching reply.
                if (CalverelClient.getInstance().isTokenValid()) {
                    commitRatio();
                } else {
                    // Sends the ratio as text, e.g. 70 becomes "70", tagged horizonline, which
                    // onMessage checks in the reply.
                    DeviceClient.getInstance().sendMessage(2, String.valueOf(ratio), "horizonline");
                }
                break;
        }
    }

    private void commitRatio() {
        ChannelParamCommand channelParamCommand = new ChannelParamCommand();
        channelParamCommand.setType("horizonVanishLine");
        channelParamCommand.setValue(String.valueOf(ratio));
        // On success the value is stored and the screen closes; on error the message is shown and
        // the screen stays open, so the user can commit again.
        SettingsApi.requestSetSetting(channelParamCommand, new TypedCallback<ChannelTypeBO>() {
            @Override
            public void onSuccess(ChannelTypeBO result) {
                showSuccessToast(HorizontalLineActivity.this, getString(R.string.setting_success));
                saveRatioAndFinish();
            }

            @Override
            public void onError(BaseBO error) {
                showErrorToast(HorizontalLineActivity.this, error.getErrorMsg());
            }
        });
    }

    private void saveRatioAndFinish() {
        // Stored before finishing so a later onCreate starts from this value.
        PreferenceUtils.putInt(HorizontalLineActivity.this, "horizontal_line_ratio", ratio);
        Intent intent = new Intent();
        intent.putExtra(paramTypeKey, "horizonline");
        // The value travels as a string, the same text that was sent to the device.
        intent.putExtra(paramValueKey, String.valueOf(ratio));
        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    public void postMessage(int responseCode, String responseInfo) {
        Message msg = Message.obtain();
        msg.what = responseCode;
        msg.obj = responseInfo;
        handler.sendMessage(msg);
    }

    @Override
    public void onMessage(@NonNull Message msg) {
        int currentRequestCode = msg.what;
        boolean isSuccess;

        String responseInfo = "";
        // A missing payload becomes an empty string before handleResponse judges it; on failure
        // nothing else happens.
        if (msg.obj != null) {
            responseInfo = msg.obj.toString();
        }

        isSuccess = handleResponse(responseInfo);
        if (!isSuccess) {
            return;
        }

        switch (currentRequestCode) {
            case 2:
                String type = JsonParser.parseType(responseInfo);
                // Only a reply whose parsed type equals horizonline, ignoring case, closes the
                // screen; other replies under code 2 are ignored.
                if (type.equalsIgnoreCase("horizonline")) {
                    saveRatioAndFinish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDisconnectShutdown() {
        super.onDisconnectShutdown();
        // Losing the device connection closes the screen without saving the ratio.
        finish();
    }

    /**
     * Updates the field and label only; the preview line does not move and the value is not
     * checked against the bounds.
     */
    public void setRatio(int ratio) {
        this.ratio = ratio;
        valueView.setText(getString(R.string.progress_number_with_percent, this.ratio));
    }
}

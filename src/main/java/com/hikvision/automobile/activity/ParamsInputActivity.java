/*
 * onCreate reads the title, starting text and parameter type from the intent, and limits the field
 * to suit that type. The commit button passes the text to a check for its type, which picks the
 * transport from the token state at the moment of the tap. Both the SettingsApi success callback
 * and an accepted DeviceClient reply end in finishWithResult, which returns the type and the field
 * text. DeviceClient replies pass through postMessage into the WeakHandler and come back as
 * onMessage. The listener that feeds them exists only between onResume and onPause.
 */
package com.hikvision.automobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.calverel.library.CalverelClient;
import com.calverel.library.api.SettingsApi;
import com.calverel.library.callback.TypedCallback;
import com.calverel.library.model.param.BaseBO;
import com.calverel.library.model.param.ChannelTypeBO;
import com.calverel.library.model.command.ChannelParamCommand;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.listener.MessageCallback;
import com.hikvision.automobile.utils.DeviceClient;
import com.hikvision.automobile.utils.WeakHandler;
import com.hikvision.automobileblack.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Edits one free-text or numeric parameter chosen by PARAM_TYPE. With a valid CalverelClient token
 * the value goes through SettingsApi. Otherwise it is sent as DeviceClient message 2, and the
 * reply arrives via onMessage.
 */
public class ParamsInputActivity extends BaseActivity implements View.OnClickListener, MessageCallback, WeakHandler.HandlerCallback {
    /**
     * Key under which this screen registers and unregisters with DeviceClient.
     */
    private final String TAG = ParamsInputActivity.class.getSimpleName();

    public static final String PARAM_TITLE = "param_title";
    /**
     * Starting text in, committed text back out in the result.
     */
    public static final String PARAM_PARAM = "param_param";
    /**
     * Selects the validation, the keyboard and the setting sent; also returned in the result.
     */
    public static final String PARAM_TYPE = "param_type";

    /**
     * The TYPE_ values double as the tag passed with each DeviceClient message 2.
     */
    public static final String TYPE_CAR_PLATE_NUM = "car_plate_num";
    public static final String TYPE_TRAIN_INFO = "train_info";
    public static final String TYPE_OVERSPEED_ALARM = "overspeed_alarm";
    public static final String TYPE_PARK_MONITOR_THRESHOLD = "park_monitor_threshold";

    /**
     * Must be non-null: both switches on it throw NullPointerException on a null String.
     */
    private String paramType;
    private WeakHandler<ParamsInputActivity> handler = new WeakHandler<>(this);
    /**
     * True from registerMessageListener until the next onPause, so onPause only unregisters what
     * was registered.
     */
    private boolean listenerRegistered = false;

    private EditText inputView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_params_input);

        inputView = (EditText) findViewById(R.id.et_input);
        inputView.setText(getIntent().getStringExtra(PARAM_PARAM));
        findViewById(R.id.btn_commit).setOnClickListener(this);

        setTitle(getIntent().getStringExtra(PARAM_TITLE));
        paramType = getIntent().getStringExtra(PARAM_TYPE);
        // Needs paramType to be set first.
        configureInput();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is only needed on the DeviceClient path. It is registered only without a
        // valid token and removed in onPause whenever it was registered.
        if (!CalverelClient.getInstance().isTokenValid()) {
            registerMessageListener();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (listenerRegistered) {
            DeviceClient.getInstance().unregisterListener(TAG);
            listenerRegistered = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void registerMessageListener() {
        List<Integer> msgList = new ArrayList<>();
        // Only message type 2, the same type every commit sends, is delivered here.
        msgList.add(2);
        DeviceClient.getInstance().registerListener(TAG, msgList, this);
        listenerRegistered = true;
    }

    /**
     * The length caps match the checks at commit: 7 for a plate and 15 for train info. Numeric
     * types get a number keyboard only, so a minus sign cannot be typed. Unknown types keep the
     * layout defaults.
     */
    private void configureInput() {
        switch (paramType) {
            case TYPE_CAR_PLATE_NUM: {
                inputView.setHint(getString(R.string.car_plate_num_hint));
                inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
                break;
            }
            case TYPE_TRAIN_INFO: {
                inputView.setHint(getString(R.string.train_info_hint));
                // 15 is the longest text the train info pattern accepts: 6 + 1 + 2 + 1 + 2 + 1 +
                // 2.
                inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
                break;
            }
            case TYPE_OVERSPEED_ALARM: {
                inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            }
            case TYPE_PARK_MONITOR_THRESHOLD: {
                inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_commit: {
                // An unrecognized type makes the commit button do nothing.
                switch (paramType) {
                    case TYPE_CAR_PLATE_NUM: {
                        commitCarPlateNum();
                        break;
                    }
                    case TYPE_TRAIN_INFO: {
                        commitTrainInfo();
                        break;
                    }
                    case TYPE_OVERSPEED_ALARM: {
                        commitOverspeedAlarm();
                        break;
                    }
                    case TYPE_PARK_MONITOR_THRESHOLD: {
                        commitParkMonitorThreshold();
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    private void commitCarPlateNum() {
        String plateNum = inputView.getText().toString();
        // The cap only limits typing, so a shorter entry is still possible and is rejected here:
        // "ABC1234" passes, "ABC123" warns.
        if (plateNum.length() != 7) {
            showWarningToast(this, getString(R.string.car_plate_num_error));
            return;
        }
        // Shown before either transport; the SettingsApi callbacks below dismiss it, otherwise the
        // default timeout does.
        showLoadingWithDefaultTimeout(getString(R.string.set_param_loading));
        // The token is checked at tap time, while whether the listener was registered was decided
        // at onResume.
        if (CalverelClient.getInstance().isTokenValid()) {
            uploadCarPlate(plateNum);
        } else {
            DeviceClient.getInstance().sendMessage(2, plateNum, TYPE_CAR_PLATE_NUM);
        }
    }

    private void uploadCarPlate(String plateNum) {
        ChannelParamCommand command = new ChannelParamCommand();
        command.setType("plateNumber");
        command.setValue(plateNum);
        // Reports back through onError with an error message, or through onSuccess with a result
        // cast to ChannelTypeBO, which throws if another type arrives.
        SettingsApi.requestSetSetting(command, new TypedCallback() {
            @Override
            public void onError(BaseBO infoModel) {
                dismissLoading();
                showErrorToast(ParamsInputActivity.this, infoModel.getErrorMsg());
            }

            @Override
            public void onSuccess(BaseBO infoModel) {
                ChannelTypeBO channel = (ChannelTypeBO) infoModel;
                onChannelSuccess(channel);
            }

            // Plain helper inside the callback, not an override; it closes the loading view and
            // returns the result.
            public void onChannelSuccess(ChannelTypeBO channelBO) {
                dismissLoading();
                finishWithResult();
            }
        });
    }

    private void commitTrainInfo() {
        String trainInfo = inputView.getText().toString();
        String regEx = "[a-zA-Z0-9]{1,6}/[a-zA-Z0-9]{1,2}-[a-zA-Z0-9]{1,2}-[a-zA-Z0-9]{1,2}";
        // The whole text must match: "AB1234/12-3-45" passes, while "AB1234-12" or a seventh
        // character before the slash fails.
        if (!Pattern.matches(regEx, trainInfo)) {
            showWarningToast(this, getString(R.string.train_info_num_error));
            return;
        }
        // Same loading view and transport choice as the plate commit.
        showLoadingWithDefaultTimeout(getString(R.string.set_param_loading));
        if (CalverelClient.getInstance().isTokenValid()) {
            uploadTrainInfo(trainInfo);
        } else {
            DeviceClient.getInstance().sendMessage(2, trainInfo, TYPE_TRAIN_INFO);
        }
    }

    private void uploadTrainInfo(String trainInfo) {
        ChannelParamCommand command = new ChannelParamCommand();
        // Only the type key differs from uploadCarPlate.
        command.setType("trainInfo");
        command.setValue(trainInfo);
        SettingsApi.requestSetSetting(command, new TypedCallback() {
            @Override
            public void onError(BaseBO infoModel) {
                dismissLoading();
                showErrorToast(ParamsInputActivity.this, infoModel.getErrorMsg());
            }

            @Override
            public void onSuccess(BaseBO infoModel) {
                ChannelTypeBO channel = (ChannelTypeBO) infoModel;
                onChannelSuccess(channel);
            }

            public void onChannelSuccess(ChannelTypeBO channelBO) {
                dismissLoading();
                finishWithResult();
            }
        });
    }

    private void commitOverspeedAlarm() {
        String speed = inputView.getText().toString();
        int speedValue;
        try {
            speedValue = Integer.parseInt(speed);
        } catch (NumberFormatException e) {
            // 空输入或超长数字按超出范围处理
            speedValue = -1;
        }
        // Accepts 0 to 255 inclusive: "120" passes, "256" is refused.
        if (speedValue < 0 || speedValue > 255) {
            showErrorToast(this, "");
            return;
        }
        // This path shows no loading view, so its callbacks have none to dismiss.
        if (CalverelClient.getInstance().isTokenValid()) {
            // The typed string is sent, not the parsed number, so "007" goes out as "007".
            uploadOverspeedAlarm(speed);
        } else {
            DeviceClient.getInstance().sendMessage(2, speed, TYPE_OVERSPEED_ALARM);
        }
    }

    private void uploadOverspeedAlarm(String speed) {
        ChannelParamCommand command = new ChannelParamCommand();
        // Errors show a toast and keep the screen open; success closes it.
        command.setType("speedingPrompt");
        command.setValue(speed);
        SettingsApi.requestSetSetting(command, new TypedCallback() {
            @Override
            public void onError(BaseBO infoModel) {
                showErrorToast(ParamsInputActivity.this, infoModel.getErrorMsg());
            }

            @Override
            public void onSuccess(BaseBO infoModel) {
                ChannelTypeBO channel = (ChannelTypeBO) infoModel;
                onChannelSuccess(channel);
            }

            public void onChannelSuccess(ChannelTypeBO channelBO) {
                finishWithResult();
            }
        });
    }

    /**
     * No local check here; the field text is sent as it stands, even when empty.
     */
    private void commitParkMonitorThreshold() {
        String threshold = inputView.getText().toString();
        if (CalverelClient.getInstance().isTokenValid()) {
            uploadParkMonitorThreshold(threshold);
        } else {
            DeviceClient.getInstance().sendMessage(2, threshold, TYPE_PARK_MONITOR_THRESHOLD);
        }
    }

    private void uploadParkMonitorThreshold(String threshold) {
        ChannelParamCommand command = new ChannelParamCommand();
        command.setType("partMontorThreshold");
        command.setValue(threshold);
        // Callbacks mirror uploadOverspeedAlarm: no loading view, and the screen finishes on
        // success.
        SettingsApi.requestSetSetting(command, new TypedCallback() {
            @Override
            public void onError(BaseBO infoModel) {
                showErrorToast(ParamsInputActivity.this, infoModel.getErrorMsg());
            }

            @Override
            public void onSuccess(BaseBO infoModel) {
                ChannelTypeBO channel = (ChannelTypeBO) infoModel;
                onChannelSuccess(channel);
            }

            public void onChannelSuccess(ChannelTypeBO channelBO) {
                finishWithResult();
            }
        });
    }

    /**
     * Returns the field text, which is also what was sent, so the caller can show the new value.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra(PARAM_TYPE, paramType);
        intent.putExtra(PARAM_PARAM, inputView.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Wraps a DeviceClient event as a Message (what = type, obj = data) and hands it to the
     * WeakHandler, which delivers it to onMessage.
     */
    @Override
    public void postMessage(int type, String data) {
        Message message = Message.obtain();
        message.what = type;
        message.obj = data;
        handler.sendMessage(message);
    }

    @Override
    public void onMessage(@NonNull Message msg) {
        int eventType = msg.what;
        // A null payload becomes an empty string before it is checked.
        String response = msg.obj == null ? "" : msg.obj.toString();
        // Only when BaseActivity.handleResponse accepts the reply does a type 2 event finish with
        // the result; other types are ignored.
        if (handleResponse(response))
            switch (eventType) {
                case 2: {
                    finishWithResult();
                    break;
                }
                default: {
                    break;
                }
            }
    }

    /**
     * After the base handling, this screen closes as well.
     */
    @Override
    public void onDisconnectShutdown() {
        super.onDisconnectShutdown();
        finish();
    }
}

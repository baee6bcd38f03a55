/*
 * Shows a single-choice list built from two parallel arrays in the intent, labels to display and
 * values to send, and checks the row whose label equals the current value. A tap or the commit
 * button applies the selected row at once. The play buffer value is kept in preferences and the
 * platform type is only returned. Any other type goes to the device, through SettingsApi as an
 * enum code when the token is valid, or otherwise as DeviceClient message 2. For these device
 * settings, the result holding the chosen label is set only when a confirmation naming the same
 * type comes back. DeviceClient replies arrive through postMessage, the WeakHandler and onMessage.
 */
package com.hikvision.automobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.calverel.library.CalverelClient;
import com.calverel.library.api.SettingsApi;
import com.calverel.library.callback.TypedCallback;
import com.calverel.library.enums.DeviceCapability.LCDAutoPowerOffType;
import com.calverel.library.enums.DeviceCapability.LanguageType;
import com.calverel.library.enums.DeviceCapability.ScreenSaverTimeType;
import com.calverel.library.enums.DeviceCapability.ShutdownDelayType;
import com.calverel.library.enums.ImageCapability.AspectRatioType;
import com.calverel.library.enums.ImageCapability.EncodeModeType;
import com.calverel.library.enums.ImageCapability.ResolutionType;
import com.calverel.library.enums.ImageCapability.VideoFormatType;
import com.calverel.library.enums.ImageCapability.VideoQualityType;
import com.calverel.library.enums.IntelligentCapability.SensorType;
import com.calverel.library.enums.NetworkCapability.WifiAutoShutdownType;
import com.calverel.library.enums.StorageCapability.ClipDurationType;
import com.calverel.library.model.param.BaseBO;
import com.calverel.library.model.param.ChannelTypeBO;
import com.calverel.library.model.command.ChannelParamCommand;
import com.hikvision.automobile.adapter.ParamsListAdapter;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.listener.MessageCallback;
import com.hikvision.automobile.model.OptionsModel;
import com.hikvision.automobile.utils.DeviceClient;
import com.hikvision.automobile.utils.PreferenceUtils;
import com.hikvision.automobile.utils.WeakHandler;
import com.hikvision.automobileblack.R;

import java.util.ArrayList;
import java.util.List;

public class ParamsListActivity extends BaseActivity implements View.OnClickListener, MessageCallback, WeakHandler.HandlerCallback {
    /**
     * Key for this screen's DeviceClient listener.
     */
    private final String TAG = ParamsListActivity.class.getSimpleName();

    /**
     * Labels shown in the list and returned as the result; index i pairs with index i of
     * PARAM_OPTIONS_REQUEST.
     */
    public static final String PARAM_OPTIONS_SHOW = "param_options_show";
    /**
     * Values stored or sent for the matching label.
     */
    public static final String PARAM_OPTIONS_REQUEST = "param_options_request";
    public static final String PARAM_TITLE = "param_title";
    public static final String PARAM_PARAM = "param_param";
    public static final String PARAM_TYPE = "param_type";

    /**
     * These two types are handled locally and never sent to the device.
     */
    public static final String TYPE_PLATFORM_TYPE = "type_platform_type";
    public static final String TYPE_PLAY_BUFFER   = "type_play_buffer";

    private String paramType;
    private WeakHandler<ParamsListActivity> handler = new WeakHandler<>(this);

    /**
     * One entry per label; a true status marks the checked row.
     */
    private List<OptionsModel> options = new ArrayList<>();
    private CharSequence[] optionLabels;
    private CharSequence[] optionValues;
    /**
     * Stays 0 when no label matches the current value, although row 0 is then not shown as
     * checked.
     */
    private int selectedIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_params_list);
        ListView listView = (ListView) findViewById(R.id.lv_param);

        Bundle bundle = getIntent().getExtras();
        // Without extras nothing is wired, not even the commit button.
        if (bundle == null) {
            return;
        }
        optionLabels = bundle.getCharSequenceArray(PARAM_OPTIONS_SHOW);
        optionValues = bundle.getCharSequenceArray(PARAM_OPTIONS_REQUEST);
        String param = bundle.getString(PARAM_PARAM);
        paramType = bundle.getString(PARAM_TYPE);
        setTitle(bundle.getString(PARAM_TITLE));
        findViewById(R.id.btn_commit).setOnClickListener(this);
        TextView tvTip = (TextView) findViewById(R.id.tv_tip);
        // The tip shows only for the play buffer type.
        if (TYPE_PLAY_BUFFER.equalsIgnoreCase(paramType)) {
            tvTip.setVisibility(View.VISIBLE);
        } else {
            tvTip.setVisibility(View.GONE);
        }
        // Without labels no adapter is set, so the list stays empty.
        if (optionLabels == null) {
            return;
        }
        for (CharSequence optionLabel : optionLabels) {
            options.add(new OptionsModel(optionLabel));
        }
        for (int i = 0; i < options.size(); i++) {
            // Exact, case-sensitive match; the first equal label wins.
            if (options.get(i).getOptionName().equals(param)) {
                selectedIndex = i;
                options.get(i).setStatus(true);
                break;
            }
        }
        final ParamsListAdapter adapter = new ParamsListAdapter(this, options);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Moves the check mark to the tapped row, then applies it at once without waiting
                // for the commit button. Example: with row 2 checked, a tap on row 4 clears row 2,
                // checks row 4 and sets selectedIndex to 4.
                options.get(selectedIndex).setStatus(false);
                options.get(position).setStatus(true);
                adapter.notifyDataSetChanged();
                selectedIndex = position;

                applySelectedOption();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listens only when replies will come through DeviceClient.
        if (!CalverelClient.getInstance().isTokenValid()) {
            registerMessageListener();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters every time, whether or not onResume registered.
        DeviceClient.getInstance().unregisterListener(TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void registerMessageListener() {
        List<Integer> msgList = new ArrayList<>();
        // Type 9 is registered too, but onMessage acts only on type 2.
        msgList.add(9);
        msgList.add(2);
        DeviceClient.getInstance().registerListener(TAG, msgList, this);
    }

    private void applySelectedOption() {
        // Shown even for the two local types, which finish right away.
        showLoadingWithDefaultTimeout(getString(R.string.set_param_loading));
        if (TYPE_PLAY_BUFFER.equalsIgnoreCase(paramType)) {
            // Stores the request value but returns the label.
            PreferenceUtils.putString(this, "play_buffer", optionValues[selectedIndex].toString());
            Intent intent = new Intent();
            intent.putExtra(PARAM_PARAM, optionLabels[selectedIndex]);
            intent.putExtra(PARAM_TYPE, paramType);
            setResult(RESULT_OK, intent);
            finish();
        } else if (TYPE_PLATFORM_TYPE.equalsIgnoreCase(paramType)) {
            Intent intent = new Intent();
            intent.putExtra(PARAM_PARAM, optionLabels[selectedIndex]);
            intent.putExtra(PARAM_TYPE, paramType);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            if (CalverelClient.getInstance().isTokenValid()) {
                uploadSelectedOption();
            } else {
                // Sends the raw request string tagged with paramType; the confirmation returns as
                // a type 2 message.
                DeviceClient.getInstance().sendMessage(2, optionValues[selectedIndex].toString(), paramType);
            }
        }
    }

    private void uploadSelectedOption() {
        ChannelParamCommand command = new ChannelParamCommand();
        // Always channel 1.
        command.setChannel(1);
        command.setType(paramType);
        // The request string is turned into an enum code and sent as decimal text; a type not
        // listed in parseOptionValue sends "-1".
        command.setValue(String.valueOf(parseOptionValue(paramType, optionValues[selectedIndex].toString())));

        SettingsApi.requestSetSetting(command, new TypedCallback() {
            @Override
            public void onError(BaseBO infoModel) {
                dismissLoading();
                showErrorToast(ParamsListActivity.this, infoModel.getErrorMsg());
            }

            @Override
            public void onSuccess(BaseBO infoModel) {
                ChannelTypeBO channel = (ChannelTypeBO) infoModel;
                onChannelSuccess(channel);
            }

            public void onChannelSuccess(ChannelTypeBO channelBO) {
                dismissLoading();
                showSuccessToast(ParamsListActivity.this, getString(R.string.setting_success));
                // The screen closes only if the confirmed type equals paramType; otherwise the
                // toast shows and the screen stays open.
                applyResultIfMatch(channelBO.getType());
            }
        });
    }

    /**
     * Maps the setting key to the enum whose description lookup gives the code to send. Keys are
     * matched exactly, and any other key leaves -1.
     */
    private int parseOptionValue(String paramType, String optionValue) {
        int parseValue = -1;
        switch (paramType) {
            case "resolution": {
                parseValue = ResolutionType.getTypeByDescription(optionValue);
                break;
            }
            case "aspectRatio": {
                parseValue = AspectRatioType.getTypeByDescription(optionValue);
                break;
            }
            case "encodeMode": {
                parseValue = EncodeModeType.getTypeByDescription(optionValue);
                break;
            }
            case "videoQuality": {
                parseValue = VideoQualityType.getTypeByDescription(optionValue);
                break;
            }
            case "videoFormat": {
                parseValue = VideoFormatType.getTypeByDescription(optionValue);
                break;
            }
            case "language": {
                parseValue = LanguageType.getTypeByDescription(optionValue);
                break;
            }
            case "shutdownDelay": {
                parseValue = ShutdownDelayType.getTypeByDescription(optionValue);
                break;
            }
            case "LCDPoweroff": {
                parseValue = LCDAutoPowerOffType.getTypeByDescription(optionValue);
                break;
            }
            case "screenSaverTime": {
                parseValue = ScreenSaverTimeType.getTypeByDescription(optionValue);
                break;
            }
            case "wifiAutoShutdown": {
                parseValue = WifiAutoShutdownType.getTypeByDescription(optionValue);
                break;
            }
            case "clipDuration": {
                parseValue = ClipDurationType.getTypeByDescription(optionValue);
                break;
            }
            case "gSensorSensitity": {
                parseValue = SensorType.getTypeByDescription(optionValue);
                break;
            }
            default: {
                break;
            }
        }
        return parseValue;
    }

    /**
     * The parameter shadows the field, so the field is reached through this. The comparison
     * ignores case and needs a non-null field.
     */
    private void applyResultIfMatch(String paramType) {
        if (this.paramType.equalsIgnoreCase(paramType)) {
            Intent intent = new Intent();
            // Returns the label, not the request value.
            intent.putExtra(PARAM_PARAM, optionLabels[selectedIndex]);
            intent.putExtra(PARAM_TYPE, this.paramType);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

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
        // A null payload becomes an empty string before the check.
        String response = msg.obj == null ? "" : msg.obj.toString();
        // Only replies that BaseActivity.handleResponse accepts reach the switch.
        if (handleResponse(response))
        switch (eventType) {
            case 2: {
                dismissLoading();
                // The reply is read as a JSON object and its "type" decides the outcome:
                // {"type":"resolution"} closes a screen opened for "resolution" and is ignored by
                // any other.
                applyResultIfMatch(JSON.parseObject(response).getString("type"));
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
                // Re-applies the current selection, the same as a tap.
                applySelectedOption();
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onDisconnectShutdown() {
        // After the base handling, this screen closes as well.
        super.onDisconnectShutdown();
        finish();
    }

}

/*
 * One screen serves several device-setting forms. It picks which ViewStub to inflate from the
 * PARAM_TYPE extra on the first resume, and it sends the single commit button to the matching
 * commit method. Each commit checks its fields and then goes one of two ways: with a valid client
 * token it calls the typed API classes and reacts in a TypedCallback, otherwise it sends a request
 * through DeviceClient and waits for a numbered reply. Relay replies enter through postMessage,
 * pass through the weak handler to onMessage, and end in the same finish or fill methods the
 * direct callbacks use. Relay replies are only listened for between onResume and onPause.
 */
package com.hikvision.automobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverel.library.CalverelClient;
import com.calverel.library.api.PlatformApi;
import com.calverel.library.api.StorageApi;
import com.calverel.library.api.WifiApi;
import com.calverel.library.callback.TypedCallback;
import com.calverel.library.enums.PlatformType;
import com.calverel.library.model.param.BaseBO;
import com.calverel.library.model.param.StringListBO;
import com.calverel.library.model.param.PlatformConfig2;
import com.calverel.library.model.command.SdCardCommand;
import com.calverel.library.model.command.WifiSettingRequest;
import com.calverel.library.model.command.PlatformSettings;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.config.AppConfig2;
import com.hikvision.automobile.listener.MessageCallback;
import com.hikvision.automobile.model.DeviceInfoDBModel;
import com.hikvision.automobile.utils.AESUtil;
import com.hikvision.automobile.utils.DbHelper;
import com.hikvision.automobile.utils.DeviceClient;
import com.hikvision.automobile.utils.FormatUtils;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.NetworkUtils;
import com.hikvision.automobile.utils.PreferenceUtils;
import com.hikvision.automobile.utils.StringUtils;
import com.hikvision.automobile.utils.WeakHandler;
import com.hikvision.automobile.utils.WifiHelper;
import com.hikvision.automobileblack.R;
import com.hikvision.secretkey.SecretKeyUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * 该Activity可服务的功能有：
 * 1.输入AP密码
 * 2.设置SD卡密码
 * 3.输入SD卡解锁密码
 * 4.输入SD格式化密码
 * 5.设置平台信息
 * <p>
 * 启动方法：
 * Intent intent = new Intent(this, ParamsMultiInputActivity.class);
 * intent.putExtra(ParamsMultiInputActivity.PARAM_TITLE, "Activity标题");
 * intent.putExtra(ParamsMultiInputActivity.PARAM_TYPE, ParamsMultiInputActivity.功能常量);
 */
public class ParamsMultiInputActivity extends BaseActivity implements View.OnClickListener, MessageCallback, WeakHandler.HandlerCallback {

    /**
     * The value must be one of the five constants below. A missing extra leaves paramType null,
     * and the String switches in inflateParamView and onClick throw on null.
     */
    public static final String PARAM_TYPE = "param_type";
    /**
     * Carries a different value per flow: the expected password code coming in for INPUT_SD_PSD
     * and FORMAT_SD, the raw password going back for FORMAT_SD, and the platform type label going
     * to and coming back from ParamsListActivity.
     */
    public static final String PARAM_PARAM = "param_param";
    public static final String PARAM_TITLE = "param_title";
    /**
     * PARAM_TYPE takes one of these five values, and the lock and unlock results send the same
     * value back so the caller can tell which flow finished.
     */
    public static final String SET_WIFI_AP = "set_wifi_ap";
    public static final String SET_SD_PSD = "set_sd_psd";
    public static final String INPUT_SD_PSD = "input_sd_psd";
    public static final String FORMAT_SD = "format_sd";
    public static final String SET_PLATFORM_INFO = "set_platform_info";

    /**
     * Also serves as the key under which this screen registers and unregisters its DeviceClient
     * listener.
     */
    private final String TAG = ParamsMultiInputActivity.class.getSimpleName();
    private View wifiView;
    private View sdPsdView;
    private View inputSdPsdView;
    private View platformView;
    private String paramType;
    /**
     * Wraps this activity, and relay replies posted to it come back through onMessage.
     */
    private WeakHandler<ParamsMultiInputActivity> handler = new WeakHandler<>(this);
    /**
     * Used for the platform type picker; onActivityResult matches it as the literal case 1.
     */
    private final int requestCode = 1;
    private ViewStub wifiApStub;
    private ViewStub sdPsdStub;
    private ViewStub sdPsdSetStub;
    private ViewStub platformInfoStub;
    /**
     * A ViewStub can be inflated only once, and onResume runs again after returning from
     * ParamsListActivity, so this flag stops a second inflate and a second platform request.
     */
    private boolean viewInflated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_params_multi_input);
        findViewById(R.id.btn_commit).setOnClickListener(this);
        setTitle(getIntent().getStringExtra(PARAM_TITLE));
        // Read once here; every later switch on the form type uses this field.
        paramType = getIntent().getStringExtra(PARAM_TYPE);
        // The four stubs cover five form types, because INPUT_SD_PSD and FORMAT_SD share the same
        // stub and layout.
        wifiApStub = (ViewStub) findViewById(R.id.vs_set_wifi_ap);
        sdPsdSetStub = (ViewStub) findViewById(R.id.vs_set_sd_psd);
        sdPsdStub = (ViewStub) findViewById(R.id.vs_input_sd_psd);
        platformInfoStub = (ViewStub) findViewById(R.id.vs_set_platform_info);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the relay mode needs the message listener; direct mode gets its results through
        // TypedCallback objects.
        if (!CalverelClient.getInstance().isTokenValid()) {//非直连
            registerMessageListener();
        }
        // Inflation is done on resume rather than in onCreate, and this flag keeps it to the first
        // resume.
        if (!viewInflated) {
            inflateParamView();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        DeviceClient.getInstance().unregisterListener(TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void registerMessageListener() {
        // Each code here matches a case in onMessage. 2050 is the reply to the request sent in
        // inflateParamView, and 1537 is the reply to the message sent after a Wi-Fi change.
        List<Integer> filters = new ArrayList<>();
        filters.add(1554);
        filters.add(102);
        filters.add(104);
        filters.add(1537);
        filters.add(2050);
        filters.add(2049);
        DeviceClient.getInstance().registerListener(TAG, filters, this);
    }

    private void inflateParamView() {
        viewInflated = true;
        // Chooses the form from paramType, and an unknown value inflates nothing.
        switch (paramType) {
            case SET_WIFI_AP:
                wifiApStub.inflate();
                wifiView = findViewById(R.id.inflate_set_wifi_ap);
                TextView tv_hint_1 = (TextView) wifiView.findViewById(R.id.tv_hint_1);
                TextView tv_hint_2 = (TextView) wifiView.findViewById(R.id.tv_hint_2);
                // The two hint lines are shown only while MainActivity.launched is false.
                if (MainActivity.launched) {
                    tv_hint_1.setVisibility(View.GONE);
                    tv_hint_2.setVisibility(View.GONE);
                } else {
                    tv_hint_1.setVisibility(View.VISIBLE);
                    tv_hint_2.setVisibility(View.VISIBLE);
                }
                TextView wifiName = (TextView) wifiView.findViewById(R.id.tv_wifi_name);
                // The SSID comes from the current Wi-Fi connection and is shown, not edited, and
                // commitWifiPassword later reads it back from this view.
                wifiName.setText(NetworkUtils.getWifiSsid(this));
                break;
            case SET_SD_PSD:
                sdPsdSetStub.inflate();
                sdPsdView = findViewById(R.id.inflate_set_sd_psd);
                break;
            case INPUT_SD_PSD:
                sdPsdStub.inflate();
                inputSdPsdView = findViewById(R.id.inflate_input_sd_psd);
                break;
            // Shares the unlock layout, so commitFormatSd and commitSdUnlock both read the et_psd
            // field of inputSdPsdView.
            case FORMAT_SD:
                sdPsdStub.inflate();
                inputSdPsdView = findViewById(R.id.inflate_input_sd_psd);
                break;
            case SET_PLATFORM_INFO:
                // The loading dialog opens before the request goes out and stays until
                // fillPlatformForm or an error path dismisses it.
                showLoadingForWifi(getString(R.string.get_param_loading), 15000, false, getString(R.string.get_data_failed));
                platformInfoStub.inflate();
                platformView = findViewById(R.id.inflate_set_platform_info);
                // In direct mode the config is fetched through PlatformApi. In relay mode the 2050
                // reply arrives later in onMessage.
                if (CalverelClient.getInstance().isTokenValid()) {
                    requestPlatformInfo();
                } else {
                    DeviceClient.getInstance().sendMessage(2050, null, null);
                }
                break;
            default:
                break;
        }
    }

    private void requestPlatformInfo() {
        PlatformApi.requestPlatformConnInfo(new TypedCallback<PlatformConfig2>() {

            @Override
            public void onSuccess(PlatformConfig2 m) {
                // Passes the numeric value of the PlatformType enum, so the direct and relay paths
                // both feed fillPlatformForm a plain int type.
                fillPlatformForm(m.isEnabled(), m.getIp(), m.getPort(), m.getDeviceId(), m.getType().getType());
            }

            @Override
            public void onError(BaseBO baseBO) {
                dismissLoading();
                showErrorToast(ParamsMultiInputActivity.this, baseBO.getErrorMsg());
            }
        });
    }

    /**
     * Shared by the direct callback and the relay 2050 reply. A type of zero or less hides the
     * type row, and the relay path passes -1 when the reply has no type key. A positive type other
     * than 1 or 2 shows the row but leaves its label text unchanged.
     */
    private void fillPlatformForm(boolean enable, String ip, int port, String id, int type) {
        dismissLoading();
        ToggleButton enableButton = (ToggleButton) platformView.findViewById(R.id.platform_enable);
        enableButton.setChecked(enable);
        EditText platformIp = (EditText) platformView.findViewById(R.id.platform_ip);
        platformIp.setText(ip);
        EditText platformPort = (EditText) platformView.findViewById(R.id.platform_port);
        platformPort.setText(String.valueOf(port));
        EditText platformId = (EditText) platformView.findViewById(R.id.platform_id);
        platformId.setText(id);
        final RelativeLayout rl_type = (RelativeLayout) platformView.findViewById(R.id.rl_platform_type);
        final TextView tv_type = (TextView) platformView.findViewById(R.id.tv_platform_type);
        if (type > 0) {
            rl_type.setVisibility(View.VISIBLE);
            switch (type) {
                case 1:
                    tv_type.setText(getString(R.string.platform_type_ehome));
                    break;
                case 2:
                    tv_type.setText(getString(R.string.platform_type_telematics));
                    break;
            }
            // The row opens ParamsListActivity, and the label chosen there returns through
            // onActivityResult to replace tv_type's text.
            rl_type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request values pair with the display labels by position, so "1" goes
                    // with the ehome label and "2" with the telematics label.
                    CharSequence[] cs_request = new CharSequence[]{"1", "2"};
                    CharSequence[] cs_show = {getString(R.string.platform_type_ehome), getString(R.string.platform_type_telematics)};
                    Bundle bundle = new Bundle();
                    bundle.putCharSequenceArray("param_options_show", cs_show);
                    bundle.putCharSequenceArray("param_options_request", cs_request);
                    bundle.putString(PARAM_TITLE, getString(R.string.platform_type));
                    bundle.putString(PARAM_PARAM, tv_type.getText().toString());
                    bundle.putString(PARAM_TYPE, "type_platform_type");
                    Intent intent = new Intent(ParamsMultiInputActivity.this, ParamsListActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, requestCode);
                }
            });
        } else {
            rl_type.setVisibility(View.GONE);
        }
    }

    /**
     * Checks run in this order: password empty, password shorter than 8, confirmation empty, and
     * the two not equal. Both fields are trimmed first, so " 1234567 " counts as 7 characters and
     * is rejected. The first failing check shows its toast and stops.
     */
    private void commitWifiPassword() {
        TextView tv_wifi_name = (TextView) wifiView.findViewById(R.id.tv_wifi_name);
        EditText et_psd = (EditText) wifiView.findViewById(R.id.et_wifi_password);
        EditText et_psd_2 = (EditText) wifiView.findViewById(R.id.et_wifi_password_second);
        String trimSsid = tv_wifi_name.getText().toString().trim();
        String trimPsd = et_psd.getText().toString().trim();
        String trimPsdSecond = et_psd_2.getText().toString().trim();
        if (StringUtils.isEmpty(trimPsd)) {
            showWarningToast(this, getString(R.string.toast_psd_empty));
            return;
        }
        if (trimPsd.length() < 8) {
            showWarningToast(this, getString(R.string.toast_password_less));
            return;
        }
        if (StringUtils.isEmpty(trimPsdSecond)) {
            showWarningToast(this, getString(R.string.toast_psd_empty_2));
            return;
        }
        if (!trimPsd.equals(trimPsdSecond)) {
            showWarningToast(this, getString(R.string.psd_different_hint));
            return;
        }

        // In direct mode success arrives through sendWifiPassword's callback. In relay mode the
        // 1554 reply reaches onWifiSetSuccess through onMessage.
        if (CalverelClient.getInstance().isTokenValid()) {
            sendWifiPassword(trimSsid, trimPsd);
        } else {
            DeviceClient.getInstance().setWifiStation(trimSsid, trimPsd);
        }
    }

    private void sendWifiPassword(final String ssid, final String psd) {
        WifiSettingRequest ao = new WifiSettingRequest();
        ao.setSsid(ssid);
        ao.setPasswd(psd);
        // Success goes straight to onWifiSetSuccess, which reads the form again rather than using
        // these parameters.
        WifiApi.sendApSetting(ao, new TypedCallback<BaseBO>() {

            @Override
            public void onSuccess(BaseBO baseBO) {
                onWifiSetSuccess();
            }

            @Override
            public void onError(BaseBO baseBO) {
                dismissLoading();
                showErrorToast(ParamsMultiInputActivity.this, baseBO.getErrorMsg());
            }
        });
    }

    /**
     * Reached from the direct callback or the relay 1554 reply. It reads the SSID again from the
     * form without trimming, and the password trimmed as it was sent.
     */
    private void onWifiSetSuccess() {
        dismissLoading();
        AppConfig2.flagDm = false;
        TextView tv_wifi_name = (TextView) wifiView.findViewById(R.id.tv_wifi_name);
        EditText et_psd = (EditText) wifiView.findViewById(R.id.et_wifi_password);
        final String trimSsid = tv_wifi_name.getText().toString();
        String trimPsd = et_psd.getText().toString().trim();
        //更改数据库存储密码数据
        DbManager dbUtils = DbHelper.getDbManager();
        try {
            // Only the first row whose ssid matches is changed, and only its password column is
            // written, as an empty string. A DbException is logged and the rest of the method
            // still runs.
            List<DeviceInfoDBModel> list = dbUtils.selector(DeviceInfoDBModel.class).where("ssid", "=", trimSsid).findAll();
            if (list != null && list.size() > 0) {
                DeviceInfoDBModel info = list.get(0);
                info.setPassword("");
                dbUtils.update(info, "password");
            }
        } catch (DbException e) {
            Logger.error("dbUtils", e.getMessage());
        }
        showSuccessToast(ParamsMultiInputActivity.this, getString(R.string.toast_wifi_success));
        // Direct mode asks the device to restart Wi-Fi. In relay mode it sends 1537, whose reply
        // only dismisses the loading dialog.
        if (CalverelClient.getInstance().isTokenValid()) {
            refreshDeviceStatus();
        } else {
            DeviceClient.getInstance().sendMessage(1537, null, null);
        }
        //存储密码
        String encrypt = AESUtil.encrypt(SecretKeyUtil.getAESKey(), trimPsd);
        PreferenceUtils.remove(ParamsMultiInputActivity.this, trimSsid);
        PreferenceUtils.putString(this, trimSsid + "_AES", encrypt);
        // This Handler is independent of the activity, so the saved network is still removed
        // 1000 ms after finish() has closed the screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                WifiHelper.getInstance().removeSavedNetwork(trimSsid);
            }
        }, 1000);
        // Ends without setResult, so the caller receives no result data from this flow.
        finish();
    }

    private void refreshDeviceStatus() {
        // Only failures are reported; a success needs no further action because the screen is
        // already finishing.
        WifiApi.requestWifiRestart(new TypedCallback<BaseBO>() {

            @Override
            public void onSuccess(BaseBO baseBO) {
            }

            @Override
            public void onError(BaseBO baseBO) {
                showErrorToast(ParamsMultiInputActivity.this, baseBO.getErrorMsg());
            }
        });
    }

    /**
     * The SD password is not trimmed, so spaces count toward the minimum of 6 characters. The
     * loading dialog opens only after every check passes.
     */
    private void commitSdPasswordSet() {
        EditText et_sd_psd = (EditText) sdPsdView.findViewById(R.id.et_psd);
        EditText et_sd_psd_2 = (EditText) sdPsdView.findViewById(R.id.et_psd_2);
        String sdPsd1 = et_sd_psd.getText().toString();
        String sdPsd2 = et_sd_psd_2.getText().toString();
        if (StringUtils.isEmpty(sdPsd1)) {
            showWarningToast(this, getString(R.string.toast_psd_empty));
            return;
        }
        if (sdPsd1.length() < 6) {
            showWarningToast(this, getString(R.string.psd_enter_hint));
            return;
        }
        if (StringUtils.isEmpty(sdPsd2)) {
            showWarningToast(this, getString(R.string.toast_psd_empty_2));
            return;
        }
        if (!sdPsd1.equals(sdPsd2)) {
            showWarningToast(this, getString(R.string.psd_different_hint));
            return;
        }
        showLoadingForWifi(getString(R.string.sd_locking), 15000, false, getString(R.string.sd_lock_failed));
        // The device receives the code derived by FormatUtils.computeCode, not the typed password,
        // on both the direct and relay paths.
        String code = FormatUtils.computeCode(sdPsd1);
        if (CalverelClient.getInstance().isTokenValid()) {
            sendSdLock(code);
        } else {
            // The relay 104 reply ends in finishWithSdLockResult through onMessage.
            DeviceClient.getInstance().setSdPassword(code);
        }
    }

    private void sendSdLock(String code) {
        SdCardCommand ao = new SdCardCommand();
        // Locks the card with the derived code and with reset turned off.
        ao.setStatus("locked");
        ao.setPassword(code);
        ao.setReset(false);
        StorageApi.sendSdLockRequest(ao, new TypedCallback<StringListBO>() {

            @Override
            public void onSuccess(StringListBO bo) {
                finishWithSdLockResult();
            }

            @Override
            public void onError(BaseBO baseBO) {
                dismissLoading();
                showErrorToast(ParamsMultiInputActivity.this, baseBO.getErrorMsg());
            }
        });
    }

    /**
     * Called from the direct callback or the relay 104 reply. It returns RESULT_OK with the form
     * type.
     */
    private void finishWithSdLockResult() {
        dismissLoading();
        Intent intent = new Intent();
        intent.putExtra(PARAM_TYPE, paramType);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void commitSdUnlock() {
        EditText et_sd_psd = (EditText) inputSdPsdView.findViewById(R.id.et_psd);
        String sdPsd = et_sd_psd.getText().toString();
        if (StringUtils.isEmpty(sdPsd)) {
            showWarningToast(this, getString(R.string.toast_psd_empty));
            return;
        }
        if (sdPsd.length() < 6) {
            showWarningToast(this, getString(R.string.psd_enter_hint));
            return;
        }
        // Only relay mode compares the derived code with the expected code passed in PARAM_PARAM.
        // Direct mode sends the code unchecked, and a rejection comes back through onError.
        if (!CalverelClient.getInstance().isTokenValid() && !FormatUtils.computeCode(sdPsd).equals(getIntent().getStringExtra(PARAM_PARAM))) {
            showErrorToast(this, getString(R.string.psd_error_hint));
            return;
        }
        showLoadingForWifi(getString(R.string.sd_unlocking), 15000, false, getString(R.string.sd_unlock_failed));
        if (CalverelClient.getInstance().isTokenValid()) {
            sendSdUnlock(FormatUtils.computeCode(sdPsd));
        } else {
            // The relay request carries no password, so in this mode the local comparison above is
            // the only check.
            DeviceClient.getInstance().setSdStatus("unlocked", "false");
        }
    }

    private void sendSdUnlock(String code) {
        SdCardCommand ao = new SdCardCommand();
        // Sends the same request type as locking, but with status "unlocked" and the derived code.
        ao.setStatus("unlocked");
        ao.setReset(false);
        ao.setPassword(code);
        StorageApi.sendSdLockRequest(ao, new TypedCallback<StringListBO>() {

            @Override
            public void onSuccess(StringListBO bo) {
                finishWithSdUnlockResult();
            }

            @Override
            public void onError(BaseBO baseBO) {
                dismissLoading();
                showErrorToast(ParamsMultiInputActivity.this, baseBO.getErrorMsg());
            }
        });
    }

    /**
     * Called from the direct callback or the relay 102 reply. It returns RESULT_OK with the form
     * type.
     */
    private void finishWithSdUnlockResult() {
        dismissLoading();
        Intent intent = new Intent();
        intent.putExtra(PARAM_TYPE, paramType);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Sends nothing to the device. After the same length checks, and in relay mode the code
     * comparison, it returns the raw password to the caller in PARAM_PARAM.
     */
    private void commitFormatSd() {
        EditText et_sd_psd = (EditText) inputSdPsdView.findViewById(R.id.et_psd);
        String sdPsd = et_sd_psd.getText().toString();
        if (StringUtils.isEmpty(sdPsd)) {
            showWarningToast(this, getString(R.string.toast_psd_empty));
            return;
        }
        if (sdPsd.length() < 6) {
            showWarningToast(this, getString(R.string.psd_enter_hint));
            return;
        }
        if (!CalverelClient.getInstance().isTokenValid() && !FormatUtils.computeCode(sdPsd).equals(getIntent().getStringExtra(PARAM_PARAM))) {
            showErrorToast(this, getString(R.string.psd_error_hint_2));
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(PARAM_TYPE, paramType);
        intent.putExtra(PARAM_PARAM, sdPsd);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The IP is neither trimmed nor required, while port and device ID are trimmed and must not be
     * empty. The type is worked out from the visible label text, ignoring case, and stays -1 if it
     * matches neither label.
     */
    private void commitPlatformInfo() {
        ToggleButton enableButton = (ToggleButton) platformView.findViewById(R.id.platform_enable);
        String enable = enableButton.isChecked() ? "on" : "off";
        EditText platformIp = (EditText) platformView.findViewById(R.id.platform_ip);
        String ip = platformIp.getText().toString();
        EditText platformPort = (EditText) platformView.findViewById(R.id.platform_port);
        String port = platformPort.getText().toString().trim();
        if (StringUtils.isEmpty(port)) {
            showWarningToast(this, getString(R.string.input_port));
            return;
        }
        EditText platformId = (EditText) platformView.findViewById(R.id.platform_id);
        String id = platformId.getText().toString().trim();
        if (StringUtils.isEmpty(id)) {
            showWarningToast(this, getString(R.string.input_device_code));
            return;
        }
        TextView tv_platform_type = (TextView) platformView.findViewById(R.id.tv_platform_type);
        int a_type = -1;
        if (getString(R.string.platform_type_ehome).equalsIgnoreCase(tv_platform_type.getText().toString())) {
            a_type = 1;
        } else if (getString(R.string.platform_type_telematics).equalsIgnoreCase(tv_platform_type.getText().toString())) {
            a_type = 2;
        }
        int portNum;
        // A non-numeric port such as "80a" fails here and shows the same toast as an empty port.
        try {
            portNum = Integer.parseInt(port);
        } catch (NumberFormatException e) {
            showWarningToast(this, getString(R.string.input_port));
            return;
        }
        // Direct mode sends the toggle as a boolean. Relay mode sends the "on"/"off" string built
        // above.
        if (CalverelClient.getInstance().isTokenValid()) {
            sendPlatformInfo(enableButton.isChecked(), ip, portNum, id, a_type);
        } else {
            try {
                // With no recognised type, relay mode uses the overload that sends no type at all.
                if (a_type == -1) {
                    DeviceClient.getInstance().setRtspConfig(enable, ip, portNum, id);
                } else {
                    DeviceClient.getInstance().setRtspConfigWithType(enable, ip, portNum, id, a_type);
                }
            } catch (Exception e) {
                // Relay setter exceptions are only logged at debug level, and the user sees no
                // message.
                Logger.debug(TAG, e.toString());
            }
        }
    }

    private void sendPlatformInfo(boolean enable, String ip, int port, String id, int a_type) {
        PlatformSettings ao = new PlatformSettings();
        ao.setEnable(enable);
        ao.setIp(ip);
        ao.setPort(port);
        ao.setId(id);
        // With no type picked, none is sent and the device keeps its own type and status.
        ao.setType(PlatformType.getValue(a_type));
        // The relay 2049 reply ends in the same onPlatformInfoSaved method.
        PlatformApi.sendPlatformConnSetting(ao, new TypedCallback<BaseBO>() {

            @Override
            public void onSuccess(BaseBO baseBO) {
                onPlatformInfoSaved();
            }

            @Override
            public void onError(BaseBO baseBO) {
                dismissLoading();
                showErrorToast(ParamsMultiInputActivity.this, baseBO.getErrorMsg());
            }
        });
    }

    /**
     * Ends with a success toast and no result data, for both the direct and relay paths.
     */
    private void onPlatformInfoSaved() {
        dismissLoading();
        showSuccessToast(ParamsMultiInputActivity.this, getString(R.string.setting_success));
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the commit button is registered with this listener. A paramType that matches no
        // case does nothing.
        switch (v.getId()) {
            case R.id.btn_commit:
                switch (paramType) {
                    case SET_WIFI_AP:
                        commitWifiPassword();
                        break;
                    case SET_SD_PSD:
                        commitSdPasswordSet();
                        break;
                    case INPUT_SD_PSD:
                        commitSdUnlock();
                        break;
                    case FORMAT_SD:
                        commitFormatSd();
                        break;
                    case SET_PLATFORM_INFO:
                        commitPlatformInfo();
                        break;
                }
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning with no data leaves the type label as it was.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // Puts the chosen label into the form, and commitPlatformInfo maps that label
                    // back to 1 or 2.
                    TextView tv_type = (TextView) platformView.findViewById(R.id.tv_platform_type);
                    tv_type.setText(data.getStringExtra(PARAM_PARAM));
                }
                break;
        }
    }

    @Override
    public void postMessage(int type, String response) {
        Message msg = Message.obtain();
        msg.what = type;
        msg.obj = response;
        handler.sendMessage(msg);
    }

    @Override
    public void onMessage(@NonNull Message msg) {
        int type = msg.what;
        // A missing payload becomes an empty string before it reaches handleResponse. The switch
        // runs only if handleResponse returns true.
        String response = msg.obj == null ? "" : msg.obj.toString();
        if (handleResponse(response)) {
            switch (type) {
                case 102:
                    finishWithSdUnlockResult();
                    break;
                case 104:
                    finishWithSdLockResult();
                    break;
                case 1537:
                    dismissLoading();
                    break;
                case 1554:
                    onWifiSetSuccess();
                    break;
                case 2049:
                    onPlatformInfoSaved();
                    break;
                case 2050:
                    // Reads the platform config reply. Enable is true only for "on" in any case,
                    // and a missing type key leaves -1. For example, {"enable":"ON","port":8000}
                    // gives enable true and type -1, so the type row is hidden.
                    JSONObject data = JSON.parseObject(response);
                    boolean enable = "on".equalsIgnoreCase(data.getString("enable"));
                    int a_type = -1;
                    if (data.containsKey("type")) {
                        a_type = data.getInteger("type");
                    }
                    fillPlatformForm(enable, data.getString("ip"), data.getInteger("port"), data.getString("id"), a_type);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDisconnectShutdown() {
        super.onDisconnectShutdown();
        finish();
    }
}

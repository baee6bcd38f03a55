/*
 * Shows a device's type, firmware version and date, parameter version, serial number and
 * verification code, fetched by one of two routes chosen on each resume. When CalverelClient
 * reports a valid token, the SettingsApi call's number is kept in pendingRequestNos until its
 * success or error callback removes it. Otherwise the screen registers with DeviceClient for
 * message id 11 and sends that id. The reply then arrives through postMessage, is posted to the
 * WeakHandler and is parsed as JSON in onMessage. Both routes end in showDeviceInfo.
 */
package com.hikvision.automobile.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.calverel.library.CalverelClient;
import com.calverel.library.api.SettingsApi;
import com.calverel.library.callback.TypedCallback;
import com.calverel.library.model.param.BaseBO;
import com.calverel.library.model.param.DeviceInfo;
import com.hikvision.automobile.config.AppConfig2;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.listener.MessageCallback;
import com.hikvision.automobile.model.GetDeviceInfoJson;
import com.hikvision.automobile.utils.DeviceClient;
import com.hikvision.automobile.utils.WeakHandler;
import com.hikvision.automobileblack.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备信息查询界面
 *
 */
public class DeviceInfoActivity extends BaseActivity implements MessageCallback, WeakHandler.HandlerCallback
{

    /*---------------------------页面控件----------------------------*/
    /**
     * 型号
     */
    private TextView cameraTypeText;

    /**
     * 固件版本号
     */
    private TextView firmVersionText;

    /**
     * 固件发布日期
     */
    private TextView firmDateText;

    /**
     * 参数版本
     */
    private TextView paramVersionText;

    /**
     * 产品序列号（SN）
     */
    private TextView serialNumText;

    /**
     * 验证码（VC）
     */
    private TextView verifyCodeText;

    /**
     * 消息 Handler
     */
    private final WeakHandler<DeviceInfoActivity> handler = new WeakHandler<>(this);

    /**
     * 是否已注册消息监听
     */
    private boolean listenerRegistered;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        setTitle(getString(R.string.device_type));
        cameraTypeText = (TextView) findViewById(R.id.tv_camera_type);
        firmVersionText = (TextView) findViewById(R.id.tv_firm_ver);
        firmDateText = (TextView) findViewById(R.id.tv_firm_date);
        paramVersionText = (TextView) findViewById(R.id.tv_param_version);
        serialNumText = (TextView) findViewById(R.id.tv_serial_num);
        verifyCodeText = (TextView) findViewById(R.id.tv_verify_code);
    }

    /**
     * Runs on every return to the screen, so the fields are re-fetched each time. When the token
     * is not valid, the listener is registered before requestDeviceInfo sends message 11, so the
     * reply has a receiver.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        if (!CalverelClient.getInstance().isTokenValid())
        {
            registerMessageListener();
        }
        requestDeviceInfo();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The flag keeps the screen from unregistering when nothing was registered, as on the
        // token route. Clearing it lets the next resume register again.
        if (listenerRegistered)
        {
            DeviceClient.getInstance().unregisterListener(LOG_TAG);
            listenerRegistered = false;
        }
    }

    //注册消息
    private void registerMessageListener()
    {
        // Only id 11 is subscribed. It must match the id sent in requestDeviceInfo and the case
        // handled in onMessage.
        List<Integer> msgIds = new ArrayList<>();
        msgIds.add(11);
        DeviceClient.getInstance().registerListener(LOG_TAG, msgIds, this);
        listenerRegistered = true;
    }

	/*------------------------API 接口-------------------------------*/

    /**
     * 请求设备信息
     */
    private void requestDeviceInfo()
    {
        if (CalverelClient.getInstance().isTokenValid())
        {
            int msgNo = SettingsApi.requestGetDeviceInfo(
                    new TypedCallback<DeviceInfo>()
                    {
                        @Override
                        public void onSuccess(DeviceInfo deviceInfo)
                        {
                            if(null != deviceInfo)
                            {
                                // Boxing selects remove(Object), so the reply's message number is
                                // removed by value. On a List, passing a plain int would pick the
                                // remove-by-index overload instead.
                                pendingRequestNos.remove(Integer.valueOf(deviceInfo.getMsgNo()));
                                showDeviceInfo(deviceInfo.getDeviceType(),deviceInfo.getFirmVer(), deviceInfo.getFirmDate(),
                                        deviceInfo.getParamVersion(), deviceInfo.getSerialNum(), deviceInfo.getVerifyCode());
                            }
                        }

                        @Override
                        public void onError(BaseBO baseBO)
                        {
                            if(null != baseBO)
                            {
                                pendingRequestNos.remove(Integer.valueOf(baseBO.getMsgNo()));
                                showErrorToast(DeviceInfoActivity.this, baseBO.getErrorMsg());
                            }
                        }
                    });
            // The number returned by the call is recorded here, after the call has returned.
            pendingRequestNos.add(msgNo);
        } else
        {
            // The AppConfig2 flag is cleared before message 11 is sent with null for both
            // remaining arguments.
            AppConfig2.awaitingStartupDeviceInfo = false;
            DeviceClient.getInstance().sendMessage(
                    11, null, null);
        }
    }

    /**
     * 显示设备信息
     *
     * @param cameraType   型号
     * @param firmVer      固件版本号
     * @param firmDate     固件发布日期
     * @param paramVersion 参数版本
     * @param serialNum    产品序列号
     * @param verifyCode   验证码
     */
    private void showDeviceInfo(String cameraType, String firmVer, String firmDate, String paramVersion,
                                String serialNum, String verifyCode)
    {
        cameraTypeText.setText(cameraType);
        firmVersionText.setText(firmVer);
        firmDateText.setText(firmDate);
        paramVersionText.setText(paramVersion);
        serialNumText.setText(serialNum);
        verifyCodeText.setText(verifyCode);
    }

    /**
     * Hands a DeviceClient reply to the WeakHandler, carrying the message id in what and the text
     * in obj, so it is handled later in onMessage.
     */
    @Override
    public void postMessage(int msgId, String content)
    {
        Message msg = Message.obtain();
        msg.what = msgId;
        msg.obj = content;
        handler.sendMessage(msg);
    }

    @Override
    public void onMessage(@NonNull Message msg)
    {
        int msgId = msg.what;
        // A null payload becomes an empty string, so handleResponse never receives null.
        String content = msg.obj == null ? "" : msg.obj.toString();
        // The reply is parsed only when handleResponse returns true. Otherwise it is dropped.
        if (handleResponse(content))
        {
            switch (msgId)
            {
                case 11:
                    // The JSON reply is mapped onto GetDeviceInfoJson, whose underscore-named
                    // getters supply the six values in showDeviceInfo's parameter order.
                    GetDeviceInfoJson info = JSON.parseObject(content,
                            GetDeviceInfoJson.class);
                    showDeviceInfo(info.getCamera_type(),
                            info.getFirm_ver(),
                            info.getFirm_date(),
                            info.getParam_version(),
                            info.getSerial_num(),
                            info.getVerify_code());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * After the base class handles the disconnect, this screen closes itself.
     */
    @Override
    public void onDisconnectShutdown()
    {
        super.onDisconnectShutdown();
        finish();
    }
}

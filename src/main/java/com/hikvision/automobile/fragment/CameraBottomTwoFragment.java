/*
 * Fills the SD card panel with a residual-life percentage and coloured bar plus a health badge.
 * Answers from either transport end in updateSdStatus, which writes the shared
 * AppConfig2.sdCardStatus string and may ask the parent CameraConnectedFragment to request device
 * info or restart its previews. Failures end in showUnknownStatus. Card insert and format events
 * start a new query with AppConfig2.firstSdInfoQuery cleared, so a successful answer to that query
 * does not ask the parent for device info.
 */
package com.hikvision.automobile.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.calverel.library.CalverelClient;
import com.calverel.library.api.StorageApi;
import com.calverel.library.callback.EventCallback;
import com.calverel.library.callback.TypedCallback;
import com.calverel.library.enums.CalverelErrorCodesEnum;
import com.calverel.library.model.MediaFileList;
import com.calverel.library.model.param.BaseBO;
import com.calverel.library.model.param.StorageInfo;
import com.calverel.library.model.command.DriverRequest;
import com.hikvision.automobile.activity.MainActivity;
import com.hikvision.automobile.activity.SDInfoActivity;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.config.AppConfig2;
import com.hikvision.automobile.listener.MessageCallback;
import com.hikvision.automobile.model.GetSDInfoJson;
import com.hikvision.automobile.utils.DeviceClient;
import com.hikvision.automobile.utils.JsonParser;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.StringUtils;
import com.hikvision.automobile.utils.WeakHandler;
import com.hikvision.automobileblack.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows SD card residual life and health status. With a valid CalverelClient token it listens for
 * client events and queries through StorageApi. Otherwise it registers on DeviceClient for tags
 * 100 and 7 and sends request 100.
 */
public class CameraBottomTwoFragment extends BaseFragment implements EventCallback, MessageCallback, WeakHandler.HandlerCallback{
    public static final String TAG = CameraBottomTwoFragment.class.getSimpleName();

    private TextView residualLifeText;
    private ProgressBar residualLifeBar;
    private RelativeLayout healthLayout;
    private TextView healthStatusText;
    private TextView healthHintText;

    /**
     * Id returned by addNotificationListener, kept so onDestroyView can remove that same listener.
     */
    private int listenerId;

    /**
     * Records which transport onViewCreated registered on, so onDestroyView releases the same one.
     */
    private boolean usesTokenListener;

    /**
     * Receives the messages built in postMessage, and they reach onMessage through the
     * HandlerCallback interface.
     */
    private final WeakHandler<CameraBottomTwoFragment> handler = new WeakHandler<>(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.createView(inflater, container, R.layout.fragment_camera_bottom_two);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Token validity is read once here, so a later token change does not switch the
        // registration. requestSdInfo, however, rechecks the token on every call.
        usesTokenListener = CalverelClient.getInstance().isTokenValid();
        if (usesTokenListener) {
            listenerId = CalverelClient.getInstance().addNotificationListener(this);
        } else {
            registerMessageListener();
        }
        // Marks the coming query as the first, so a successful result also asks the parent for
        // device info.
        AppConfig2.firstSdInfoQuery = true;
        requestSdInfo();
    }

    public void requestSdInfo() {
        // Before launch nothing is sent and the panel shows unknown values.
        if(!MainActivity.launched){
            showUnknownStatus();
        } else if (CalverelClient.getInstance().isTokenValid()) {
            // The token path answers through the callback below. The DeviceClient path answers
            // later as tag 100 in onMessage.
            StorageApi.sendSdInfoRequest(new DriverRequest(), new TypedCallback() {

                @Override
                public void onSuccess(BaseBO resultSdInfo) {
                    // The cast assumes StorageApi hands a StorageInfo to this callback.
                    StorageInfo storageInfo = (StorageInfo) resultSdInfo;
                    onStorageInfo(storageInfo);
                }

                /**
                 * 会看到3种结果，分别处理。此为查询SD卡信息的回调
                 */
                public void onStorageInfo(StorageInfo sdInfo) {
                    updateSdStatus(sdInfo.getTotalSpace(), sdInfo.getFreeSpace(), sdInfo.getResidualLife(),
                            sdInfo.getHealthStatus());
                }

                @Override
                public void onError(BaseBO baseBO) {
                    // Any failure asks the parent for device info, whether or not this was the
                    // first query.
                    if (getParentFragment() != null
                            && getParentFragment() instanceof CameraConnectedFragment) {
                        ((CameraConnectedFragment) getParentFragment()).requestDeviceInfo();
                    }
                    //使用AE_SDCARD_NOT_EXIST表示SD卡不存在
                    if (CalverelErrorCodesEnum.AE_SDCARD_NOT_EXIST.getType() == baseBO.getResult()) {
                        AppConfig2.sdCardStatus = "no card";
                    } else {
                        AppConfig2.sdCardStatus = "card error";
                    }
                    showUnknownStatus();
                }
            });
        } else {
            DeviceClient.getInstance().sendMessage(100, null, null);
        }
    }

    /**
     * Worked example: free -1 gives "no card". Total 64 with free -3 gives "card error". Values of
     * zero or more give "normal" and fill both widgets.
     */
    private void updateSdStatus(int totalSpace, int freeSpace, String residualLifeStr, String healthStatusStr) {
        //重新请求设备信息
        if (AppConfig2.firstSdInfoQuery) {
            // The flag is static in AppConfig2, so whichever code set it last decides whether this
            // call asks for device info.
            if (getParentFragment() != null
                    && getParentFragment() instanceof CameraConnectedFragment) {
                ((CameraConnectedFragment) getParentFragment()).requestDeviceInfo();
            }
        }
        //更新SD卡显示
        if (freeSpace == -1 || totalSpace == -1) {
            AppConfig2.sdCardStatus = "no card";
            showUnknownStatus();
        } else if (freeSpace < 0 || totalSpace < 0) {
            AppConfig2.sdCardStatus = "card error";
            showUnknownStatus();
        } else {
            AppConfig2.sdCardStatus = "normal";

            // A usable card makes the parent restart its previews.
            if(getParentFragment() != null && getParentFragment() instanceof CameraConnectedFragment){
                ((CameraConnectedFragment)getParentFragment()).restartPreviews();
            }

            //剩余寿命
            if ("unknow".equals(residualLifeStr)) {
                residualLifeText.setText(getString(R.string.unknown));
                residualLifeText.setTextColor(activity.getResources().getColor(R.color.color_d56654));
                residualLifeBar.setProgress(0);
            }else {
                try {
                    // The percent sign is stripped before parsing. "85%" becomes 85 and shows
                    // green with the good bar, while "45%" becomes 45, below 60, and shows red
                    // with the bad bar. A null or non-numeric value is logged and zeroes the bar,
                    // and the text keeps whatever it showed before.
                    int residualLife = Integer.parseInt(residualLifeStr.replace("%", ""));
                    residualLifeText.setText(getString(R.string.progress_number_with_percent, residualLife));
                    residualLifeBar.setProgress(residualLife);
                    if(residualLife < 60){
                        residualLifeText.setTextColor(activity.getResources().getColor(R.color.color_d56654));
                        residualLifeBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.bg_progress_bar_sd_bad));
                    }else {
                        residualLifeText.setTextColor(activity.getResources().getColor(R.color.color_29a463));
                        residualLifeBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.bg_progress_bar_sd_good));
                    }
                }catch (Exception e){
                    Logger.error(TAG, e.getMessage());
                    residualLifeBar.setProgress(0);
                }
            }

            //健康状态
            if ("good".equals(healthStatusStr)) {
                healthLayout.setBackgroundResource(R.drawable.bg_health_status_good);
                healthStatusText.setText(getString(R.string.good));
                healthStatusText.setTextColor(activity.getResources().getColor(R.color.color_29a463));
                healthHintText.setTextColor(activity.getResources().getColor(R.color.color_29a463));
            }else if("normal".equals(healthStatusStr)){
                healthLayout.setBackgroundResource(R.drawable.bg_health_status_normal);
                healthStatusText.setText(getString(R.string.normal));
                healthStatusText.setTextColor(activity.getResources().getColor(R.color.color_b5b9c0));
                healthHintText.setTextColor(activity.getResources().getColor(R.color.color_b5b9c0));
            }else if("poor".equals(healthStatusStr)){
                healthLayout.setBackgroundResource(R.drawable.bg_health_status_bad);
                healthStatusText.setText(getString(R.string.poor));
                healthStatusText.setTextColor(activity.getResources().getColor(R.color.color_d56654));
                healthHintText.setTextColor(activity.getResources().getColor(R.color.color_d56654));
            }else {
                //unknow
                healthLayout.setBackgroundResource(R.drawable.bg_health_status_normal);
                healthStatusText.setText(getString(R.string.unknown));
                healthStatusText.setTextColor(activity.getResources().getColor(R.color.color_b5b9c0));
                healthHintText.setTextColor(activity.getResources().getColor(R.color.color_b5b9c0));
            }
        }
    }

    /**
     * Shows unknown life with an empty bar and red text, and an unknown health badge. It does not
     * touch AppConfig2.sdCardStatus, so callers set that first where needed.
     */
    private void showUnknownStatus() {
        //剩余寿命常量
        residualLifeText.setText(getString(R.string.unknown));
        residualLifeText.setTextColor(activity.getResources().getColor(R.color.color_d56654));
        residualLifeBar.setProgress(0);

        //健康状况常量
        healthLayout.setBackgroundResource(R.drawable.bg_health_status_normal);
        healthStatusText.setText(getString(R.string.unknown));
        healthStatusText.setTextColor(activity.getResources().getColor(R.color.color_b5b9c0));
        healthHintText.setTextColor(activity.getResources().getColor(R.color.color_b5b9c0));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters from the transport that onViewCreated registered on.
        if (usesTokenListener) {
            CalverelClient.getInstance().removeNotificationListener(listenerId);
        } else {
            DeviceClient.getInstance().unregisterListener(TAG);
        }
    }

    @Override
    public void initViews(View view) {
        residualLifeText = (TextView) view.findViewById(R.id.tv_residual_life);
        residualLifeBar = (ProgressBar) view.findViewById(R.id.pb_residual_life);
        healthLayout = (RelativeLayout) view.findViewById(R.id.rl_health_status);
        healthStatusText = (TextView) view.findViewById(R.id.tv_health_status);
        healthHintText = (TextView) view.findViewById(R.id.tv_health_hint);
        // Tapping anywhere on the panel opens SDInfoActivity.
        view.findViewById(R.id.rl_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SDInfoActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    public void initData(View view) {
    }

    private void registerMessageListener() {
        List<Integer> types = new ArrayList<>();
        // 100: SD卡信息, 7: 设备通知
        types.add(100);
        types.add(7);
        // Both tags are delivered to postMessage under TAG, the key later passed to
        // unregisterListener.
        DeviceClient.getInstance().registerListener(TAG, types, this);
    }

    @Override
    public void postMessage(int tag, String data) {
        // Message.obtain takes a pooled Message. The tag becomes what and the text becomes obj,
        // and the handler passes it on to onMessage.
        Message msg = Message.obtain();
        msg.what = tag;
        msg.obj = data;
        handler.sendMessage(msg);
    }

    @Override
    public void onMessage(@NonNull Message msg) {
        int what = msg.what;
        // Null data is turned into an empty string, so the emptiness test covers both.
        String action = msg.obj == null ? "" : msg.obj.toString();
        if (StringUtils.isEmpty(action)) {
            showErrorToast(activity, "null");
        } else {
            // A non-zero rval means the device reported a failure for either tag. For tag 100 the
            // parent is also asked for device info, and in every case the panel falls back to
            // unknown.
            if (JsonParser.parseRval(action) != 0) {
                if (100 == what) {
                    //重新请求设备信息
                    if (getParentFragment() != null
                            && getParentFragment() instanceof CameraConnectedFragment) {
                        ((CameraConnectedFragment) getParentFragment()).requestDeviceInfo();
                    }
                }
                showUnknownStatus();
            } else {
                switch (what) {
                    case 7:
                        // Removal, and any type that DeviceClient.isSdError accepts, clear the
                        // panel. Insert and both format outcomes query again with the first-query
                        // flag off. Other notification types are ignored.
                        String type = DeviceClient.parseNotification(action).getType();
                        if ("SD_rm".equalsIgnoreCase(type)) {
                            showUnknownStatus();
                        } else if (DeviceClient.isSdError(type)) {
                            showUnknownStatus();
                        } else if ("SD_insert".equalsIgnoreCase(type)) {
                            AppConfig2.firstSdInfoQuery = false;
                            requestSdInfo();
                        } else if ("format_success".equalsIgnoreCase(type)) {
                            AppConfig2.firstSdInfoQuery = false;
                            requestSdInfo();
                        } else if ("format_error".equalsIgnoreCase(type)) {
                            AppConfig2.firstSdInfoQuery = false;
                            requestSdInfo();
                        }
                        break;
                    case 100: {
                        // fastjson maps the reply onto GetSDInfoJson, whose space, life and health
                        // values then go through the same rules as the token path.
                        GetSDInfoJson sdInfoJson = JSON.parseObject(action, GetSDInfoJson.class);
                        updateSdStatus(sdInfoJson.getTotal_space(),
                                sdInfoJson.getFree_space(),
                                sdInfoJson.getResidual_life(),
                                sdInfoJson.getHealth_status());
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onEvent(MediaFileList folderPath) {
        // The event name arrives in the folder path field and is compared without regard to case.
        // Names other than these two are ignored.
        if ("SDRemove".equalsIgnoreCase(folderPath.getFolderPath())) {
            showUnknownStatus();
        } else if ("SDInsert".equalsIgnoreCase(folderPath.getFolderPath())) {
            AppConfig2.firstSdInfoQuery = false;
            requestSdInfo();
        }
    }
}

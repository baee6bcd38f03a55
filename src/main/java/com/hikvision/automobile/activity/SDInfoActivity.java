/*
 * Refreshes the SD card panel on every resume, using whichever of its two request paths applies.
 * The token path keeps its request number in pendingRequestNos until a success or error callback
 * removes it. The other path registers a DeviceClient listener in onResume and drops it in
 * onPause. Both paths end in showSdInfo, which switches between the info panel and the no-card
 * panel and records the outcome in AppConfig2.sdCardStatus.
 */
package com.hikvision.automobile.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.calverel.library.CalverelClient;
import com.calverel.library.api.StorageApi;
import com.calverel.library.callback.TypedCallback;
import com.calverel.library.model.param.BaseBO;
import com.calverel.library.model.param.StorageInfo;
import com.calverel.library.model.command.DriverRequest;
import com.hikvision.automobile.config.AppConfig2;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.listener.MessageCallback;
import com.hikvision.automobile.model.GetSDInfoJson;
import com.hikvision.automobile.utils.DeviceClient;
import com.hikvision.automobile.utils.FormatUtils;
import com.hikvision.automobile.utils.WeakHandler;
import com.hikvision.automobileblack.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows SD card capacity, remaining life and health. With a valid CalverelClient token it asks
 * through StorageApi. Otherwise it sends message 100 through DeviceClient and handles the reply in
 * onMessage.
 */
public class SDInfoActivity extends BaseActivity implements MessageCallback,WeakHandler.HandlerCallback{

    /**
     * Key for the DeviceClient listener, shared by registerListener and onPause.
     */
    private static final String TAG = SDInfoActivity.class.getSimpleName();
    private final WeakHandler<SDInfoActivity> handler = new WeakHandler<>(this);

    private LinearLayout sdInfoLayout;
    private LinearLayout noCardLayout;
    private TextView totalSpaceText;
    private TextView freeSpaceText;
    private TextView residualLifeText;
    private TextView healthStatusText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sd_info);
        setTitle(getString(R.string.sd_card_status));
        sdInfoLayout = (LinearLayout)findViewById(R.id.ll_sd_info);
        noCardLayout = (LinearLayout) findViewById(R.id.ll_no_card);
        totalSpaceText = (TextView) findViewById(R.id.tv_total_space);
        freeSpaceText = (TextView) findViewById(R.id.tv_free_space);
        residualLifeText = (TextView) findViewById(R.id.tv_residual_life);
        healthStatusText = (TextView) findViewById(R.id.tv_health_status);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The DeviceClient listener is only needed on the non-token path. onPause removes it
        // whenever the activity pauses.
        if (!CalverelClient.getInstance().isTokenValid()) {
            registerListener();
        }
        // Runs on every resume, so coming back to the screen asks for fresh data.
        refreshSdInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters on both paths, though on the token path onResume registered nothing under
        // TAG.
        DeviceClient.getInstance().unregisterListener(TAG);
    }

    private void registerListener() {
        List<Integer> serverMsgList = new ArrayList<>();
        // Only reply type 100 is delivered, which matches the request sent in refreshSdInfo.
        serverMsgList.add(100);
        DeviceClient.getInstance().registerListener(TAG, serverMsgList, this);
    }

    public void refreshSdInfo() {
        if (CalverelClient.getInstance().isTokenValid()) {
            // sendSdInfoRequest returns the request number, and it is added to pendingRequestNos
            // after the call so that either callback can remove it.
            int msgNo = StorageApi.sendSdInfoRequest(new DriverRequest(),
                    new TypedCallback() {
                        @Override
                        public void onSuccess(BaseBO bo) {
                            handleStorageInfo((StorageInfo) bo);
                        }
                        public void handleStorageInfo(StorageInfo storageInfo){
                            // A null result is ignored: nothing is shown and no number is removed
                            // from pendingRequestNos.
                            if (storageInfo != null) {
                                pendingRequestNos.remove(Integer.valueOf(storageInfo.getMsgNo()));
                                showSdInfo(storageInfo.getTotalSpace(), storageInfo.getFreeSpace(),
                                        storageInfo.getResidualLife(), storageInfo.getHealthStatus());
                            }
                        }

                        @Override
                        public void onError(BaseBO bo) {
                            if (bo != null) {
                                // On error the number is dropped, the error text is toasted and
                                // the no-card panel replaces the info panel. A null bo changes
                                // nothing.
                                pendingRequestNos.remove(Integer.valueOf(bo.getMsgNo()));
                                showErrorToast(SDInfoActivity.this, bo.getErrorMsg());
                                noCardLayout.setVisibility(View.VISIBLE);
                                sdInfoLayout.setVisibility(View.GONE);
                            }
                        }
                    });
            pendingRequestNos.add(msgNo);
        } else {
            // Records that the first SD info query has been made, then sends message 100 with no
            // body.
            AppConfig2.firstSdInfoQuery = false;
            DeviceClient.getInstance().sendMessage(100, null, null);
        }

    }

    /**
     * Chooses among three states. If either size is exactly -1, the card is treated as absent and
     * the status becomes "no card". Any other negative size, for example total 30000 with free -2,
     * gives "card error". Otherwise both sizes are shown through FormatUtils.mbToGbString and the
     * status becomes "normal".
     */
    private void showSdInfo(int totalSpace, int freeSpace, String residualLife, String healthStatus) {
        if (freeSpace != -1 && totalSpace != -1) {
            if (freeSpace < 0 || totalSpace < 0) {
                AppConfig2.sdCardStatus = "card error";
                noCardLayout.setVisibility(View.VISIBLE);
                sdInfoLayout.setVisibility(View.GONE);
            } else {
                AppConfig2.sdCardStatus = "normal";
                noCardLayout.setVisibility(View.GONE);
                sdInfoLayout.setVisibility(View.VISIBLE);
                totalSpaceText.setText(FormatUtils.mbToGbString(totalSpace));
                freeSpaceText.setText(FormatUtils.mbToGbString(freeSpace));
                // "unknow" in any case is shown as unknown. A value without a trailing "%" is
                // formatted with progress_string_with_percent, so "85" gets a percent sign while
                // "85%" is shown as is. A null residualLife is shown as unknown.
                if (residualLife == null || "unknow".equalsIgnoreCase(residualLife)) {
                    residualLifeText.setText(getString(R.string.unknown));
                } else {
                    String residualLifeValue = residualLife;
                    if (!residualLife.endsWith("%")) {
                        residualLifeValue = getString(R.string.progress_string_with_percent, residualLife);
                    }
                    residualLifeText.setText(residualLifeValue);
                }

                // Health is matched without regard to case. A null value or any other text, such
                // as "bad", shows unknown.
                if ("good".equalsIgnoreCase(healthStatus)) {
                    healthStatusText.setText(getString(R.string.good));
                } else if ("normal".equalsIgnoreCase(healthStatus)) {
                    healthStatusText.setText(getString(R.string.normal));
                } else if ("poor".equalsIgnoreCase(healthStatus)) {
                    healthStatusText.setText(getString(R.string.poor));
                } else {
                    healthStatusText.setText(getString(R.string.unknown));
                }
            }
        } else {
            AppConfig2.sdCardStatus = "no card";
            noCardLayout.setVisibility(View.VISIBLE);
            sdInfoLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void postMessage(int msgType, String message) {
        Message message1 = Message.obtain();
        message1.what = msgType;
        message1.obj = message;
        handler.sendMessage(message1);
    }

    @Override
    public void onMessage(@NonNull Message msg) {
        int type = msg.what;
        String message = msg.obj == null ? "" : msg.obj.toString();

        // A reply is parsed only if handleResponse accepts it. Otherwise this method does nothing
        // more.
        if (handleResponse(message)) {
            switch (type) {
                case 100:
                    // fastjson maps the reply into GetSDInfoJson, whose fields feed the same
                    // showSdInfo that the token path uses.
                    GetSDInfoJson getCurrentClient = JSON.parseObject(message, GetSDInfoJson.class);
                    showSdInfo(getCurrentClient.getTotal_space(), getCurrentClient.getFree_space(),
                            getCurrentClient.getResidual_life(), getCurrentClient.getHealth_status());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDisconnectShutdown() {
        super.onDisconnectShutdown();
        // Closes this screen once the base class has handled the shutdown.
        finish();
    }
}

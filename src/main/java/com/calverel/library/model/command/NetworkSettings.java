/*
 * Builds the msgId 399 network request from a mobile-data flag and a Wi-Fi auto-shutdown choice.
 * Both values are sent as strings inside the parameter object handed to the inherited wrapParams.
 */
package com.calverel.library.model.command;

import com.calverel.library.CalverelClient;
import com.calverel.library.enums.NetworkCapability.WifiAutoShutdownType;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request for network settings under message id 399.
 */
public class NetworkSettings extends BaseRequest {
    private boolean mobileData;
    private WifiAutoShutdownType wifiAutoShutdown;
    private String text;

    public void setMobileData(boolean mobileData) {
        this.mobileData = mobileData;
    }

    public void setWifiAutoShutdown(WifiAutoShutdownType wifiAutoShutdown) {
        this.wifiAutoShutdown = wifiAutoShutdown;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toJson() {
        JSONObject object = new JSONObject();

        try {
            object.put("msgId", 399);

            JSONObject paramObject = new JSONObject();
            paramObject.put("mobileData", mobileData ? "1" : "0");
            // wifiAutoShutdown is dereferenced without a check, so it must be set before toJson.
            // Its numeric code goes out as a string, so a code of 1 is sent as "1".
            paramObject.put("wifiAutoShutdown", String.valueOf(wifiAutoShutdown.getType()));

            wrapParams(object, paramObject);
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
            return "";
        }

        return object.toString();
    }
}

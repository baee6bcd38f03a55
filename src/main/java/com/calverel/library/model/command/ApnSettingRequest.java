/*
 * Builds the msgId 307 command carrying access-point settings: an enable flag, the APN, telephone,
 * username, password and a verify type code. The setters only store values. toJson reads them all
 * at once and hands the param object to the inherited wrapParams, which adds the token.
 */
package com.calverel.library.model.command;

import com.calverel.library.CalverelClient;
import com.calverel.library.enums.VerifyType;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ApnSettingRequest extends BaseRequest {

    private boolean enable;
    private String apn;
    private String telephone;
    private String username;
    private String password;
    private int pendingValue;
    private VerifyType verifyType;

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setApn(String apn) {
        this.apn = apn;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPendingValue(int pendingValue) {
        this.pendingValue = pendingValue;
    }

    public void setVerifyType(VerifyType verifyType) {
        this.verifyType = verifyType;
    }

    @Override
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgId", 307);
            JSONObject params = new JSONObject();
            // Unlike the alert request, this flag is sent as the number 1 or 0 rather than as a
            // string.
            params.put("enable", enable ? 1 : 0);
            // A null string field is left out of the object, because org.json's put removes the
            // key when its value is null.
            params.put("apn", apn);
            params.put("telephone", telephone);
            params.put("username", username);
            params.put("password", password);
            // verifyType has no default, so setVerifyType must run before toJson. Otherwise
            // getType throws a NullPointerException that escapes, since only JSONException is
            // caught.
            params.put("verify", verifyType.getType());
            wrapParams(jsonObject, params);
            return jsonObject.toString();
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
        }
        return "";
    }
}

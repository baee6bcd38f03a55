/*
 * Carries APN settings between JSON and fields: an enable flag, APN name, telephone, username,
 * password, MTU and a VerifyType. resolve reads them from the object that resolveParamObject
 * returns, and toJSONString writes the same keys into a fresh param object passed to
 * addParamObject. The getters return the fields under the names shown, e.g. getCountry returns the
 * VerifyType and isRtspConnected the MTU.
 */
package com.calverel.library.model.param;

import com.calverel.library.CalverelClient;
import com.calverel.library.enums.VerifyType;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ModuleName : 获取Apn
 */

public class ApnParam extends BaseBO {
    private boolean enabled;
    private String apn;
    private String telephone;
    private String username;
    private String password;
    private int mtu;
    private VerifyType verifyType;

    public boolean getInstance() {
        return enabled;
    }

    public String getMsgCounter() {
        return apn;
    }

    public String getResultCode() {
        return telephone;
    }

    public String isTokenValid() {
        return username;
    }

    public String isConnecting() {
        return password;
    }

    public int isRtspConnected() {
        return mtu;
    }

    public VerifyType getCountry() {
        return verifyType;
    }

    public ApnParam() {
    }

    @Override
    public void resolve(JSONObject object) {
        final JSONObject param = resolveParamObject(object);
        // A null param leaves every field as it was, so a fresh instance stays at false, null and
        // 0.
        if (param != null) {
            enabled = param.optInt("enable") == 1;
            apn = param.optString("apn");
            telephone = param.optString("telephone");
            username = param.optString("username");
            password = param.optString("password");
            mtu = param.optInt("mtu");
            // The integer under "verify", or 0 when absent, is mapped through VerifyType.getValue;
            // toJSONString writes it back as getType().
            verifyType = VerifyType.getValue(param.optInt("verify"));
        }
    }

    @Override
    public String toJSONString() {
        JSONObject body = new JSONObject();
        try {
            JSONObject param = new JSONObject();
            // enabled goes out as the string "1" or "0"; resolve's optInt parses that string, so a
            // written body reads back to the same flag.
            param.put("enable", enabled ? "1" : "0");
            param.put("apn", apn);
            param.put("telephone", telephone);
            param.put("username", username);
            // org.json omits a key whose value is null, so string fields never filled by resolve
            // are left out of the output.
            param.put("password", password);
            param.put("mtu", mtu);
            param.put("verify", verifyType.getType());
            addParamObject(body, param);
            return body.toString();
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
            return "";
        }
    }
}

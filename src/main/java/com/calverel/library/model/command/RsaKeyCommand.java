/*
 * Builds a flat JSON request carrying the value of SecretKeyUtil.getRSAPublicKey() under a fixed
 * msg_id.
 */
package com.calverel.library.model.command;

import com.calverel.library.CalverelClient;
import com.calverel.library.rtsp.DebugLog;
import com.hikvision.secretkey.SecretKeyUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RSA Encryption Key Command
 */
public class RsaKeyCommand extends BaseRequest{

    @Override
    public String toJson() {
        JSONObject rootInfo = new JSONObject();
        String jsonStr = "";
        try {
            // Unlike the other commands, this one writes "token" and "msg_id" straight into the
            // root object and never calls wrapParams.
            rootInfo.put("token", 0);
            rootInfo.put("msg_id", 0x0101); //257
            rootInfo.put("rsaKey", SecretKeyUtil.getRSAPublicKey());
            jsonStr = rootInfo.toString();
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
        }
        return jsonStr;
    }
}

package com.calverel.library.model.param;

import com.calverel.library.CalverelClient;
import com.calverel.library.rtsp.DebugLog;
import com.hikvision.encryptelibrary.RSAUtil;
import com.hikvision.secretkey.SecretKeyUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ModuleName : 获取AES
 */

public class AesKeyParam extends BaseBO {
    private int param;
    private String version;
    private String aesKey;

    public int getInstance() {
        return param;
    }

    public String getMsgCounter() {
        return version;
    }

    public String getResultCode() {
        return aesKey;
    }

    public AesKeyParam() {
    }

    /**
     * Reads the top-level object directly, not through resolveParamObject. A missing aesCode
     * leaves aesKey null, while one that fails to decrypt leaves it empty, so callers can tell
     * the two cases apart.
     */
    @Override
    public void resolve(JSONObject object) {
        param = object.optInt("param");
        version = object.optString("version");
        if (object.has("aesCode")) {
            try {
                // Passes the received aesCode and the key from SecretKeyUtil to RSAUtil.decrypt,
                // and stores the decrypted text.
                aesKey = RSAUtil.decrypt(object.optString("aesCode"), SecretKeyUtil.getRSAPrivateKey());
            } catch (Exception e) {
                aesKey = "";
                DebugLog.error(CalverelClient.TAG, e.getMessage());
            }
            DebugLog.info(CalverelClient.TAG, "aes key received");
        } else {
            aesKey = null;
            DebugLog.info(CalverelClient.TAG, "no aes key");
        }
    }

    @Override
    public String toJSONString() {
        JSONObject body = new JSONObject();
        try {
            JSONObject param = new JSONObject();
            param.put("param", this.param);
            param.put("version", version);
            // Writes aesKey as held, so after resolve this is the decrypted value. org.json drops
            // the key when the value is null.
            param.put("aesCode", aesKey);
            addParamObject(body, param);
            return body.toString();
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
            return "";
        }
    }
}

/*
 * Carries a Wi-Fi name and password, read from param.ssid and param.passwd and written back under
 * the same keys together with the result code.
 */
package com.calverel.library.model.param;

import com.calverel.library.CalverelClient;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WiFi密码配置
 * 
 */
public class WifiConfigBO extends BaseBO {
    /**
     * Wi-Fi名称
     */
    private String ssid;
    /**
     * Wi-Fi密码
     */
    private String passwd;


    public String getSsid() {
        return ssid;
    }


    public String getPasswd() {
        return passwd;
    }


    @Override
    public void resolve(JSONObject response) {
        JSONObject param = resolveParamObject(response);
        if(param != null){
            // Missing keys read as empty strings, and a missing param leaves both fields as they
            // were.
            ssid = param.optString("ssid");
            passwd = param.optString("passwd");
        }
    }


    @Override
    public String toJSONString() {
        String result = "";
        JSONObject obj = new JSONObject();
        try {
            JSONObject param = new JSONObject();
            // Either field that is null is left out of param by put.
            param.put("ssid", ssid);
            param.put("passwd", passwd);
            addParamObject(obj, param);
            result = obj.toString();
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
        }
        return result;
    }
}

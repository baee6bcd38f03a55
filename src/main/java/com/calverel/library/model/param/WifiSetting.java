/*
 * Holds the Wi-Fi settings: a mobile-data switch, the Wi-Fi auto-shutdown delay as a
 * WifiAutoShutdownType, and a free-text Wi-Fi mode. resolve decodes them from the parameter object
 * and toJSONString writes them back under the same keys. toJSONString needs wifiAutoShutdown to be
 * non-null.
 */
package com.calverel.library.model.param;

import com.calverel.library.CalverelClient;
import com.calverel.library.enums.NetworkCapability.WifiAutoShutdownType;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiSetting extends BaseBO{

    private boolean mobileData;
    private WifiAutoShutdownType wifiAutoShutdown;
    private String wifiMode;

    public boolean isMobileData() {
        return mobileData;
    }

    public WifiAutoShutdownType getWifiAutoShutdown() {
        return wifiAutoShutdown;
    }

    public String getWifiMode() {
        return wifiMode;
    }

    @Override
    public void resolve(JSONObject jsonObject) {
        JSONObject paramObject = resolveParamObject(jsonObject);
        if(paramObject != null){
            // Mobile data is on only for 1, and it is written back as the string "1" or "0", which
            // optInt reads again as a number.
            mobileData = paramObject.optInt("mobileData") == 1;
            // A missing key is passed to getValue as -1.
            wifiAutoShutdown = WifiAutoShutdownType.getValue(paramObject.optInt("wifiAutoShutdown",-1));
            wifiMode = paramObject.optString("wifiMode");
        }
    }

    @Override
    public String toJSONString() {
        String str = "";
        JSONObject jsonObject = new JSONObject();
        try{
            JSONObject params = new JSONObject();
            params.put("mobileData",mobileData ? "1" : "0");
            params.put("wifiAutoShutdown",wifiAutoShutdown.getType());
            params.put("wifiMode",wifiMode);
            addParamObject(jsonObject,params);
            str = jsonObject.toString();
        }catch (JSONException e){
            DebugLog.error(CalverelClient.TAG,e.getMessage());
        }
        return str;
    }
}

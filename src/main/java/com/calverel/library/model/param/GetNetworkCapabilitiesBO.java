/*
 * Parses a device's network capabilities. mobileData, cfgWifiPwd, cfgWifiSta and cfgAPN each
 * become a flag that is true when the key exists in param. The wifiAutoShutdown integer codes
 * become a list of descriptions through WifiAutoShutdownType.getDescriptionByType. toJSONString is
 * inherited, so nothing is serialized back.
 */
package com.calverel.library.model.param;

import com.calverel.library.enums.NetworkCapability.WifiAutoShutdownType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取网络能力回复
 * 
 */
public class GetNetworkCapabilitiesBO extends BaseBO implements Serializable {
    private boolean hasMobileData;
    private List<String> mWifiAutoShutdownList;
    private boolean hasWifiPwd;
    private boolean hasWifiSta;
    private boolean hasAPN;


    public boolean hasMobileData() {
        return hasMobileData;
    }


    /**
     * Null until a reply holding wifiAutoShutdown as an array is resolved.
     */
    public List<String> getWifiAutoShutdownList() {
        return mWifiAutoShutdownList;
    }


    public boolean hasWifiPwd() {
        return hasWifiPwd;
    }


    public boolean hasWifiSta() {
        return hasWifiSta;
    }


    public boolean hasAPN() {
        return hasAPN;
    }


    @Override
    public void resolve(JSONObject response) {
        JSONObject param = resolveParamObject(response);
        if(param != null){
            hasMobileData = param.has("mobileData");
            JSONArray wifiAutoShutdownArray = param.optJSONArray("wifiAutoShutdown");
            if (wifiAutoShutdownArray != null) {
                // Each array received replaces the list. Entries follow array order, and a
                // non-numeric element is read by optInt as code 0.
                mWifiAutoShutdownList = new ArrayList<String>();
                for (int i = 0; i < wifiAutoShutdownArray.length(); i++) {
                    mWifiAutoShutdownList.add(WifiAutoShutdownType.getDescriptionByType(wifiAutoShutdownArray
                            .optInt(i)));
                }
            }
            // The JSON keys carry a cfg prefix that the field and getter names drop, so match on
            // these key strings when tracing a flag.
            hasWifiPwd = param.has("cfgWifiPwd");
            hasWifiSta = param.has("cfgWifiSta");
            hasAPN = param.has("cfgAPN");
        }
    }
}

/*
 * Carries the device identity and firmware details reported in a parameter object. resolve copies
 * each string field and decodes the numeric language code through LanguageType, and toJSONString
 * rebuilds the same parameter object with the wire keys. The key names differ from the field names
 * in two places, DDR and customID, so both methods must be changed together if a key changes.
 */
package com.calverel.library.model.param;

import com.calverel.library.CalverelClient;
import com.calverel.library.enums.DeviceCapability.LanguageType;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备信息
 */
public class DeviceInfo extends BaseBO{


    private String deviceType;
    private String firmVer;
    private String firmDate;
    private String paramVersion;
    /**
     * 设备序列号
     */
    private String serialNum;
    /**
     *固件校验码
     */
    private String verifyCode;
    private String ddr;
    /**
     * 客户号
     */
    private String customId;
    private String hardwareVer;
    private LanguageType language;

    public String getDeviceType() {
        return deviceType;
    }

    public String getFirmVer() {
        return firmVer;
    }

    public String getFirmDate() {
        return firmDate;
    }

    public String getParamVersion() {
        return paramVersion;
    }

    public String getSerialNum() {
        return serialNum;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public String getDdr() {
        return ddr;
    }

    public String getCustomId() {
        return customId;
    }

    public String getHardwareVer() {
        return hardwareVer;
    }

    public LanguageType getLanguage() {
        return language;
    }

    @Override
    public void resolve(JSONObject jsonObject) {
        // If no parameter object is found, every field keeps its prior value; on a fresh instance
        // the strings then stay null rather than empty.
        JSONObject paramObject = resolveParamObject(jsonObject);
        if(paramObject != null){
            // optString returns an empty string for a missing key, so an absent field reads as ""
            // and not as null.
            deviceType = paramObject.optString("deviceType");
            firmVer = paramObject.optString("firmVer");
            firmDate = paramObject.optString("firmDate");
            paramVersion = paramObject.optString("paramVersion");
            serialNum = paramObject.optString("serialNum");
            verifyCode = paramObject.optString("verifyCode");
            ddr = paramObject.optString("DDR");
            customId = paramObject.optString("customID");
            hardwareVer = paramObject.optString("hardwareVer");
            // A missing language key reads as 0 and is passed to LanguageType.getValue like any
            // other code.
            language = LanguageType.getValue(paramObject.optInt("language"));
        }
    }

    @Override
    public String toJSONString() {
        String str = "";
        JSONObject jsonObject = new JSONObject();
        try{
            JSONObject params = new JSONObject();
            params.put("deviceType",deviceType);
            params.put("firmVer",firmVer);
            params.put("firmDate",firmDate);
            params.put("paramVersion",paramVersion);
            params.put("serialNum",serialNum);
            params.put("verifyCode",verifyCode);
            params.put("DDR",ddr);
            params.put("customID",customId);
            params.put("hardwareVer",hardwareVer);
            // A null language passes null to put, which in org.json removes the language key
            // instead of writing a value.
            params.put("language",language != null ? language.getType() : null);
            addParamObject(jsonObject,params);
            str = jsonObject.toString();
        }catch (JSONException e){
            DebugLog.error(CalverelClient.TAG,e.getMessage());
        }
        return str;
    }
}

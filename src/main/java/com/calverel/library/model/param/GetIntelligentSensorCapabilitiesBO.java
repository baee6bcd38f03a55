/*
 * Parses the sensor capabilities a device reports: a list of sensitivity descriptions, a
 * parking-surveillance flag, a min and max threshold, and a GPS flag. The list comes from integer
 * codes mapped through SensorType.getDescriptionByType, and the flags come from key presence.
 * Nothing is written back.
 */
package com.calverel.library.model.param;

import com.calverel.library.enums.IntelligentCapability.SensorType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取智能传感能力请求回复
 * 
 */
public class GetIntelligentSensorCapabilitiesBO extends BaseBO implements Serializable {
    private List<String> mGSensorSensitityList;
    private boolean hasParkingSurveillance;
    private int mParkingMonitorThresholdMin;
    private int mParkingMonitorThresholdMax;
    private boolean hasGPS;


    /**
     * Null until a reply with gSensorSensitity as an array has been resolved.
     */
    public List<String> getGSensorSensitityList() {
        return mGSensorSensitityList;
    }


    public boolean hasParkingSurveillance() {
        return hasParkingSurveillance;
    }


    public int getParkingMonitorThresholdMin() {
        return mParkingMonitorThresholdMin;
    }


    public int getParkingMonitorThresholdMax() {
        return mParkingMonitorThresholdMax;
    }

    public boolean hasGPS(){
        return hasGPS;
    }


    @Override
    public void resolve(JSONObject response) {
        JSONObject param = resolveParamObject(response);
        if(param != null){
            JSONArray gSensorArray = param.optJSONArray("gSensorSensitity");
            if (gSensorArray != null) {
                // A new list replaces the old one each time the array is present. Entries keep the
                // array's order, and each element is read with optInt, so a non-numeric one is
                // passed on as 0.
                mGSensorSensitityList = new ArrayList<String>();
                for (int i = 0; i < gSensorArray.length(); i++) {
                    mGSensorSensitityList.add(SensorType.getDescriptionByType(gSensorArray.optInt(i)));
                }
            }
            // Any value under parkingSurveillance, even 0, makes this true.
            hasParkingSurveillance = param.has("parkingSurveillance");
            JSONObject partMontorThreshold = param.optJSONObject("partMontorThreshold");
            if(partMontorThreshold != null){
                // min and max are only updated when partMontorThreshold is an object, and a key
                // missing inside that object reads as 0.
                mParkingMonitorThresholdMin = partMontorThreshold.optInt("min");
                mParkingMonitorThresholdMax = partMontorThreshold.optInt("max");
            }
            hasGPS = param.has("gps");
        }
    }
}

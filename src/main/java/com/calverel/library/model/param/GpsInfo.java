/*
 * Holds one GPS fix and converts it between the device's unsigned coordinate form, where the
 * hemisphere is a separate E/W or N/S letter, and a signed form kept in the fields. resolve
 * applies the sign from the letter. toJSONString strips the sign again with Math.abs and writes
 * the letter back unchanged, so on output the letter fields alone carry the hemisphere.
 */
package com.calverel.library.model.param;

import android.text.TextUtils;

import com.calverel.library.CalverelClient;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GPS信息
 */
public class GpsInfo extends BaseBO {

    private boolean valid;
    private String time;
    private String divisionEW;
    private double longitude;
    private String divisionNS;
    private double latitude;
    private int direction;
    private int height;
    private float speed;
    private int satellites;
    private int precision;

    public boolean isValid() {
        return valid;
    }

    public String getTime() {
        return time;
    }

    public String getDivisionEW() {
        return divisionEW;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getDivisionNS() {
        return divisionNS;
    }

    public double getLatitude() {
        return latitude;
    }

    public int getDirection() {
        return direction;
    }

    public int getHeight() {
        return height;
    }

    public float getSpeed() {
        return speed;
    }

    public int getSatellites() {
        return satellites;
    }

    public int getPrecision() {
        return precision;
    }

    @Override
    public void resolve(JSONObject jsonObject) {
        JSONObject paramObject = resolveParamObject(jsonObject);
        if(paramObject != null){
            // The default of -1 makes a missing isValid count as valid; only an explicit 0 marks
            // the fix invalid.
            valid = paramObject.optInt("isValid",-1) != 0;
            time = paramObject.optString("time");
            divisionEW = paramObject.optString("divisionEW");
            // A missing longitude yields NaN from optDouble, and negating NaN still gives NaN.
            double longitude = paramObject.optDouble("longitude");
            // 西经、南纬存为负值
            if(!TextUtils.isEmpty(divisionEW) && !divisionEW.equalsIgnoreCase("E")){
                this.longitude = -longitude;
            }else {
                this.longitude = longitude;
            }
            divisionNS = paramObject.optString("divisionNS");
            double latitude = paramObject.optDouble("latitude");
            // Latitude follows the same rule: an empty letter or N keeps the sign and anything
            // else negates it, e.g. S with 31.2 stores -31.2.
            if(!TextUtils.isEmpty(divisionNS) && !divisionNS.equalsIgnoreCase("N")){
                this.latitude = -latitude;
            }else{
                this.latitude = latitude;
            }
            direction = paramObject.optInt("direction");
            height = paramObject.optInt("height");
            speed = (float)paramObject.optDouble("speed");
            satellites = paramObject.optInt("satellites");
            precision = paramObject.optInt("precision");
        }
    }

    @Override
    public String toJSONString() {
        String str = "";
        JSONObject jsonObject = new JSONObject();
        try{
            JSONObject params = new JSONObject();
            params.put("isValid",valid ? "1" : "0");
            params.put("time",time);
            params.put("divisionEW",divisionEW);
            // Writing the absolute value turns the stored -120.5 back into 120.5, next to
            // divisionEW W. A NaN coordinate or speed makes put throw JSONException, and the
            // method then returns an empty string.
            params.put("longitude",Math.abs(longitude));
            params.put("divisionNS",divisionNS);
            params.put("latitude",Math.abs(latitude));
            params.put("direction",direction);
            params.put("height",height);
            params.put("speed",speed);
            params.put("satellites",satellites);
            params.put("precision",precision);
            addParamObject(jsonObject,params);
            str = jsonObject.toString();
        }catch (JSONException e){
            DebugLog.error(CalverelClient.TAG,e.getMessage());
        }
        return str;
    }
}

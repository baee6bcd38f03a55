/*
 * Holds on-screen display and image settings for a device, filled from a JSON reply by resolve and
 * turned back into a request body by toJSONString. resolve reads the object that
 * resolveParamObject extracts, and toJSONString builds the same keys into an object that
 * addParamObject attaches to a new wrapper, so the key names in both methods must match. On/off
 * flags are read with optInt and written as the strings "1" and "0".
 */
package com.calverel.library.model.param;

import com.calverel.library.CalverelClient;
import com.calverel.library.enums.ImageCapability.OSDTimeFormatType;
import com.calverel.library.enums.ImageCapability.VideoFormatType;
import com.calverel.library.model.ParamItem;
import com.calverel.library.rtsp.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OsdConfig extends BaseBO {
    /**
     * Overlay text entries, each pairing an index with its text; null until resolve finds an
     * "OSDName" array.
     */
    private List<ParamItem> osdNames;
    private OSDTimeFormatType timeFormat;
    private boolean gpsEnabled;
    private boolean speedEnabled;
    private int brightness;
    private int contrast;
    private int saturation;
    private int hue;
    private boolean distortionCalibration;
    private VideoFormatType videoFormat;
    private boolean wdrEnabled;
    private boolean linkageRecEnabled;

    public OsdConfig() {
    }

    public List<ParamItem> getOsdNames() {
        return osdNames;
    }

    public OSDTimeFormatType getTimeFormat() {
        return timeFormat;
    }

    public boolean isGpsEnabled() {
        return gpsEnabled;
    }

    public boolean isSpeedEnabled() {
        return speedEnabled;
    }

    public int getBrightness() {
        return brightness;
    }

    public int getContrast() {
        return contrast;
    }

    public int getSaturation() {
        return saturation;
    }

    public int getHue() {
        return hue;
    }

    public boolean isDistortionCalibration() {
        return distortionCalibration;
    }

    public VideoFormatType getVideoFormat() {
        return videoFormat;
    }

    public boolean isWdrEnabled() {
        return wdrEnabled;
    }

    public boolean isLinkageRecEnabled() {
        return linkageRecEnabled;
    }

    @Override
    public void resolve(JSONObject json) {
        JSONObject jo = resolveParamObject(json);
        if (jo != null) {
            // A missing or non-array "OSDName" leaves osdNames untouched, so the list from an
            // earlier resolve is kept.
            JSONArray array = jo.optJSONArray("OSDName");
            if (array != null) {
                osdNames = new ArrayList<>(array.length());
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    // Non-object entries are skipped, so the list can be shorter than the array; a
                    // missing "index" gives code 0 and a missing "str" gives empty text.
                    if (item != null) {
                        ParamItem paramItem = new ParamItem();
                        paramItem.setCode(item.optInt("index"));
                        paramItem.setText(item.optString("str"));
                        osdNames.add(paramItem);
                    }
                }
            }
            // getValue receives -1 when "OSDtimeFormat" is absent or not numeric; "videoFormat"
            // below works the same way.
            timeFormat = OSDTimeFormatType.getValue(jo.optInt("OSDtimeFormat", -1));
            // optInt also parses numeric strings, so both 1 and "1" give true, while a missing key
            // gives 0 and so false.
            gpsEnabled = jo.optInt("OSDGps") == 1;
            speedEnabled = jo.optInt("OSDSpeed") == 1;
            brightness = jo.optInt("brightness");
            // Contrast uses the key "sontrast" here and in toJSONString, and the two must stay
            // identical for the value to carry across.
            contrast = jo.optInt("sontrast");
            saturation = jo.optInt("saturation");
            hue = jo.optInt("hue");
            distortionCalibration = jo.optInt("distortionCalibration") == 1;
            videoFormat = VideoFormatType.getValue(jo.optInt("videoFormat", -1));
            wdrEnabled = jo.optInt("WDR") == 1;
            linkageRecEnabled = jo.optInt("linkageRec") == 1;
        }
    }

    @Override
    public String toJSONString() {
        JSONObject jo = new JSONObject();
        try {
            JSONObject item = new JSONObject();
            JSONArray jsonArray = new JSONArray();

            // A null or empty list still yields an "OSDName" key holding an empty array.
            if (this.osdNames != null && this.osdNames.size() > 0) {
                for (int i = 0; i < osdNames.size(); i++) {
                    JSONObject itemJ = new JSONObject();
                    itemJ.put("index", this.osdNames.get(i).getCode());
                    itemJ.put("str", this.osdNames.get(i).getText());
                    jsonArray.put(i, itemJ);
                }
            }
            item.put("OSDName", jsonArray);
            // timeFormat and videoFormat are dereferenced without a check, so both must be
            // non-null; a NullPointerException is not caught by the JSONException handler.
            item.put("OSDtimeFormat", this.timeFormat.getType());
            item.put("OSDGps", this.gpsEnabled ? "1" : "0");
            item.put("OSDSpeed", this.speedEnabled ? "1" : "0");
            item.put("brightness", this.brightness);
            item.put("sontrast", this.contrast);
            item.put("saturation", this.saturation);
            item.put("hue", this.hue);
            item.put("distortionCalibration", this.distortionCalibration ? "1" : "0");
            item.put("videoFormat", this.videoFormat.getType());
            item.put("WDR", this.wdrEnabled ? "1" : "0");
            item.put("linkageRec", this.linkageRecEnabled ? "1" : "0");

            addParamObject(jo, item);
            return jo.toString();
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
        }
        return "";
    }
}

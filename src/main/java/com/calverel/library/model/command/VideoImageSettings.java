/*
 * Builds the msgId 187 request that sets per-channel video image options. These cover OSD names,
 * the OSD time format, GPS and speed overlays, four picture levels and a few recording switches.
 * The channel comes from the inherited BaseCommand. toJson writes every flag and level as a JSON
 * number, not as the "1"/"0" strings of ImageSettings, and then passes the result to wrapParams.
 */
package com.calverel.library.model.command;

import com.calverel.library.CalverelClient;
import com.calverel.library.enums.ImageCapability.OSDTimeFormatType;
import com.calverel.library.enums.ImageCapability.VideoFormatType;
import com.calverel.library.model.ParamItem;
import com.calverel.library.rtsp.DebugLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoImageSettings extends BaseCommand {
    /**
     * The setter stores the caller's list by reference, so changes made to that list before toJson
     * runs show up in the output.
     */
    private List<ParamItem> osdNames;
    private OSDTimeFormatType osdTimeFormat;
    private boolean osdGps;
    private boolean osdSpeed;
    /**
     * The four picture levels are passed through unchanged with no range check, and an unset level
     * is sent as 0.
     */
    private int brightness;
    private int contrast;
    private int saturation;
    private int hue;
    private boolean distortionCalibration;
    private VideoFormatType videoFormat;
    private boolean wdr;
    private boolean linkageRec;

    public void setOsdNames(List<ParamItem> osdNames) {
        this.osdNames = osdNames;
    }

    public void setOsdTimeFormat(OSDTimeFormatType osdTimeFormat) {
        this.osdTimeFormat = osdTimeFormat;
    }

    public void setOsdGps(boolean osdGps) {
        this.osdGps = osdGps;
    }

    public void setOsdSpeed(boolean osdSpeed) {
        this.osdSpeed = osdSpeed;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public void setContrast(int contrast) {
        this.contrast = contrast;
    }

    public void setSaturation(int saturation) {
        this.saturation = saturation;
    }

    public void setHue(int hue) {
        this.hue = hue;
    }

    public void setDistortionCalibration(boolean distortionCalibration) {
        this.distortionCalibration = distortionCalibration;
    }

    public void setVideoFormat(VideoFormatType videoFormat) {
        this.videoFormat = videoFormat;
    }

    public void setWdr(boolean wdr) {
        this.wdr = wdr;
    }

    public void setLinkageRec(boolean linkageRec) {
        this.linkageRec = linkageRec;
    }

    @Override
    public String toJson() {
        JSONObject object = new JSONObject();

        try {
            object.put("msgId", 187);

            JSONObject paramObject = new JSONObject();
            paramObject.put("chanNo", channel);
            // A null list omits OSDName. Each item becomes {"index": code, "str": text} in list
            // order, the same shape as in OsdNameSettings.
            if (osdNames != null) {
                JSONArray names = new JSONArray();
                for (int i = 0; i < osdNames.size(); i++) {
                    ParamItem item = osdNames.get(i);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("index", item.getCode());
                    jsonObject.put("str", item.getText());
                    names.put(i, jsonObject);
                }
                paramObject.put("OSDName", names);
            }

            // The two enum fields are optional: when either is null, its key is left out of the
            // message instead of being dereferenced.
            if (osdTimeFormat != null) {
                paramObject.put("OSDtimeFormat", osdTimeFormat.getType());
            }

            // Booleans become 1 or 0 and are always included, so an unset flag is sent as 0 rather
            // than omitted.
            paramObject.put("OSDGps", osdGps ? 1 : 0);
            paramObject.put("OSDSpeed", osdSpeed ? 1 : 0);
            paramObject.put("brightness", brightness);
            paramObject.put("sontrast", contrast);
            paramObject.put("saturation", saturation);
            paramObject.put("hue", hue);
            paramObject.put("distortionCalibration", distortionCalibration ? 1 : 0);
            if (videoFormat != null) {
                paramObject.put("videoFormat", videoFormat.getType());
            }

            paramObject.put("WDR", wdr ? 1 : 0);
            paramObject.put("linkageRec", linkageRec ? 1 : 0);

            // wrapParams runs only after every put has succeeded. A JSONException skips it, logs
            // the message and makes the method return "".
            wrapParams(object, paramObject);
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
            return "";
        }

        return object.toString();
    }
}

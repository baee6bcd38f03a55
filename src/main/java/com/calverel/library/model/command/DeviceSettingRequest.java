/*
 * Serializes the device's general settings into one JSON command. Enum choices become their
 * getType codes as strings, on/off switches become "1" or "0", and the text fields (plate number,
 * train info, volume) are copied as given. toJson then attaches the token via wrapParams. Callers
 * may fill the fields through the setters in any order before calling toJson.
 */
package com.calverel.library.model.command;

import com.calverel.library.CalverelClient;
import com.calverel.library.enums.DeviceCapability.LCDAutoPowerOffType;
import com.calverel.library.enums.DeviceCapability.LanguageType;
import com.calverel.library.enums.DeviceCapability.ScreenSaverTimeType;
import com.calverel.library.enums.DeviceCapability.ShutdownDelayType;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the device settings message, msgId 193. All four
 * enum fields must be set before toJson, or it throws NullPointerException.
 */
public class DeviceSettingRequest extends BaseRequest {

    private LanguageType language;
    private boolean lcdRotate;
    private LCDAutoPowerOffType lcdPowerOff;
    private ShutdownDelayType shutdownDelay;
    private String plateNumber;
    private String trainInfo;
    private boolean btnPressTip;
    private boolean speakerSwitch;
    /**
     * Volume is held as text and sent unchanged; no range is checked here.
     */
    private String volume;
    private boolean waterMark;
    private boolean touchTip;
    private ScreenSaverTimeType screenSaverTime;

    public void setLanguage(LanguageType language) {
        this.language = language;
    }

    public void setLcdRotate(boolean lcdRotate) {
        this.lcdRotate = lcdRotate;
    }

    public void setLcdPowerOff(LCDAutoPowerOffType lcdPowerOff) {
        this.lcdPowerOff = lcdPowerOff;
    }

    public void setShutdownDelay(ShutdownDelayType shutdownDelay) {
        this.shutdownDelay = shutdownDelay;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public void setTrainInfo(String trainInfo) {
        this.trainInfo = trainInfo;
    }

    public void setBtnPressTip(boolean btnPressTip) {
        this.btnPressTip = btnPressTip;
    }

    public void setSpeakerSwitch(boolean speakerSwitch) {
        this.speakerSwitch = speakerSwitch;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public void setWaterMark(boolean waterMark) {
        this.waterMark = waterMark;
    }

    public void setTouchTip(boolean touchTip) {
        this.touchTip = touchTip;
    }

    public void setScreenSaverTime(ScreenSaverTimeType screenSaverTime) {
        this.screenSaverTime = screenSaverTime;
    }

    @Override
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgId", 193);
            JSONObject params = new JSONObject();
            // Every value in this param object is a string. Enum codes pass through
            // String.valueOf, so an int code of 2 is sent as "2", not 2.
            params.put("language", String.valueOf(language.getType()));
            // Several wire keys differ from the field names (LCDRotate, LCDPoweroff). Renaming a
            // field leaves the message unchanged, but editing a key string changes what is sent.
            params.put("LCDRotate", lcdRotate ? "1" : "0");
            params.put("LCDPoweroff", String.valueOf(lcdPowerOff.getType()));
            params.put("shutdownDelay", String.valueOf(shutdownDelay.getType()));
            // A null plateNumber, trainInfo or volume drops that key from the message, since put
            // removes a key whose value is null.
            params.put("plateNumber", plateNumber);
            params.put("trainInfo", trainInfo);
            params.put("btnPressTip", btnPressTip ? "1" : "0");
            params.put("speakerSwitch", speakerSwitch ? "1" : "0");
            params.put("volume", volume);
            params.put("waterMark", waterMark ? "1" : "0");
            params.put("touchTip", touchTip ? "1" : "0");
            params.put("screenSaverTime", String.valueOf(screenSaverTime.getType()));
            wrapParams(jsonObject, params);
            return jsonObject.toString();
        } catch (JSONException e) {
            // A JSONException is only logged, and the method then returns "", so callers must
            // treat an empty result as a failed build.
            DebugLog.error(CalverelClient.TAG, e.getMessage());
        }
        return "";
    }
}

/*
 * Holds the device's general system settings: language, screen and power timers as enum types,
 * on/off switches, and free-text fields such as plate number, train info and volume. resolve
 * decodes each switch from 1/0 and each enum from its numeric code. toJSONString writes switches
 * as the strings "1"/"0" and enums as their getType codes, under the same keys. toJSONString needs
 * all four enum fields set, normally by resolve.
 */
package com.calverel.library.model.param;

import com.calverel.library.CalverelClient;
import com.calverel.library.enums.DeviceCapability.LCDAutoPowerOffType;
import com.calverel.library.enums.DeviceCapability.LanguageType;
import com.calverel.library.enums.DeviceCapability.ScreenSaverTimeType;
import com.calverel.library.enums.DeviceCapability.ShutdownDelayType;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemSetting extends BaseBO{

    /**
     * 语言
     */
    private LanguageType language;
    /**
     * 屏显旋转
     */
    private boolean lcdRotate;
    /**
     * LCD自动关闭
     */
    private LCDAutoPowerOffType lcdPowerOff;
    /**
     * 待机时间
     */
    private ShutdownDelayType shutdownDelay;
    /**
     * 黑匣子编号
     */
    private String plateNumber;
    /**
     * 车次信息
     */
    private String trainInfo;
    /**
     * 按键提示
     */
    private boolean btnPressTip;
    /**
     * 扬声器开关
     */
    private boolean speakerSwitch;
    /**
     * 音量
     */
    private String volume;
    /**
     * 编码时间水印,是/否
     */
    private boolean waterMark;
    /**
     * 触屏提示音，是/否
     */
    private boolean touchTip;
    /**
     * 启动屏保时间
     */
    private ScreenSaverTimeType screenSaverTime;

    public LanguageType getLanguage() {
        return language;
    }

    public boolean isLcdRotate() {
        return lcdRotate;
    }

    public LCDAutoPowerOffType getLcdPowerOff() {
        return lcdPowerOff;
    }

    public ShutdownDelayType getShutdownDelay() {
        return shutdownDelay;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public String getTrainInfo() {
        return trainInfo;
    }

    public boolean isBtnPressTip() {
        return btnPressTip;
    }

    public boolean isSpeakerSwitch() {
        return speakerSwitch;
    }

    public String getVolume() {
        return volume;
    }

    public boolean isWaterMark() {
        return waterMark;
    }

    public boolean isTouchTip() {
        return touchTip;
    }

    public ScreenSaverTimeType getScreenSaverTime() {
        return screenSaverTime;
    }

    @Override
    public void resolve(JSONObject jsonObject) {
        JSONObject paramObject = resolveParamObject(jsonObject);
        if(paramObject != null){

            // Enum keys default to -1 when missing, so LanguageType, LCDAutoPowerOffType,
            // ShutdownDelayType and ScreenSaverTimeType each decide what -1 maps to.
            language = LanguageType.getValue(paramObject.optInt("language",-1));
            // Switches are on only for the value 1; 0, a missing key or any other number reads as
            // off.
            lcdRotate = paramObject.optInt("LCDRotate") == 1;
            lcdPowerOff = LCDAutoPowerOffType.getValue(paramObject.optInt("LCDPoweroff",-1));
            shutdownDelay = ShutdownDelayType.getValue(paramObject.optInt("shutdownDelay",-1));
            plateNumber = paramObject.optString("plateNumber");
            trainInfo = paramObject.optString("trainInfo");
            btnPressTip = paramObject.optInt("btnPressTip") == 1;
            speakerSwitch = paramObject.optInt("speakerSwitch") == 1;
            // volume is kept as a string, so a numeric value such as 5 comes back as "5" and is
            // written back as that string.
            volume = paramObject.optString("volume");
            waterMark = paramObject.optInt("waterMark") == 1;
            touchTip = paramObject.optInt("touchTip") == 1;
            screenSaverTime = ScreenSaverTimeType.getValue(paramObject.optInt("screenSaverTime",-1));
        }
    }

    @Override
    public String toJSONString() {
        String str = "";
        JSONObject jsonObject = new JSONObject();
        try{
            JSONObject params = new JSONObject();
            // Calling getType on a null enum field throws NullPointerException, which is not a
            // JSONException and so is not caught here.
            params.put("language",language.getType());
            // Switches go out as strings; resolve still parses them because optInt converts
            // numeric strings, e.g. "1" to 1.
            params.put("LCDRotate",lcdRotate ? "1" : "0");
            params.put("LCDPoweroff",lcdPowerOff.getType());
            params.put("shutdownDelay",shutdownDelay.getType());
            params.put("plateNumber",plateNumber);
            params.put("trainInfo",trainInfo);
            params.put("btnPressTip",btnPressTip ? "1" : "0");
            params.put("speakerSwitch",speakerSwitch ? "1" : "0");
            params.put("volume",volume);
            params.put("waterMark",waterMark ? "1" : "0");
            params.put("touchTip",touchTip ? "1" : "0");
            params.put("screenSaverTime",screenSaverTime.getType());
            // Key names such as LCDRotate and LCDPoweroff must match those in resolve exactly,
            // including case, or the settings will not survive a round trip.
            addParamObject(jsonObject,params);
            str = jsonObject.toString();
        }catch (JSONException e){
            DebugLog.error(CalverelClient.TAG,e.getMessage());
        }
        return str;
    }
}

/*
 * Mirrors a device's recording and system configuration as fifty-one fields that resolve fills
 * from the param object and toJSONString writes back under the same keys. Settings come in three
 * kinds: enum types built by each type's getValue from a numeric code, on/off flags held as
 * booleans, and strings copied as text. The first eleven getters, getInstance through
 * resetBeatCount, return resolution through language in field order under those names.
 * toJSONString calls getType on every enum field, so those fields must be set, as by a resolve,
 * before it runs; a new instance holds null there.
 */
package com.calverel.library.model.param;

import com.calverel.library.CalverelClient;
import com.calverel.library.enums.DeviceCapability.LCDAutoPowerOffType;
import com.calverel.library.enums.DeviceCapability.LanguageType;
import com.calverel.library.enums.DeviceCapability.ScreenSaverTimeType;
import com.calverel.library.enums.DeviceCapability.ShutdownDelayType;
import com.calverel.library.enums.ImageCapability.AspectRatioType;
import com.calverel.library.enums.ImageCapability.BitRateType;
import com.calverel.library.enums.ImageCapability.EncodeModeType;
import com.calverel.library.enums.ImageCapability.PackageFormatType;
import com.calverel.library.enums.ImageCapability.ResolutionType;
import com.calverel.library.enums.ImageCapability.VideoFormatType;
import com.calverel.library.enums.ImageCapability.VideoQualityType;
import com.calverel.library.enums.IntelligentCapability.SensorType;
import com.calverel.library.enums.NetworkCapability.WifiAutoShutdownType;
import com.calverel.library.enums.StorageCapability.ClipDurationType;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

 /**
 * @ModuleName : 获取录制配置参数
 */

public class RecordConfigParam extends BaseBO {
    /**
     * Each enum field holds whatever its type's getValue returned for the code read; -1 is the
     * code passed when the key is absent.
     */
    private ResolutionType resolution;
    private AspectRatioType aspectRatio;
    private EncodeModeType encodeMode;
    private VideoQualityType videoQuality;
    /**
     * Boolean settings here are true only when the JSON value parses to 1, and are sent back as
     * "1" or "0".
     */
    private boolean distortionCalibration;
    private VideoFormatType videoFormat;
    private PackageFormatType packageFormat;
    private boolean wdr;
    private boolean linkageRec;
    private boolean subRec;
    private LanguageType language;
    private boolean lcdRotate;
    private LCDAutoPowerOffType lcdPowerOff;
    private ShutdownDelayType shutdownDelay;
    /**
     * String settings keep the received text and become "" rather than null after a resolve whose
     * param object was present.
     */
    private String plateNumber;
    private String dateTime;
    private String timeZone;
    private String dst;
    private String trainInfo;
    private boolean btnPressTip;
    private boolean speakerSwitch;
    private String volume;
    private String modeChange;
    private boolean waterMark;
    private boolean touchTip;
    private ScreenSaverTimeType screenSaverTime;
    private boolean mobileData;
    private WifiAutoShutdownType wifiAutoShutdown;
    private String wifiMode;
    private ClipDurationType clipDuration;
    private boolean microphone;
    private boolean cycleRecord;
    private boolean lightOnPrompt;
    private boolean greenLightPrompt;
    private boolean frontVehicleStartingPrompt;
    private boolean motionDetect;
    private boolean speedLimitDetection;
    private boolean fatiguedDrivingAlert;
    /**
     * Kept as a string, so any value the device sends survives a round trip, not just 0 or 1.
     */
    private String speedingPrompt;
    private boolean sdAbnormalTip;
    private SensorType gSensorSensitivity;
    private boolean parkingSurveillance;
    /**
     * Read and written under the key partMontorThreshold, which is spelled differently from the
     * field.
     */
    private String partMonitorThreshold;// 驻车视频流检测阀值
    private boolean gps;
    private String recordStatus;
    private String horizonVanishLine;
    private boolean faceDetect;
    /**
     * The only enum built from a double, so a fractional code reaches BitRateType.getValue
     * unchanged.
     */
    private BitRateType bitRate;
    private boolean osdGps;
    private boolean osdSpeed;
    private boolean captureAll;

    public ResolutionType getInstance() {
        return resolution;
    }

    public AspectRatioType getMsgCounter() {
        return aspectRatio;
    }

    public EncodeModeType getResultCode() {
        return encodeMode;
    }

    public VideoQualityType isTokenValid() {
        return videoQuality;
    }

    public boolean isConnecting() {
        return distortionCalibration;
    }

    public VideoFormatType isRtspConnected() {
        return videoFormat;
    }

    public PackageFormatType getCountry() {
        return packageFormat;
    }

    /**
     * clearCallbacks, startHeartbeat and stopHeartbeat only return the wdr, linkageRec and subRec
     * flags; they change no state.
     */
    public boolean clearCallbacks() {
        return wdr;
    }

    public boolean startHeartbeat() {
        return linkageRec;
    }

    public boolean stopHeartbeat() {
        return subRec;
    }

    /**
     * resetBeatCount only returns language and resets nothing.
     */
    public LanguageType resetBeatCount() {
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

    public String getDateTime() {
        return dateTime;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getDst() {
        return dst;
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

    public String getModeChange() {
        return modeChange;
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

    public boolean isMobileData() {
        return mobileData;
    }

    public WifiAutoShutdownType getWifiAutoShutdown() {
        return wifiAutoShutdown;
    }

    public String getWifiMode() {
        return wifiMode;
    }

    public ClipDurationType getClipDuration() {
        return clipDuration;
    }

    public boolean isMicrophone() {
        return microphone;
    }

    public boolean isCycleRecord() {
        return cycleRecord;
    }

    public boolean isLightOnPrompt() {
        return lightOnPrompt;
    }

    public boolean isGreenLightPrompt() {
        return greenLightPrompt;
    }

    public boolean isFrontVehicleStartingPrompt() {
        return frontVehicleStartingPrompt;
    }

    public boolean isMotionDetect() {
        return motionDetect;
    }

    public boolean isSpeedLimitDetection() {
        return speedLimitDetection;
    }

    public boolean isFatiguedDrivingAlert() {
        return fatiguedDrivingAlert;
    }

    public String getSpeedingPrompt() {
        return speedingPrompt;
    }

    public boolean isSdAbnormalTip() {
        return sdAbnormalTip;
    }

    /**
     * Returns the value read from the key gSensorSensitity.
     */
    public SensorType getGSensorSensitivity() {
        return gSensorSensitivity;
    }

    public boolean isParkingSurveillance() {
        return parkingSurveillance;
    }

    public String getPartMonitorThreshold() {
        return partMonitorThreshold;
    }

    public boolean isGps() {
        return gps;
    }

    public String getRecordStatus() {
        return recordStatus;
    }

    public String getHorizonVanishLine() {
        return horizonVanishLine;
    }

    public boolean isFaceDetect() {
        return faceDetect;
    }

    public BitRateType getBitRate() {
        return bitRate;
    }

    public boolean isOsdSpeed() {
        return osdSpeed;
    }

    public boolean isOsdGps() {
        return osdGps;
    }

    public boolean isCaptureAll() {
        return captureAll;
    }

    public RecordConfigParam() {
    }

    @Override
    public void resolve(JSONObject object) {
        // When resolveParamObject returns null nothing is assigned, so the instance keeps its
        // earlier values: null enums and strings and false flags on a new one.
        final JSONObject param = resolveParamObject(object);
        if (param != null) {
            // Enum keys default to -1 when absent, so getValue receives -1 rather than 0 for a
            // missing key; what it returns for -1 depends on each enum type.
            resolution = ResolutionType.getValue(param.optInt("resolution", -1));
            aspectRatio = AspectRatioType.getValue(param.optInt("aspectRatio", -1));
            encodeMode = EncodeModeType.getValue((param.optInt("encodeMode", -1)));
            videoQuality = VideoQualityType.getValue(param.optInt("videoQuality", -1));
            // Flags use plain optInt, so a missing key, a non-numeric value or any number other
            // than 1 gives false, while the string "1" parses as 1.
            distortionCalibration = param.optInt("distortionCalibration") == 1;
            videoFormat = VideoFormatType.getValue(param.optInt("videoFormat", -1));
            packageFormat = PackageFormatType.getValue(param.optInt("packageFormat", -1));
            // Several keys differ in case from their fields: WDR, LCDRotate, LCDPoweroff, DST,
            // SDAbnormalTip, OSDGps and OSDSpeed; toJSONString writes the same spellings.
            wdr = param.optInt("WDR") == 1;
            linkageRec = param.optInt("linkageRec") == 1;
            subRec = param.optInt("subRec") == 1;
            language = LanguageType.getValue(param.optInt("language", -1));
            lcdRotate = param.optInt("LCDRotate") == 1;
            lcdPowerOff = LCDAutoPowerOffType.getValue(param.optInt("LCDPoweroff", -1));
            shutdownDelay = ShutdownDelayType.getValue(param.optInt("shutdownDelay", -1));
            // optString returns "" for an absent key.
            plateNumber = param.optString("plateNumber");
            dateTime = param.optString("dateTime");
            timeZone = param.optString("timeZone");
            dst = param.optString("DST");
            trainInfo = param.optString("trainInfo");
            btnPressTip = param.optInt("btnPressTip") == 1;
            speakerSwitch = param.optInt("speakerSwitch") == 1;
            // A numeric value becomes its text, e.g. a volume of 5 is stored as "5" and written
            // back as that string, not as a number.
            volume = param.optString("volume");
            modeChange = param.optString("modeChange");
            waterMark = param.optInt("waterMark") == 1;
            touchTip = param.optInt("touchTip") == 1;
            screenSaverTime = ScreenSaverTimeType.getValue(param.optInt("screenSaverTime", -1));
            mobileData = param.optInt("mobileData") == 1;
            wifiAutoShutdown = WifiAutoShutdownType.getValue(param.optInt("wifiAutoShutdown", -1));
            wifiMode = param.optString("wifiMode");
            clipDuration = ClipDurationType.getValue(param.optInt("clipDuration", -1));
            microphone = param.optInt("microphone") == 1;
            cycleRecord = param.optInt("cycleRecord") == 1;
            lightOnPrompt = param.optInt("lightOnPrompt") == 1;
            greenLightPrompt = param.optInt("greenLightPrompt") == 1;
            frontVehicleStartingPrompt = param.optInt("frontVehicleStartingPrompt") == 1;
            motionDetect = param.optInt("motionDetect") == 1;
            speedLimitDetection = param.optInt("speedLimitDetection") == 1;
            fatiguedDrivingAlert = param.optInt("fatiguedDrivingAlert") == 1;
            // Read as text here, while DriveAlertParam reads the same key as a 1 or 0 flag.
            speedingPrompt = param.optString("speedingPrompt");
            sdAbnormalTip = param.optInt("SDAbnormalTip") == 1;
            // The key is spelled gSensorSensitity, and toJSONString uses the same spelling, so
            // both must change together.
            gSensorSensitivity = SensorType.getValue(param.optInt("gSensorSensitity", -1));
            parkingSurveillance = param.optInt("parkingSurveillance") == 1;
            partMonitorThreshold = param.optString("partMontorThreshold");
            gps = param.optInt("gps") == 1;
            recordStatus = param.optString("recordStatus");
            horizonVanishLine = param.optString("horizonVanishLine");
            faceDetect = param.optInt("faceDetect") == 1;
            // Read with optDouble and default -1: e.g. 2.5 passes as 2.5, a whole number 3 as 3.0,
            // and a numeric string is parsed.
            bitRate = BitRateType.getValue(param.optDouble("bitRate", -1));
            osdGps = param.optInt("OSDGps") == 1;
            osdSpeed = param.optInt("OSDSpeed") == 1;
            // captureAll is the last key read; toJSONString writes the same set of keys, so a
            // resolved instance serializes every setting it received.
            captureAll = param.optInt("captureAll") == 1;
        }
    }

    @Override
    public String toJSONString() {

        JSONObject body = new JSONObject();
        try {
            JSONObject param = new JSONObject();
            // Each enum goes out as its getType() code, the form resolve reads back through
            // getValue.
            param.put("resolution", resolution.getType());
            param.put("aspectRatio", aspectRatio.getType());
            param.put("encodeMode", encodeMode.getType());
            param.put("videoQuality", videoQuality.getType());
            // Flags go out as the strings "1" or "0", which resolve's optInt reads back to the
            // same value.
            param.put("distortionCalibration", distortionCalibration ? "1" : "0");
            param.put("videoFormat", videoFormat.getType());
            param.put("packageFormat", packageFormat.getType());
            param.put("WDR", wdr ? "1" : "0");
            param.put("linkageRec", linkageRec ? "1" : "0");
            param.put("subRec", subRec ? "1" : "0");
            param.put("language", language.getType());
            param.put("LCDRotate", lcdRotate ? "1" : "0");
            param.put("LCDPoweroff", lcdPowerOff.getType());
            param.put("shutdownDelay", shutdownDelay.getType());
            // Strings go out unchanged; a null string, as on a new instance, makes org.json omit
            // that key.
            param.put("plateNumber", plateNumber);
            param.put("dateTime", dateTime);
            param.put("timeZone", timeZone);
            param.put("DST", dst);
            param.put("trainInfo", trainInfo);
            param.put("btnPressTip", btnPressTip ? "1" : "0");
            param.put("speakerSwitch", speakerSwitch ? "1" : "0");
            param.put("volume", volume);
            param.put("modeChange", modeChange);
            param.put("waterMark", waterMark ? "1" : "0");
            param.put("touchTip", touchTip ? "1" : "0");
            param.put("screenSaverTime", screenSaverTime.getType());
            param.put("mobileData", mobileData ? "1" : "0");
            param.put("wifiAutoShutdown", wifiAutoShutdown.getType());
            param.put("wifiMode", wifiMode);
            param.put("clipDuration", clipDuration.getType());
            param.put("microphone", microphone ? "1" : "0");
            param.put("cycleRecord", cycleRecord ? "1" : "0");
            param.put("lightOnPrompt", lightOnPrompt ? "1" : "0");
            param.put("greenLightPrompt", greenLightPrompt ? "1" : "0");
            param.put("frontVehicleStartingPrompt", frontVehicleStartingPrompt ? "1" : "0");
            param.put("motionDetect", motionDetect ? "1" : "0");
            param.put("speedLimitDetection", speedLimitDetection ? "1" : "0");
            param.put("fatiguedDrivingAlert", fatiguedDrivingAlert ? "1" : "0");
            // Written as the held text, so a value such as "2" read by resolve is sent back as
            // "2".
            param.put("speedingPrompt", speedingPrompt);
            param.put("SDAbnormalTip", sdAbnormalTip ? "1" : "0");
            // Same key spelling as resolve reads, so a round trip keeps the sensitivity.
            param.put("gSensorSensitity", gSensorSensitivity.getType());
            param.put("parkingSurveillance", parkingSurveillance ? "1" : "0");
            // Same key spelling as resolve reads for the threshold.
            param.put("partMontorThreshold", partMonitorThreshold);
            param.put("gps", gps ? "1" : "0");
            param.put("recordStatus", recordStatus);
            param.put("horizonVanishLine", horizonVanishLine);
            param.put("faceDetect", faceDetect ? "1" : "0");
            // bitRate goes out as whatever BitRateType.getType returns.
            param.put("bitRate", bitRate.getType());
            param.put("OSDGps", osdGps ? "1" : "0");
            param.put("OSDSpeed", osdSpeed ? "1" : "0");
            param.put("captureAll", captureAll ? "1" : "0");
            // addParamObject receives the body and the filled param object, and the body is then
            // returned as text.
            addParamObject(body, param);
            return body.toString();
        } catch (JSONException e) {
            // A JSONException is logged under CalverelClient.TAG and an empty string returned, so
            // callers get "" instead of an exception.
            DebugLog.error(CalverelClient.TAG, e.getMessage());
            return "";
        }
    }
}

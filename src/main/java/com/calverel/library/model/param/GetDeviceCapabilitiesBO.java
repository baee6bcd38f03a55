/*
 * Holds the capability report a device returns, filled from a JSON response by resolve and then
 * read through plain getters. resolve takes the parameter object from the inherited
 * resolveParamObject and fills three kinds of state. These are counts and min/max bounds read with
 * optInt, lists of raw channel numbers or of descriptions looked up from numeric codes, and has*
 * flags that only record whether a key is present. The getters hand back the internal lists
 * themselves, and a list is null when its key never arrived.
 */
package com.calverel.library.model.param;

import com.calverel.library.enums.DeviceCapability.CharacterSetType;
import com.calverel.library.enums.DeviceCapability.DeviceModeType;
import com.calverel.library.enums.DeviceCapability.LCDAutoPowerOffType;
import com.calverel.library.enums.DeviceCapability.LanguageType;
import com.calverel.library.enums.DeviceCapability.ScreenSaverTimeType;
import com.calverel.library.enums.DeviceCapability.ShutdownDelayType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Once resolved, every field is a primitive or an ArrayList of Integer or String, which keeps the
 * object serializable.
 */
public class GetDeviceCapabilitiesBO extends BaseBO implements Serializable {
    /**
     * Counts stay 0 until resolve runs, and they also read 0 when a key is missing or not numeric,
     * since optInt falls back to 0.
     */
    private int mChanNum;
    private int mVoiceChanNum;
    private int mStreamNum;
    /**
     * The five channel and stream lists keep the raw integers from the device. The String lists
     * further down hold descriptions looked up from codes.
     */
    private List<Integer> mCfgChanList;
    private List<Integer> mMainStreamPreviewList;
    private List<Integer> mSubStreamPreviewList;
    private List<Integer> mMainStreamRecordList;
    private List<Integer> mSubStreamRecordList;
    private List<String> mLanguageList;
    /**
     * Each has* field is false until resolve sees its key. For the plateNumber, trainInfo and
     * volume groups, the flag also tells whether the matching min and max carry real data.
     */
    private boolean hasLCDRotate;
    private List<String> mShutdownDelayList;
    private boolean hasPlateNumber;
    /**
     * Min and max stay 0 when the group is absent, so check hasPlateNumber first; a 0 on its own
     * does not show whether the device sent a bound.
     */
    private int mPlateNumberMin;
    private int mPlateNumberMax;
    private boolean hasRemoteUpgrade;
    private boolean hasLocalUpgrade;
    private boolean hasParamRestore;
    private boolean hasPlatformConnect;
    private boolean hasTrainInfo;
    private int mTrainInfoMin;
    private int mTrainInfoMax;
    private boolean hasTimeAxis;
    private boolean hasBtnPressTip;
    private boolean hasSpeakerSwitch;
    private boolean hasVolume;
    private int mVolumeMin;
    private int mVolumeMax;
    private boolean hasDeleteFile;
    private boolean hasWaterMark;
    private boolean hasTouchTip;
    private List<String> mLCDPowerOffList;
    private List<String> mDeviceMode;
    private List<String> mScreenSaverTime;
    private boolean hasFirmwareUpgrade;
    private boolean hasDeviceInfo;
    private boolean hasRestart;
    private List<String> mCharacterSet;
    private boolean hasCustomCmd;
    private boolean hasFaceDetect;

    public int getChanNum() {
        return mChanNum;
    }

    public int getVoiceChanNum() {
        return mVoiceChanNum;
    }

    public int getStreamNum() {
        return mStreamNum;
    }

    /**
     * Returns the list built in resolve without copying it, so changes made by the caller alter
     * this object. It is null if cfgChan was absent or not an array.
     */
    public List<Integer> getCfgChanList() {
        return mCfgChanList;
    }

    public List<Integer> getMainStreamPreviewList() {
        return mMainStreamPreviewList;
    }

    public List<Integer> getMainStreamRecordList() {
        return mMainStreamRecordList;
    }

    public List<Integer> getSubStreamPreviewList() {
        return mSubStreamPreviewList;
    }

    public List<Integer> getSubStreamRecordList() {
        return mSubStreamRecordList;
    }

    public List<String> getLanguageList() {
        return mLanguageList;
    }

    public boolean hasLCDRotate() {
        return hasLCDRotate;
    }

    public List<String> getShutdownDelayList() {
        return mShutdownDelayList;
    }

    public boolean hasPlateNumber() {
        return hasPlateNumber;
    }

    public int getPlateNumberMin() {
        return mPlateNumberMin;
    }

    public int getPlateNumberMax() {
        return mPlateNumberMax;
    }

    public boolean hasRemoteUpgrade() {
        return hasRemoteUpgrade;
    }

    public boolean hasLocalUpgrade() {
        return hasLocalUpgrade;
    }

    public boolean hasParamRestore() {
        return hasParamRestore;
    }

    public boolean hasPlatformConnect() {
        return hasPlatformConnect;
    }

    public boolean hasTrainInfo() {
        return hasTrainInfo;
    }

    public int getTrainInfoMin() {
        return mTrainInfoMin;
    }

    public int getTrainInfoMax() {
        return mTrainInfoMax;
    }

    public boolean hasTimeAxis() {
        return hasTimeAxis;
    }

    public boolean hasBtnPressTip() {
        return hasBtnPressTip;
    }

    public boolean hasSpeakerSwitch() {
        return hasSpeakerSwitch;
    }

    public boolean hasVolume() {
        return hasVolume;
    }

    public int getVolumeMin() {
        return mVolumeMin;
    }

    public int getVolumeMax() {
        return mVolumeMax;
    }

    public boolean hasDeleteFile() {
        return hasDeleteFile;
    }

    public boolean hasWaterMark() {
        return hasWaterMark;
    }

    public boolean hasTouchTip() {
        return hasTouchTip;
    }

    public List<String> getLCDPowerOffList() {
        return mLCDPowerOffList;
    }

    public List<String> getDeviceMode() {
        return mDeviceMode;
    }

    public List<String> getScreenSaverTime() {
        return mScreenSaverTime;
    }

    public boolean hasFirmwareUpgrade() {
        return hasFirmwareUpgrade;
    }

    public boolean hasDeviceInfo() {
        return hasDeviceInfo;
    }

    public boolean hasRestart() {
        return hasRestart;
    }

    public List<String> getCharacterSet() {
        return mCharacterSet;
    }

    public boolean hasCustomCmd() {
        return hasCustomCmd;
    }

    public boolean hasFaceDetect() {
        return hasFaceDetect;
    }

    /**
     * Counts and the plain key-presence flags are overwritten on every call. Lists and the
     * plateNumber, trainInfo and volume groups are written only when present in the response. A
     * second call with a response that lacks them therefore keeps the earlier values.
     */
    @Override
    public void resolve(JSONObject jsonObject) {
        JSONObject paramObject = resolveParamObject(jsonObject);
        // When resolveParamObject yields null, resolve returns without touching any field. Every
        // value then keeps its previous state, which is the Java default on a fresh object.
        if (paramObject != null) {
            mChanNum = paramObject.optInt("chanNum");
            mVoiceChanNum = paramObject.optInt("voiceChanNum");
            mStreamNum = paramObject.optInt("streamNum");

            // optJSONArray returns null both for a missing key and for a value that is not an
            // array, and in either case the list keeps its earlier value. Elements that are not
            // numbers become 0: [1, "2", "x"] gives [1, 2, 0], because optInt also parses numeric
            // strings.
            JSONArray cfgArray = paramObject.optJSONArray("cfgChan");
            if (cfgArray != null) {
                mCfgChanList = new ArrayList<>();
                for (int i = 0; i < cfgArray.length(); i++) {
                    mCfgChanList.add(cfgArray.optInt(i));
                }
            }

            JSONArray mainStreamPreviewArray = paramObject.optJSONArray("mainStreamPreview");
            if (mainStreamPreviewArray != null) {
                mMainStreamPreviewList = new ArrayList<>();
                for (int i = 0; i < mainStreamPreviewArray.length(); i++) {
                    mMainStreamPreviewList.add(mainStreamPreviewArray.optInt(i));
                }
            }

            JSONArray subStreamPreviewArray = paramObject.optJSONArray("subStreamPreview");
            if (subStreamPreviewArray != null) {
                mSubStreamPreviewList = new ArrayList<>();
                for (int i = 0; i < subStreamPreviewArray.length(); i++) {
                    mSubStreamPreviewList.add(subStreamPreviewArray.optInt(i));
                }
            }

            JSONArray mainStreamRecordArray = paramObject.optJSONArray("mainStreamRecord");
            if (mainStreamRecordArray != null) {
                mMainStreamRecordList = new ArrayList<>();
                for (int i = 0; i < mainStreamRecordArray.length(); i++) {
                    mMainStreamRecordList.add(mainStreamRecordArray.optInt(i));
                }
            }

            JSONArray subStreamRecordArray = paramObject.optJSONArray("subStreamRecord");
            if (subStreamRecordArray != null) {
                mSubStreamRecordList = new ArrayList<>();
                for (int i = 0; i < subStreamRecordArray.length(); i++) {
                    mSubStreamRecordList.add(subStreamRecordArray.optInt(i));
                }
            }

            JSONArray languageArray = paramObject.optJSONArray("language");
            if (languageArray != null) {
                mLanguageList = new ArrayList<>();
                for (int i = 0; i < languageArray.length(); i++) {
                    // Each language code is replaced by its description string, so the list holds
                    // text rather than codes. The same pattern serves shutdownDelay, LCDPoweroff,
                    // deviceMode, screenSaverTime and characterSet.
                    mLanguageList.add(LanguageType.getDescriptionByType(languageArray.optInt(i)));
                }
            }

            // has() only tests for the key, so any value sets the flag; even "LCDRotate": 0 or
            // false gives true.
            hasLCDRotate = paramObject.has("LCDRotate");

            JSONArray shutdownDelayArray = paramObject.optJSONArray("shutdownDelay");
            if (shutdownDelayArray != null) {
                mShutdownDelayList = new ArrayList<>();
                for (int i = 0; i < shutdownDelayArray.length(); i++) {
                    mShutdownDelayList.add(ShutdownDelayType.getDescriptionByType(shutdownDelayArray.optInt(i)));
                }
            }

            // The group counts only if its value is a JSON object. "plateNumber": {"min": 5,
            // "max": 8} sets the flag with bounds 5 and 8, while "plateNumber": 5 leaves all three
            // fields untouched. A missing min or max inside the object reads as 0.
            JSONObject plateNumberObject = paramObject.optJSONObject("plateNumber");
            if (plateNumberObject != null) {
                hasPlateNumber = true;
                mPlateNumberMin = plateNumberObject.optInt("min");
                mPlateNumberMax = plateNumberObject.optInt("max");
            }

            // These upgrade, restore and connection flags come from key presence alone, and their
            // values are never read.
            hasRemoteUpgrade = paramObject.has("remoteUpgrade");
            hasLocalUpgrade = paramObject.has("localUpgrade");
            hasParamRestore = paramObject.has("paramRestore");
            hasPlatformConnect = paramObject.has("platformConnect");

            // Parsed like plateNumber: the flag turns true only for an object value, and the
            // bounds come from its min and max.
            JSONObject trainInfoObject = paramObject.optJSONObject("trainInfo");
            if (trainInfoObject != null) {
                hasTrainInfo = true;
                mTrainInfoMin = trainInfoObject.optInt("min");
                mTrainInfoMax = trainInfoObject.optInt("max");
            }

            hasTimeAxis = paramObject.has("timeAxis");
            hasBtnPressTip = paramObject.has("btnPressTip");
            hasSpeakerSwitch = paramObject.has("speakerSwitch");

            // Same shape for volume: {"min": 0, "max": 15} makes the getters report 0 and 15. Only
            // hasVolume tells a real minimum of 0 apart from a missing group.
            JSONObject volumeObject = paramObject.optJSONObject("volume");
            if (volumeObject != null) {
                hasVolume = true;
                mVolumeMin = volumeObject.optInt("min");
                mVolumeMax = volumeObject.optInt("max");
            }

            hasDeleteFile = paramObject.has("deleteFile");
            hasWaterMark = paramObject.has("waterMark");
            hasTouchTip = paramObject.has("touchTip");

            // The response key is spelled LCDPoweroff. Its codes go through
            // LCDAutoPowerOffType.getDescription, a different lookup from the getDescriptionByType
            // used for the other coded lists.
            JSONArray lcdPowerOffArray = paramObject.optJSONArray("LCDPoweroff");
            if (lcdPowerOffArray != null) {
                mLCDPowerOffList = new ArrayList<>();
                for (int i = 0; i < lcdPowerOffArray.length(); i++) {
                    mLCDPowerOffList.add(LCDAutoPowerOffType.getDescription(lcdPowerOffArray.optInt(i)));
                }
            }

            JSONArray deviceModeArray = paramObject.optJSONArray("deviceMode");
            if (deviceModeArray != null) {
                mDeviceMode = new ArrayList<>();
                for (int i = 0; i < deviceModeArray.length(); i++) {
                    mDeviceMode.add(DeviceModeType.getDescriptionByType(deviceModeArray.optInt(i)));
                }
            }

            JSONArray screenSaverTimeArray = paramObject.optJSONArray("screenSaverTime");
            if (screenSaverTimeArray != null) {
                mScreenSaverTime = new ArrayList<>();
                for (int i = 0; i < screenSaverTimeArray.length(); i++) {
                    mScreenSaverTime.add(ScreenSaverTimeType.getDescriptionByType(screenSaverTimeArray.optInt(i)));
                }
            }

            hasFirmwareUpgrade = paramObject.has("firmwareUpgrade");
            hasRestart = paramObject.has("restart");
            hasDeviceInfo = paramObject.has("deviceInfo");

            JSONArray characterSetArray = paramObject.optJSONArray("characterSet");
            if (characterSetArray != null) {
                mCharacterSet = new ArrayList<>();
                for (int i = 0; i < characterSetArray.length(); i++) {
                    mCharacterSet.add(CharacterSetType.getDescriptionByType(characterSetArray.optInt(i)));
                }
            }

            hasCustomCmd = paramObject.has("customCmd");
            hasFaceDetect = paramObject.has("faceDetect");
        }
    }
}

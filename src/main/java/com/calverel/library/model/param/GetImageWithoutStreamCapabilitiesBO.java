/*
 * Parses a multimedia image capability response into OSD settings, picture adjustment ranges,
 * feature flags and protocol lists. resolve takes the parameter object from the inherited
 * resolveParamObject and walks it in one pass. Integer-code arrays become description lists
 * through the ImageCapability types, nested min/max objects set a has-flag plus two bounds, and
 * bare key presence sets the remaining flags. The getters only read those fields, so they return
 * null, false or 0 until resolve has found the matching key.
 */
package com.calverel.library.model.param;

import com.calverel.library.enums.ImageCapability.OSDTimeFormatType;
import com.calverel.library.enums.ImageCapability.PicQualityType;
import com.calverel.library.enums.ImageCapability.PicSizeType;
import com.calverel.library.enums.ImageCapability.PlaybackProtocolType;
import com.calverel.library.enums.ImageCapability.PreviewProtocolType;
import com.calverel.library.enums.ImageCapability.VideoFormatType;
import com.calverel.library.enums.ImageCapability.VideoStreamType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 多媒体图像能力集BO
 */
public class GetImageWithoutStreamCapabilitiesBO extends BaseBO implements Serializable {

    /**
     * OSD层图层数量
     */
    private int mOSDNameNum;
    /**
     * OSD图层名字最大长度
     */
    private int mOSDNameMaxLen;
    /**
     * OSD时间格式列表
     */
    private List<String> mOSDTimeFormatList;
    /**
     * 是否支持OSDGPS
     */
    private boolean hasOSDGps;
    /**
     * 是否支持OSDSpeed
     */
    private boolean hasOSDSpeed;
    /**
     * 是否支持调节亮度
     */
    private boolean hasBrightness;
    /**
     * 亮度参数最小值
     */
    private int mBrightnessMin;
    /**
     * 亮度参数最大值
     */
    private int mBrightnessMax;
    /**
     * 是否支持调节对比度
     */
    private boolean hasContrast;
    /**
     * 对比度参数最小值
     */
    private int mContrastMin;
    /**
     * 对比度参数最大值
     */
    private int mContrastMax;
    /**
     * 是否支持调节饱和度
     */
    private boolean hasSaturation;
    /**
     * 饱和度参数最小值
     */
    private int mSaturationMin;
    /**
     * 饱和度参数最大值
     */
    private int mSaturationMax;
    /**
     * 是否支持调节色度
     */
    private boolean hasHue;
    /**
     * 色度参数最小值
     */
    private int mHueMin;
    /**
     * 色度参数最大值
     */
    private int mHueMax;
    /**
     * 是否具备畸变校正
     */
    private boolean hasDistortionCalibration;
    /**
     * 视频格式列表
     */
    private List<String> mVideoFormatList;
    /**
     * 图片尺寸列表
     */
    private List<String> mPicSizeList;
    /**
     * 图片质量列表
     */
    private List<String> mPicQualityList;
    /**
     * 码流类型列表
     */
    private List<String> mStreamTypeList;
    /**
     * 是否支持宽动态
     */
    private boolean hasWDR;
    /**
     * 是否支持联动录像
     */
    private boolean hasLinkageRec;
    /**
     * 是否支持设置水平灭点线
     */
    private boolean hasHorizonVanishLine;
    /**
     * 灭点线参数最小值
     */
    private int mHorizonVanishLineMin;
    /**
     * 灭点线参数最大值
     */
    private int mHorizonVanishLineMax;
    /**
     * 是否支持设置垂直灭点线
     */
    private boolean hasVerticalVanishLine;
    /**
     * 灭点线参数最小值
     */
    private int mVerticalVanishLineMin;
    /**
     * 灭点线参数最大值
     */
    private int mVerticalVanishLineMax;
    /**
     * 监控回传媒体流中视频回传支持的协议列表
     */
    private List<String> mPreviewProtocolTypeList;
    /**
     * 回放中媒体流中视频回传支持的协议列表
     */
    private List<String> mPlaybackProtocolTypeList;

    /**
     * Stays 0 both when the OSDName object is missing and when it lacks num, since optInt defaults
     * to 0.
     */
    public int getOSDNameNum() {
        return mOSDNameNum;
    }

    public int getOSDNameMaxLen() {
        return mOSDNameMaxLen;
    }

    public List<String> getOSDTimeFormatList() {
        return mOSDTimeFormatList;
    }

    public boolean hasOSDGps() {
        return hasOSDGps;
    }

    public boolean hasOSDSpeed() {
        return hasOSDSpeed;
    }

    public boolean hasBrightness() {
        return hasBrightness;
    }

    /**
     * Meaningful only when hasBrightness is true. Otherwise it reads 0, which looks like a valid
     * bound, so check the flag first.
     */
    public int getBrightnessMin() {
        return mBrightnessMin;
    }

    public int getBrightnessMax() {
        return mBrightnessMax;
    }

    public boolean hasContrast() {
        return hasContrast;
    }

    public int getContrastMin() {
        return mContrastMin;
    }

    public int getContrastMax() {
        return mContrastMax;
    }

    public boolean hasSaturation() {
        return hasSaturation;
    }

    public int getSaturationMin() {
        return mSaturationMin;
    }

    public int getSaturationMax() {
        return mSaturationMax;
    }

    public boolean hasHue() {
        return hasHue;
    }

    public int getHueMin() {
        return mHueMin;
    }

    public int getHueMax() {
        return mHueMax;
    }

    public boolean hasDistortionCalibration() {
        return hasDistortionCalibration;
    }

    public List<String> getVideoFormatList() {
        return mVideoFormatList;
    }

    public List<String> getPicSizeList() {
        return mPicSizeList;
    }

    public List<String> getPicQualityList() {
        return mPicQualityList;
    }

    public List<String> getStreamTypeList() {
        return mStreamTypeList;
    }

    public boolean hasWDR() {
        return hasWDR;
    }

    public boolean hasLinkageRec() {
        return hasLinkageRec;
    }

    public boolean hasHorizonVanishLine() {
        return hasHorizonVanishLine;
    }

    public int getHorizonVanishLineMin() {
        return mHorizonVanishLineMin;
    }

    public int getHorizonVanishLineMax() {
        return mHorizonVanishLineMax;
    }

    public boolean hasVerticalVanishLine() {
        return hasVerticalVanishLine;
    }

    public int getVerticalVanishLineMin() {
        return mVerticalVanishLineMin;
    }

    public int getVerticalVanishLineMax() {
        return mVerticalVanishLineMax;
    }

    /**
     * Returns the internal list; null means no previewProtocol array was reported or resolve has
     * not run.
     */
    public List<String> getPreviewProtocolTypeList() {
        return mPreviewProtocolTypeList;
    }

    public List<String> getPlaybackProtocolTypeList() {
        return mPlaybackProtocolTypeList;
    }

    /**
     * Sections stand alone, so a missing or mistyped key skips only its own part. Range flags are
     * only ever set to true, and bounds, lists and OSD values are assigned only when present,
     * whereas key-presence flags such as hasOSDGps are reassigned on each call. Reusing an
     * instance for a second response therefore keeps some values from the first.
     */
    @Override
    public void resolve(JSONObject object) {
        JSONObject paramObject = resolveParamObject(object);
        if (paramObject != null) {
            JSONObject obj = paramObject.optJSONObject("OSDName");
            if (obj != null) {
                mOSDNameNum = obj.optInt("num");
                mOSDNameMaxLen = obj.optInt("maxLen");
            }

            // optJSONArray returns null for a missing key and for a non-array value alike, leaving
            // the list null. An empty array gives an empty list instead.
            JSONArray array = paramObject.optJSONArray("OSDtimeFormat");
            if (array != null) {
                mOSDTimeFormatList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    // optInt reads non-numeric elements as 0, which is then looked up as code 0,
                    // and truncates a fractional code such as 1.7 to 1.
                    mOSDTimeFormatList.add(OSDTimeFormatType.getDescriptionByType(array.optInt(i)));
                }
            }

            // has checks only that the key exists, so "OSDGps": false still reports support.
            hasOSDGps = paramObject.has("OSDGps");
            hasOSDSpeed = paramObject.has("OSDSpeed");

            // A present object counts as support even when it is empty. {} sets hasBrightness true
            // with both bounds 0, and {"min": 0, "max": 255} stores exactly those values, with no
            // ordering check.
            obj = paramObject.optJSONObject("brightness");
            if (obj != null) {
                hasBrightness = true;
                mBrightnessMin = obj.optInt("min");
                mBrightnessMax = obj.optInt("max");
            }
            // The contrast range is read from the key spelled "sontrast". A response that carries
            // only a "contrast" key leaves hasContrast false and both bounds 0.
            obj = paramObject.optJSONObject("sontrast");
            if (obj != null) {
                hasContrast = true;
                mContrastMin = obj.optInt("min");
                mContrastMax = obj.optInt("max");
            }
            obj = paramObject.optJSONObject("saturation");
            if (obj != null) {
                hasSaturation = true;
                mSaturationMin = obj.optInt("min");
                mSaturationMax = obj.optInt("max");
            }
            obj = paramObject.optJSONObject("hue");
            if (obj != null) {
                hasHue = true;
                mHueMin = obj.optInt("min");
                mHueMax = obj.optInt("max");
            }

            hasDistortionCalibration = paramObject.has("distortionCalibration");

            array = paramObject.optJSONArray("videoFormat");
            if (array != null) {
                mVideoFormatList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    mVideoFormatList.add(VideoFormatType.getDescriptionByType(array.optInt(i)));
                }
            }

            // Picture size and quality are nested under "capture", so their lists stay null when
            // that object is absent, whatever the top level holds.
            obj = paramObject.optJSONObject("capture");
            if (obj != null) {
                array = obj.optJSONArray("picSize");
                if (array != null) {
                    mPicSizeList = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        mPicSizeList.add(PicSizeType.getDescriptionByType(array.optInt(i)));
                    }
                }

                array = obj.optJSONArray("picQuality");
                if (array != null) {
                    mPicQualityList = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        mPicQualityList.add(PicQualityType.getDescriptionByType(array.optInt(i)));
                    }
                }
            }

            array = paramObject.optJSONArray("streamType");
            if (array != null) {
                mStreamTypeList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    mStreamTypeList.add(VideoStreamType.getDescriptionByType(array.optInt(i)));
                }
            }

            // Both flags come from key presence alone, so any value, including false or null,
            // reports support.
            hasWDR = paramObject.has("WDR");
            hasLinkageRec = paramObject.has("linkageRec");

            obj = paramObject.optJSONObject("horizonVanishLine");
            if (obj != null) {
                hasHorizonVanishLine = true;
                mHorizonVanishLineMin = obj.optInt("min");
                mHorizonVanishLineMax = obj.optInt("max");
            }

            obj = paramObject.optJSONObject("verticalVanishLine");
            if (obj != null) {
                hasVerticalVanishLine = true;
                mVerticalVanishLineMin = obj.optInt("min");
                mVerticalVanishLineMax = obj.optInt("max");
            }

            // Preview and playback protocol codes go through separate lookup types,
            // PreviewProtocolType here and PlaybackProtocolType below, so each list is translated
            // by its own type.
            array = paramObject.optJSONArray("previewProtocol");
            if (array != null) {
                mPreviewProtocolTypeList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    mPreviewProtocolTypeList.add(PreviewProtocolType.getDescriptionByType(array.optInt(i)));
                }
            }

            array = paramObject.optJSONArray("playbackProtocol");
            if (array != null) {
                mPlaybackProtocolTypeList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    mPlaybackProtocolTypeList.add(PlaybackProtocolType.getDescriptionByType(array.optInt(i)));
                }
            }
        }
    }
}

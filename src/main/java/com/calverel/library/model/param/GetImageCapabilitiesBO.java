/*
 * Turns a camera's image capability response into lists and flags that callers can read. resolve
 * asks the inherited resolveParamObject for the parameter object. It converts each numeric code
 * array into description strings through the matching ImageCapability type, keeping the device's
 * order. Feature flags come from whether a key is present, and ranges come from nested min/max
 * objects. The getters only hand out the stored values, so resolve must run first; until then
 * every list is null, every flag false and every number 0.
 */
package com.calverel.library.model.param;

import com.calverel.library.enums.ImageCapability.AspectRatioType;
import com.calverel.library.enums.ImageCapability.EncodeModeType;
import com.calverel.library.enums.ImageCapability.OSDTimeFormatType;
import com.calverel.library.enums.ImageCapability.PackageFormatType;
import com.calverel.library.enums.ImageCapability.PicQualityType;
import com.calverel.library.enums.ImageCapability.PicSizeType;
import com.calverel.library.enums.ImageCapability.ResolutionType;
import com.calverel.library.enums.ImageCapability.VideoFormatType;
import com.calverel.library.enums.ImageCapability.VideoQualityType;
import com.calverel.library.enums.ImageCapability.VideoStreamType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 摄像头图像能力集BO
 */
public class GetImageCapabilitiesBO extends BaseBO implements Serializable {

    /**
     * 分辨率列表
     */
    private List<String> mResolutionList;
    /**
     * 宽高比列表
     */
    private List<String> mAspectRatioList;
    /**
     * 码率模式列表
     */
    private List<String> mEncodeModeList;
    /**
     * 视频质量列表
     */
    private List<String> mVideoQualityList;
    /**
     * 是否具备畸变校正
     */
    private boolean hasDistortionCalibration;
    /**
     * 视频格式列表
     */
    private List<String> mVideoFormatList;
    /**
     * 打包格式列表
     */
    private List<String> mPackageFormatList;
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
     * OSD图层名字数量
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
     * 是否支持副码流录像
     */
    private boolean hasSubRec;

    /**
     * Returns the internal list itself, so a caller's edits change this object. Null means the
     * response had no resolution array, while an empty list means the array was present but empty.
     */
    public List<String> getResolutionList() {
        return mResolutionList;
    }

    public List<String> getAspectRatioList() {
        return mAspectRatioList;
    }

    public List<String> getEncodeModeList() {
        return mEncodeModeList;
    }

    public List<String> getVideoQualityList() {
        return mVideoQualityList;
    }

    public boolean hasDistortionCalibration() {
        return hasDistortionCalibration;
    }

    public List<String> getVideoFormatList() {
        return mVideoFormatList;
    }

    public List<String> getPackageFormatList() {
        return mPackageFormatList;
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

    public int getOSDNameNum() {
        return mOSDNameNum;
    }

    public int getOSDNameMaxLen() {
        return mOSDNameMaxLen;
    }

    public List<String> getOSDTimeFormatList() {
        return mOSDTimeFormatList;
    }

    public boolean hasWDR() {
        return hasWDR;
    }

    public boolean hasLinkageRec() {
        return hasLinkageRec;
    }

    /**
     * Only resolve sets this, and only ever to true. The min and max getters below mean something
     * only when it is true; otherwise they read 0.
     */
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

    public boolean hasSubRec() {
        return hasSubRec;
    }

    /**
     * Each section stands alone, so a missing or wrongly typed key just skips that section. Lists,
     * counts and ranges are assigned only when their key is present, while the plain presence
     * flags are overwritten on every call, so calling resolve twice on one instance can mix values
     * from both responses. If resolveParamObject gives null, nothing changes.
     */
    @Override
    public void resolve(JSONObject object) {
        JSONObject paramObject = resolveParamObject(object);
        if (paramObject != null) {
            // optJSONArray returns null both when the key is missing and when its value is not an
            // array, so "resolution": 3 leaves the list null rather than holding one entry.
            JSONArray array = paramObject.optJSONArray("resolution");
            if (array != null) {
                // A new list is created on each call, so a second resolve that carries this key
                // replaces the old list instead of appending to it.
                mResolutionList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    // optInt yields 0 for an element that is not a number, so that element is
                    // looked up as code 0. An input of [2, 5] gives a two-element list: index 0
                    // for code 2 and index 1 for code 5.
                    mResolutionList.add(ResolutionType.getDescriptionByType(array.optInt(i)));
                }
            }

            array = paramObject.optJSONArray("aspectRatio");
            if (array != null) {
                mAspectRatioList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    mAspectRatioList.add(AspectRatioType.getDescriptionByType(array.optInt(i)));
                }
            }

            array = paramObject.optJSONArray("encodeMode");
            if (array != null) {
                mEncodeModeList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    mEncodeModeList.add(EncodeModeType.getDescriptionByType(array.optInt(i)));
                }
            }

            array = paramObject.optJSONArray("videoQuality");
            if (array != null) {
                mVideoQualityList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    mVideoQualityList.add(VideoQualityType.getDescriptionByType(array.optInt(i)));
                }
            }

            // has only checks that the key exists, so "distortionCalibration": false or an empty
            // object still sets the flag to true.
            hasDistortionCalibration = paramObject.has("distortionCalibration");

            array = paramObject.optJSONArray("videoFormat");
            if (array != null) {
                mVideoFormatList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    mVideoFormatList.add(VideoFormatType.getDescriptionByType(array.optInt(i)));
                }
            }

            array = paramObject.optJSONArray("packageFormat");
            if (array != null) {
                mPackageFormatList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    mPackageFormatList.add(PackageFormatType.getDescriptionByType(array.optInt(i)));
                }
            }

            // Picture size and quality sit one level down under "capture". Without that object
            // both lists stay null, even if top-level picSize or picQuality keys exist.
            JSONObject obj = paramObject.optJSONObject("capture");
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

            // optInt defaults to 0, so {"num": 4} with no maxLen gives a count of 4 and a maximum
            // length of 0.
            obj = paramObject.optJSONObject("OSDName");
            if (obj != null) {
                mOSDNameNum = obj.optInt("num");
                mOSDNameMaxLen = obj.optInt("maxLen");
            }

            // The key is read as "OSDtimeFormat" with a lower-case t. JSON keys are
            // case-sensitive, so "OSDTimeFormat" would not match.
            array = paramObject.optJSONArray("OSDtimeFormat");
            if (array != null) {
                mOSDTimeFormatList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    mOSDTimeFormatList.add(OSDTimeFormatType.getDescriptionByType(array.optInt(i)));
                }
            }

            hasWDR = paramObject.has("WDR");
            hasLinkageRec = paramObject.has("linkageRec");

            // The flag follows the object, not its content. {"min": -10, "max": 10} gives true,
            // -10 and 10, while an empty object gives true with both bounds 0; min and max are
            // stored as given, without comparing them.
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

            hasSubRec = paramObject.has("subRec");
        }
    }
}

/*
 * Parses a capability response for one stream into description lists for video resolution, aspect
 * ratio, packaging, bit rate, frame rate, encode mode and three audio properties. resolve gets the
 * parameter object through the inherited resolveParamObject, then turns each array that is present
 * into a new list in device order, mostly by mapping integer codes through the ImageCapability
 * types. The getters return those internal lists, which stay null until resolve runs and for any
 * array the response lacked.
 */
package com.calverel.library.model.param;

import com.calverel.library.enums.ImageCapability.AspectRatioType;
import com.calverel.library.enums.ImageCapability.AudioBitRateType;
import com.calverel.library.enums.ImageCapability.AudioEncodeModeType;
import com.calverel.library.enums.ImageCapability.AudiosamplingRateType;
import com.calverel.library.enums.ImageCapability.BitRateType;
import com.calverel.library.enums.ImageCapability.EncodeModeType;
import com.calverel.library.enums.ImageCapability.PackageFormatType;
import com.calverel.library.enums.ImageCapability.ResolutionType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 指定码流ID的图像能力集BO
 */
public class GetImageWithStreamCapabilitiesBO extends BaseBO implements Serializable {

    /**
     * 分辨率列表
     */
    private List<String> mResolutionList;
    /**
     * 宽高比列表
     */
    private List<String> mAspectRatioList;
    /**
     * 打包格式列表
     */
    private List<String> mPackageFormatList;
    /**
     * 码率列表
     */
    private List<String> mBitRateList;
    /**
     * 帧率列表
     */
    private List<String> mFrameRateList;
    /**
     * 码率模式
     */
    private List<String> mEncodeModeList;

    /**
     * 音频编码模式列表
     */
    private List<String> mAudioEncodeModeList;
    /**
     * 音频码率列表
     */
    private List<String> mAudioBitRateList;
    /**
     * 音频采样率列表
     */
    private List<String> mAudioSamplingRate;

    /**
     * Returns the stored list without copying it, so changes a caller makes are seen by every
     * later caller.
     */
    public List<String> getResolutionList() {
        return mResolutionList;
    }

    public List<String> getAspectRatioList() {
        return mAspectRatioList;
    }

    public List<String> getPackageFormatList() {
        return mPackageFormatList;
    }

    public List<String> getBitRateList() {
        return mBitRateList;
    }

    public List<String> getFrameRateList() {
        return mFrameRateList;
    }

    public List<String> getEncodeModeList() {
        return mEncodeModeList;
    }

    public List<String> getAudioEncodeModeList() {
        return mAudioEncodeModeList;
    }

    public List<String> getAudioBitRateList() {
        return mAudioBitRateList;
    }

    public List<String> getAudioSamplingRate() {
        return mAudioSamplingRate;
    }

    /**
     * Each section runs only when its array key is present, so absent keys leave the field
     * untouched. Calling resolve again on the same object therefore keeps older lists for keys the
     * new response omits. Nothing is set if resolveParamObject returns null.
     */
    @Override
    public void resolve(JSONObject object) {
        JSONObject paramObject = resolveParamObject(object);
        if (paramObject != null) {
            JSONArray array = paramObject.optJSONArray("resolution");
            if (array != null) {
                mResolutionList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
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

            array = paramObject.optJSONArray("packageFormat");
            if (array != null) {
                mPackageFormatList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    mPackageFormatList.add(PackageFormatType.getDescriptionByType(array.optInt(i)));
                }
            }

            // Bit-rate codes are read with optDouble, so fractional values such as 0.5 pass
            // through unchanged. A non-numeric element becomes NaN before the lookup.
            array = paramObject.optJSONArray("bitRate");
            if (array != null) {
                mBitRateList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    mBitRateList.add(BitRateType.getDescriptionByType(array.optDouble(i)));
                }
            }

            // Frame rates are kept as text with no type lookup, so a numeric 25 is stored as "25"
            // and 12.5 as "12.5".
            array = paramObject.optJSONArray("frameRate");
            if (array != null) {
                mFrameRateList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    mFrameRateList.add(array.optString(i));
                }
            }

            array = paramObject.optJSONArray("encodeMode");
            if (array != null) {
                mEncodeModeList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    mEncodeModeList.add(EncodeModeType.getDescriptionByType(array.optInt(i)));
                }
            }

            //音频信息

            array = paramObject.optJSONArray("audioEncodeMode");
            if (array != null) {
                mAudioEncodeModeList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    mAudioEncodeModeList.add(AudioEncodeModeType.getDescriptionByType(array.optInt(i)));
                }
            }


            array = paramObject.optJSONArray("audioBitRate");
            if (array != null) {
                mAudioBitRateList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    // optInt truncates fractional numbers, so an element of 64.5 is looked up as
                    // 64, and a non-numeric element is looked up as 0.
                    mAudioBitRateList.add(AudioBitRateType.getDescriptionByType(array.optInt(i)));
                }
            }

            // Sampling rates are also read with optInt, so a fractional value like 44.1 reaches
            // the lookup as 44.
            array = paramObject.optJSONArray("audioSamplingRate");
            if (array != null) {
                mAudioSamplingRate = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    mAudioSamplingRate.add(AudiosamplingRateType.getDescriptionByType(array.optInt(i)));
                }
            }
        }
    }
}

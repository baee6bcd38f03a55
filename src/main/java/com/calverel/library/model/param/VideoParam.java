/*
 * Holds a camera's recording settings: resolution, aspect ratio, encoding, quality, video format
 * and package format as enum types, plus four on/off features. resolve maps numeric codes through
 * each type's getValue and treats 1 as on for the switches, and toJSONString reverses this under
 * the same keys. All six enum fields must be non-null before toJSONString runs, since it calls
 * getType on each.
 */
package com.calverel.library.model.param;

import com.calverel.library.CalverelClient;
import com.calverel.library.enums.ImageCapability.AspectRatioType;
import com.calverel.library.enums.ImageCapability.EncodeModeType;
import com.calverel.library.enums.ImageCapability.PackageFormatType;
import com.calverel.library.enums.ImageCapability.ResolutionType;
import com.calverel.library.enums.ImageCapability.VideoFormatType;
import com.calverel.library.enums.ImageCapability.VideoQualityType;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录影参数
 */
public class VideoParam extends BaseBO {

    /**
     * 分辨率
     */
    private ResolutionType resolution;
    /**
     * 长宽比
     */
    private AspectRatioType aspectRatio;
    /**
     * 编码方式
     */
    private EncodeModeType encodeMode;
    /**
     * 画质等级
     */
    private VideoQualityType videoQuality;
    /**
     * 畸变校正
     */
    private boolean distortionCalibration;
    /**
     * 视频格式
     */
    private VideoFormatType videoFormat;
    /**
     * 封装格式
     */
    private PackageFormatType packageFormat;
    /**
     * WDR
     */
    private boolean wdr;
    /**
     *联动录像
     */
    private boolean linkageRec;
    /**
     * 子录像使能 0不生成子录像文件；1生成
     */
    private boolean subRec;

    public ResolutionType getResolution() {
        return resolution;
    }

    public AspectRatioType getAspectRatio() {
        return aspectRatio;
    }

    public EncodeModeType getEncodeMode() {
        return encodeMode;
    }

    public VideoQualityType getVideoQuality() {
        return videoQuality;
    }

    public boolean isDistortionCalibration() {
        return distortionCalibration;
    }

    public VideoFormatType getVideoFormat() {
        return videoFormat;
    }

    public PackageFormatType getPackageFormat() {
        return packageFormat;
    }

    public boolean isWdr() {
        return wdr;
    }

    public boolean isLinkageRec() {
        return linkageRec;
    }

    public boolean isSubRec() {
        return subRec;
    }

    @Override
    public void resolve(JSONObject jsonObject) {
        // If resolveParamObject finds nothing, every field keeps its current value; on a fresh
        // object the enums then stay null, and toJSONString will fail on them.
        JSONObject paramObject = resolveParamObject(jsonObject);
        if(paramObject != null){
            // A missing enum key becomes -1 before getValue, so the enum type decides how an
            // absent setting is represented.
            resolution = ResolutionType.getValue(paramObject.optInt("resolution",-1));
            aspectRatio = AspectRatioType.getValue(paramObject.optInt("aspectRatio",-1));
            encodeMode = EncodeModeType.getValue(paramObject.optInt("encodeMode",-1));
            videoQuality = VideoQualityType.getValue(paramObject.optInt("videoQuality",-1));
            // distortionCalibration, WDR, linkageRec and subRec are on only when the value is
            // exactly 1; a missing key reads as 0 and so as off.
            distortionCalibration = paramObject.optInt("distortionCalibration") == 1;
            videoFormat = VideoFormatType.getValue(paramObject.optInt("videoFormat",-1));
            packageFormat = PackageFormatType.getValue(paramObject.optInt("packageFormat",-1));
            // The key is the upper-case WDR, unlike the lower-case field name; resolve and
            // toJSONString must use the same spelling.
            wdr = paramObject.optInt("WDR") == 1;
            linkageRec = paramObject.optInt("linkageRec") == 1;
            subRec = paramObject.optInt("subRec") == 1;
        }
    }

    @Override
    public String toJSONString() {
        String str = "";
        JSONObject jsonObject = new JSONObject();
        try{
            JSONObject params = new JSONObject();
            // A null enum field here throws NullPointerException, which is not caught by the
            // JSONException handler.
            params.put("resolution",resolution.getType());
            params.put("aspectRatio",aspectRatio.getType());
            params.put("encodeMode",encodeMode.getType());
            params.put("videoQuality",videoQuality.getType());
            params.put("distortionCalibration",distortionCalibration ? "1" : 0);
            params.put("videoFormat",videoFormat.getType());
            params.put("packageFormat",packageFormat.getType());
            params.put("WDR",wdr ? "1" : 0);
            params.put("linkageRec",linkageRec ? "1" : 0);
            params.put("subRec",subRec ? "1" : 0);
            // If any put throws JSONException, nothing partial is returned and the result is an
            // empty string.
            addParamObject(jsonObject,params);
            str = jsonObject.toString();
        }catch (JSONException e){
            DebugLog.error(CalverelClient.TAG,e.getMessage());
        }
        return str;
    }
}

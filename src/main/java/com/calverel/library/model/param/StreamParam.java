/*
 * Holds the stream encoding settings for video and audio, most of them as capability enum types.
 * resolve reads each numeric code from the parameter object and maps it through that type's
 * getValue, and toJSONString turns each enum back into its code with getType. Because toJSONString
 * calls getType on every enum field, all of them must be non-null beforehand, normally through a
 * prior resolve.
 */
package com.calverel.library.model.param;

import com.calverel.library.CalverelClient;
import com.calverel.library.enums.ImageCapability.AspectRatioType;
import com.calverel.library.enums.ImageCapability.AudioBitRateType;
import com.calverel.library.enums.ImageCapability.AudioEncodeModeType;
import com.calverel.library.enums.ImageCapability.AudiosamplingRateType;
import com.calverel.library.enums.ImageCapability.BitRateType;
import com.calverel.library.enums.ImageCapability.EncodeModeType;
import com.calverel.library.enums.ImageCapability.PackageFormatType;
import com.calverel.library.enums.ImageCapability.ResolutionType;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图像功能参数
 */
public class StreamParam extends BaseBO{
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
     * 封装格式
     */
    private PackageFormatType packageFormat;
    /**
     * 码率
     */
    private BitRateType bitRate;
    /**
     * 帧率
     */
    private int frameRate;
    /**
     * 音频编码
     */
    private AudioEncodeModeType audioEncodeMode;
    /**
     * 音频码率
     */
    private AudioBitRateType audioBitRate;
    /**
     * 音频采样率
     */
    private AudiosamplingRateType audioSamplingRate;

    public ResolutionType getResolution() {
        return resolution;
    }

    public AspectRatioType getAspectRatio() {
        return aspectRatio;
    }

    public EncodeModeType getEncodeMode() {
        return encodeMode;
    }

    public PackageFormatType getPackageFormat() {
        return packageFormat;
    }

    public BitRateType getBitRate() {
        return bitRate;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public AudioEncodeModeType getAudioEncodeMode() {
        return audioEncodeMode;
    }

    public AudioBitRateType getAudioBitRate() {
        return audioBitRate;
    }

    public AudiosamplingRateType getAudioSamplingRate() {
        return audioSamplingRate;
    }


    @Override
    public void resolve(JSONObject jsonObject) {
        JSONObject paramObject = resolveParamObject(jsonObject);
        if(paramObject != null){
            // Each enum code defaults to -1 when its key is missing, so getValue is asked for -1
            // rather than 0; what it returns for an unknown code is up to that type.
            resolution = ResolutionType.getValue(paramObject.optInt("resolution",-1));
            aspectRatio = AspectRatioType.getValue(paramObject.optInt("aspectRatio",-1));
            encodeMode = EncodeModeType.getValue(paramObject.optInt("encodeMode",-1));
            packageFormat = PackageFormatType.getValue(paramObject.optInt("packageFormat",-1));
            // bitRate is the only code read as a double, so fractional values such as 1.5 reach
            // BitRateType.getValue intact.
            bitRate = BitRateType.getValue(paramObject.optDouble("bitRate",-1));
            // frameRate is kept as a plain int and defaults to 0 when missing.
            frameRate = paramObject.optInt("frameRate");
            audioEncodeMode = AudioEncodeModeType.getValue(paramObject.optInt("audioEncodeMode",-1));
            audioBitRate = AudioBitRateType.getValue(paramObject.optInt("audioBitRate",-1));
            audioSamplingRate = AudiosamplingRateType.getValue(paramObject.optInt("audioSamplingRate",-1));
        }
    }

    @Override
    public String toJSONString() {
        String str = "";
        JSONObject jsonObject = new JSONObject();
        try{
            JSONObject params = new JSONObject();
            // A null enum field here raises NullPointerException. The JSONException handler below
            // does not catch it, so it reaches the caller.
            params.put("resolution",resolution.getType());
            params.put("aspectRatio",aspectRatio.getType());
            params.put("encodeMode",encodeMode.getType());
            params.put("packageFormat",packageFormat.getType());
            params.put("bitRate",bitRate.getType());
            // frameRate is written as it is, while the enum fields go out as their getType codes
            // under the same keys resolve reads.
            params.put("frameRate",frameRate);
            params.put("audioEncodeMode",audioEncodeMode.getType());
            params.put("audioBitRate",audioBitRate.getType());
            params.put("audioSamplingRate",audioSamplingRate.getType());
            // On a JSONException the partly built object is dropped and the method returns an
            // empty string.
            addParamObject(jsonObject,params);
            str = jsonObject.toString();
        }catch (JSONException e){
            DebugLog.error(CalverelClient.TAG,e.getMessage());
        }
        return str;
    }
}

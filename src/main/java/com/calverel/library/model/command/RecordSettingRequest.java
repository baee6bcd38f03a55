/*
 * Builds the msgId 189 command that changes recording and encoding settings for the inherited
 * channel. Each enum setting is optional: toJson writes a key only for settings that were set, so
 * a caller can send just the fields to change, while chanNo and frameRate are always written. The
 * param object goes to the inherited wrapParams, and a JSONException is logged and turns the
 * result into an empty string.
 */
package com.calverel.library.model.command;

import com.calverel.library.CalverelClient;
import com.calverel.library.enums.ImageCapability.AspectRatioType;
import com.calverel.library.enums.ImageCapability.AudioBitRateType;
import com.calverel.library.enums.ImageCapability.AudioEncodeModeType;
import com.calverel.library.enums.ImageCapability.AudiosamplingRateType;
import com.calverel.library.enums.ImageCapability.BitRateType;
import com.calverel.library.enums.ImageCapability.EncodeModeType;
import com.calverel.library.enums.ImageCapability.PackageFormatType;
import com.calverel.library.enums.ImageCapability.ResolutionType;
import com.calverel.library.enums.StreamType;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordSettingRequest extends BaseCommand {

    private StreamType streamType;

    private ResolutionType resolution;

    private AspectRatioType aspectRatio;

    private EncodeModeType encodeMode;

    private PackageFormatType packageFormat;

    private BitRateType bitRate;

    /**
     * frameRate is a plain int with no unset state, so a request that never calls setFrameRate
     * still sends "frameRate":0.
     */
    private int frameRate;

    private AudioEncodeModeType audioEncodeMode;

    private AudioBitRateType audioBitRate;

    private AudiosamplingRateType audioSamplingRate;

    public void setStreamType(StreamType streamType) {
        this.streamType = streamType;
    }

    public void setResolution(ResolutionType resolution) {
        this.resolution = resolution;
    }

    public void setAspectRatio(AspectRatioType aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setEncodeMode(EncodeModeType encodeMode) {
        this.encodeMode = encodeMode;
    }

    public void setPackageFormat(PackageFormatType packageFormat) {
        this.packageFormat = packageFormat;
    }

    public void setBitRate(BitRateType bitRate) {
        this.bitRate = bitRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setAudioEncodeMode(AudioEncodeModeType audioEncodeMode) {
        this.audioEncodeMode = audioEncodeMode;
    }

    public void setAudioBitRate(AudioBitRateType audioBitRate) {
        this.audioBitRate = audioBitRate;
    }

    public void setAudioSamplingRate(AudiosamplingRateType audioSamplingRate) {
        this.audioSamplingRate = audioSamplingRate;
    }

    @Override
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgId", 189);
            JSONObject params = new JSONObject();
            params.put("chanNo", channel);
            // A null streamType yields a null value, and put with null removes the key, so the
            // result matches the guarded fields below: the key is simply absent.
            params.put("streamType", streamType == null ? null : streamType.getType());
            // The remaining enums follow one rule: if set, the getType code is sent under the
            // matching key; if null, the key is omitted. For example, with only resolution and
            // bitRate set, param holds chanNo, resolution, bitRate and frameRate.
            if (resolution != null) {
                params.put("resolution", resolution.getType());
            }
            if (aspectRatio != null) {
                params.put("aspectRatio", aspectRatio.getType());
            }
            if (encodeMode != null) {
                params.put("encodeMode", encodeMode.getType());
            }
            if (packageFormat != null) {
                params.put("packageFormat", packageFormat.getType());
            }
            if (bitRate != null) {
                params.put("bitRate", bitRate.getType());
            }
            params.put("frameRate", frameRate);
            if (audioEncodeMode != null) {
                params.put("audioEncodeMode", audioEncodeMode.getType());
            }
            if (audioBitRate != null) {
                params.put("audioBitRate", audioBitRate.getType());
            }
            if (audioSamplingRate != null) {
                params.put("audioSamplingRate", audioSamplingRate.getType());
            }
            wrapParams(jsonObject, params);
            return jsonObject.toString();
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
        }
        return "";
    }
}

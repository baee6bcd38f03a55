/*
 * Builds the JSON request with msgId 191 that carries one set of image and recording options for
 * the whole device. Callers fill the fields through the setters and then call toJson. toJson turns
 * each enum into its numeric code and each boolean into "1" or "0", sending all of them as
 * strings, and passes the message and parameter object to the inherited wrapParams.
 */
package com.calverel.library.model.command;

import com.calverel.library.CalverelClient;
import com.calverel.library.enums.ImageCapability.AspectRatioType;
import com.calverel.library.enums.ImageCapability.EncodeModeType;
import com.calverel.library.enums.ImageCapability.ResolutionType;
import com.calverel.library.enums.ImageCapability.VideoFormatType;
import com.calverel.library.enums.ImageCapability.VideoQualityType;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request for whole-device image settings under message id 191.
 */
public class ImageSettings extends BaseRequest {
    /**
     * toJson calls getType on all five enum fields without a null check, so each must be set
     * before toJson runs. The four booleans default to false and are then sent as "0".
     */
    private ResolutionType resolution;
    private AspectRatioType aspectRatio;
    private EncodeModeType encodeMode;
    private VideoQualityType videoQuality;
    private boolean distortionCalibration;
    private VideoFormatType videoFormat;
    private boolean wdr;
    private boolean linkageRec;
    private boolean subRec;

    public void setResolution(ResolutionType resolution) {
        this.resolution = resolution;
    }

    public void setAspectRatio(AspectRatioType aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setEncodeMode(EncodeModeType encodeMode) {
        this.encodeMode = encodeMode;
    }

    public void setVideoQuality(VideoQualityType videoQuality) {
        this.videoQuality = videoQuality;
    }

    public void setDistortionCalibration(boolean distortionCalibration) {
        this.distortionCalibration = distortionCalibration;
    }

    public void setVideoFormat(VideoFormatType videoFormat) {
        this.videoFormat = videoFormat;
    }

    public void setWdr(boolean wdr) {
        this.wdr = wdr;
    }

    public void setLinkageRec(boolean linkageRec) {
        this.linkageRec = linkageRec;
    }

    public void setSubRec(boolean subRec) {
        this.subRec = subRec;
    }

    @Override
    public String toJson() {
        JSONObject object = new JSONObject();

        try {
            object.put("msgId", 191);

            JSONObject paramObject = new JSONObject();
            // String.valueOf sends the numeric code as text, so a code of 2 goes out as "2" rather
            // than the number 2. This matches the string form used for the flags below.
            paramObject.put("resolution", String.valueOf(resolution.getType()));
            paramObject.put("aspectRatio", String.valueOf(aspectRatio.getType()));
            paramObject.put("encodeMode", String.valueOf(encodeMode.getType()));
            paramObject.put("videoQuality", String.valueOf(videoQuality.getType()));
            paramObject.put("distortionCalibration", distortionCalibration ? "1" : "0");
            paramObject.put("videoFormat", String.valueOf(videoFormat.getType()));
            // The key is upper-case WDR, while the flag keys around it are camel case.
            paramObject.put("WDR", wdr ? "1" : "0");
            paramObject.put("linkageRec", linkageRec ? "1" : "0");
            paramObject.put("subRec", subRec ? "1" : "0");

            wrapParams(object, paramObject);
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
            return "";
        }

        return object.toString();
    }
}

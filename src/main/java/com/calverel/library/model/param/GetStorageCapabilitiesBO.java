/*
 * Parses storage capabilities from a reply's param object. The integer-code arrays SDStatus and
 * clipDuration are mapped into description lists through SDStatusType and ClipDurationType. Eight
 * more features become flags that are true exactly when their key exists. Nothing is written back,
 * so toJSONString stays the inherited empty string.
 */
package com.calverel.library.model.param;

import com.calverel.library.enums.StorageCapability.ClipDurationType;
import com.calverel.library.enums.StorageCapability.SDStatusType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取存储能力回复
 * 
 */
public class GetStorageCapabilitiesBO extends BaseBO implements Serializable {
    private List<String> mSDStatusList;
    private List<String> mClipDurationList;
    private boolean hasMicrophone;
    private boolean hasReplayByTime;
    private boolean hasVideoClip;
    private boolean hasCycleRecord;
    private boolean hasRemoteFormatting;
    private boolean hasFormatting;
    private boolean hasSDEncrypt;
    private boolean hasSDInfo;


    /**
     * Null unless a resolved reply held SDStatus as an array.
     */
    public List<String> getSDStatusList() {
        return mSDStatusList;
    }


    /**
     * Null unless a resolved reply held clipDuration as an array.
     */
    public List<String> getClipDurationList() {
        return mClipDurationList;
    }


    public boolean hasMicrophone() {
        return hasMicrophone;
    }


    public boolean hasReplayByTime() {
        return hasReplayByTime;
    }


    public boolean hasVideoClip() {
        return hasVideoClip;
    }


    public boolean hasCycleRecord() {
        return hasCycleRecord;
    }


    public boolean hasRemoteFormatting() {
        return hasRemoteFormatting;
    }


    public boolean hasFormatting() {
        return hasFormatting;
    }


    public boolean hasSDEncrypt() {
        return hasSDEncrypt;
    }


    public boolean hasSDInfo() {
        return hasSDInfo;
    }


    @Override
    public void resolve(JSONObject response) {
        JSONObject param = resolveParamObject(response);
        if(param != null){
            JSONArray SDStatusArray = param.optJSONArray("SDStatus");
            if (SDStatusArray != null) {
                // A fresh list is built for each array received, so entries never pile up across
                // replies.
                mSDStatusList = new ArrayList<String>();
                for (int i = 0; i < SDStatusArray.length(); i++) {
                    // optInt reads a non-numeric element as 0, so that entry is mapped as code 0,
                    // and order follows the array.
                    mSDStatusList.add(SDStatusType.getDescriptionByType(SDStatusArray.optInt(i)));
                }
            }
            // If a later reply lacks this array, the earlier description list is kept, unlike the
            // flags below.
            JSONArray clipDurationArray = param.optJSONArray("clipDuration");
            if (clipDurationArray != null) {
                mClipDurationList = new ArrayList<String>();
                for (int i = 0; i < clipDurationArray.length(); i++) {
                    mClipDurationList.add(ClipDurationType.getDescriptionByType(clipDurationArray.optInt(i)));
                }
            }
            // Flags are reassigned whenever param exists, so a key with any value, even false,
            // gives true, and a missing key gives false on that call.
            hasMicrophone = param.has("microphone");
            hasReplayByTime = param.has("replayByTime");
            hasVideoClip = param.has("videoClip");
            hasCycleRecord = param.has("cycleRecord");
            hasRemoteFormatting = param.has("remoteFormatting");
            hasFormatting = param.has("formatting");
            hasSDEncrypt = param.has("SDEncrypt");
            hasSDInfo = param.has("SDInfo");
        }
    }
}

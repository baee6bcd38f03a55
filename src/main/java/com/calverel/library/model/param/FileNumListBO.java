/*
 * Models a list of per-channel file counts as SettingStatus entries, where value holds the channel
 * number and mode holds the count. resolve turns the param.fileNum array of {chanNo, num} objects
 * into that list. toJSONString rebuilds the same array from the list, in list order.
 */
package com.calverel.library.model.param;

import java.util.ArrayList;
import java.util.List;

import com.calverel.library.CalverelClient;
import com.calverel.library.model.SettingStatus;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件数目列表
 * 
 */
public class FileNumListBO extends BaseBO {
    /** 文件数目列表 **/
    private List<SettingStatus> fileNums;


    public List<SettingStatus> getFileNums() {
        return fileNums;
    }


    @Override
    public void resolve(JSONObject response) {
        JSONObject param = resolveParamObject(response);
        if(param != null){
            JSONArray listArray = param.optJSONArray("fileNum");
            if (listArray != null) {
                // The list is only created when fileNum is an array, so getFileNums returns null
                // until one arrives. An empty array gives an empty list, and each array received
                // replaces the earlier list.
                fileNums = new ArrayList<SettingStatus>();
                for (int i = 0; i < listArray.length(); i++) {
                    JSONObject obj = listArray.optJSONObject(i);
                    // Elements that are not JSON objects are skipped, so the list can be shorter
                    // than the array: [{"chanNo":1,"num":5}, 7] yields one entry.
                    if (obj != null) {
                        SettingStatus fileNum = new SettingStatus();
                        // chanNo goes into value and num into mode, and a key missing from an
                        // element reads as 0.
                        fileNum.setValue(obj.optInt("chanNo"));
                        fileNum.setMode(obj.optInt("num"));
                        fileNums.add(fileNum);
                    }
                }
            }
        }
    }
    

    @Override
    public String toJSONString() {
        String result = "";
        JSONObject obj = new JSONObject();
        try {
            JSONObject param = new JSONObject();

            JSONArray array = new JSONArray();
            // A null or empty list still writes fileNum as an empty array, so the key is present
            // in every output.
            if (fileNums != null && fileNums.size() > 0) {
                for (int i = 0; i < fileNums.size(); i++) {
                    JSONObject channel = new JSONObject();
                    channel.put("chanNo", fileNums.get(i).getValue());
                    channel.put("num", fileNums.get(i).getMode());
                    // i runs from 0 upward, so put(i, …) appends each entry and keeps list order.
                    array.put(i, channel);
                }
            }
            param.put("fileNum", array);
            addParamObject(obj, param);
            result = obj.toString();
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
        }
        return result;
    }

}

/*
 * Carries a list of strings under param.list. resolve copies the JSON array into items, and
 * toJSONString rebuilds the array, with addParamObject adding the result code.
 */
package com.calverel.library.model.param;

import java.util.ArrayList;
import java.util.List;

import com.calverel.library.CalverelClient;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 字符串列表参数
 * 
 */
public class StringListBO extends BaseBO {
    /**
     * 字符串列表
     */
    private List<String> items;


    public List<String> getItems() {
        return items;
    }


    @Override
    public void resolve(JSONObject response) {
        JSONObject param = resolveParamObject(response);
        if(param != null){
            JSONArray listArray = param.optJSONArray("list");
            if (listArray != null) {
                // items stays null while list is missing or not an array, and each array received
                // replaces the earlier list.
                items = new ArrayList<String>();
                for (int i = 0; i < listArray.length(); i++) {
                    // optString turns non-string elements into text, so 5 becomes "5", and array
                    // order is kept.
                    items.add(listArray.optString(i));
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
            // A null or empty items still writes list as an empty array.
            if (items != null && items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    array.put(i, items.get(i));
                }
            }
            param.put("list", array);
            addParamObject(obj, param);
            result = obj.toString();
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
        }
        return result;
    }
}

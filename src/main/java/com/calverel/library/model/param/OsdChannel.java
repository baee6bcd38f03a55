/*
 * Describes the on-screen display text for one video channel: the inherited channel number, a
 * name, an enable flag and an indexed list of text entries held as ParamItem code/text pairs.
 * resolve rebuilds the list from the OSDName array and toJSONString writes it back. In both
 * directions, index maps to code and str maps to text.
 */
package com.calverel.library.model.param;

import com.calverel.library.CalverelClient;
import com.calverel.library.model.ParamItem;
import com.calverel.library.rtsp.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OsdChannel extends ChannelParam{

    private String name;
    private boolean enable;
    private List<ParamItem> osdNames;

    public String getName() {
        return name;
    }

    public boolean isEnable() {
        return enable;
    }

    public List<ParamItem> getOsdNames() {
        return osdNames;
    }

    @Override
    public void resolve(JSONObject jsonObject) {
        JSONObject paramObject = resolveParamObject(jsonObject);
        if(paramObject != null){

            // chanNo is inherited from ChannelParam and travels under the key "chanNo".
            chanNo = paramObject.optInt("chanNo");
            name = paramObject.optString("name");
            // Only 1 enables the overlay; the flag is written back as the string "1" or "0", which
            // optInt reads again as a number.
            enable = paramObject.optInt("enable") == 1;
            JSONArray jsonArray = paramObject.optJSONArray("OSDName");
            // A missing OSDName array leaves osdNames as it was, which may be null.
            if(jsonArray != null){
                // The capacity is only a size hint; entries that are not JSON objects are skipped,
                // so the list may be shorter than the array.
                osdNames = new ArrayList<>(jsonArray.length());
                for(int i = 0 ; i < jsonArray.length() ; i++){
                    JSONObject itemObject = jsonArray.optJSONObject(i);
                    if(itemObject != null){
                        ParamItem item = new ParamItem();
                        item.setCode(itemObject.optInt("index"));
                        item.setText(itemObject.optString("str"));
                        osdNames.add(item);
                    }
                }
            }
        }
    }

    @Override
    public String toJSONString() {
        String str = "";
        JSONObject jsonObject = new JSONObject();
        try{
            JSONObject params = new JSONObject();
            params.put("chanNo",chanNo);
            params.put("name",name);
            params.put("enable",enable ? "1" : "0");
            JSONArray jsonArray = new JSONArray();
            // With no entries, an empty OSDName array is still sent.
            if(osdNames != null && osdNames.size() > 0){
                for(int i = 0 ; i<osdNames.size() ; i++){
                    JSONObject item = new JSONObject();
                    item.put("index",osdNames.get(i).getCode());
                    item.put("str",osdNames.get(i).getText());
                    jsonArray.put(i,item);
                }
            }
            params.put("OSDName",jsonArray);
            addParamObject(jsonObject,params);
            str = jsonObject.toString();
        }catch (JSONException e){
            DebugLog.error(CalverelClient.TAG,e.getMessage());
        }
        return str;
    }
}

/*
 * Builds the msgId 2210 request that names and toggles the on-screen display for the channel held
 * by the inherited BaseCommand. It can also carry a list of per-index OSD strings, and enable is
 * sent as the number 1 or 0.
 */
package com.calverel.library.model.command;

import com.calverel.library.CalverelClient;
import com.calverel.library.model.ParamItem;
import com.calverel.library.rtsp.DebugLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OsdNameSettings extends BaseCommand {
    private String name;
    private boolean enable;
    private List<ParamItem> osdNames;

    public void setName(String name) {
        this.name = name;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setOsdNames(List<ParamItem> osdNames) {
        this.osdNames = osdNames;
    }

    @Override
    public String toJson() {
        JSONObject object = new JSONObject();

        try {
            object.put("msgId", 2210);

            JSONObject paramObject = new JSONObject();
            paramObject.put("chanNo", channel);
            paramObject.put("name", name);
            // A null list leaves the OSDName key out entirely, while an empty list sends an empty
            // array.
            if (osdNames != null) {
                JSONArray names = new JSONArray();
                for (int i = 0; i < osdNames.size(); i++) {
                    ParamItem item = osdNames.get(i);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("index", item.getCode());
                    jsonObject.put("str", item.getText());
                    // Entries follow list order from 0, so put(i, ...) appends each one in turn.
                    // Each entry pairs the item's code as index with its text as str, so code 1
                    // with text "Front" becomes {"index":1,"str":"Front"}.
                    names.put(i, jsonObject);
                }
                paramObject.put("OSDName", names);
            }
            paramObject.put("enable", enable ? 1 : 0);

            wrapParams(object, paramObject);
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
            return "";
        }

        return object.toString();
    }
}

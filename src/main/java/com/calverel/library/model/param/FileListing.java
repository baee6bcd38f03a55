/*
 * Represents one page of a media file list: the total file count, the page index and the parsed
 * entries as MediaFileInfo objects. resolve turns the listing array into a new list with one item
 * per JSON object. toJSONString writes each item back under the same keys it was read from, so a
 * listing keeps every field through a round trip.
 */
package com.calverel.library.model.param;

import com.calverel.library.CalverelClient;
import com.calverel.library.model.MediaFileInfo;
import com.calverel.library.rtsp.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileListing extends BaseBO{
    /**
     * 文件总数
     */
    private int totalFileNum;
    /**
     * 索引
     */
    private int index;
    /**
     * 文件列表
     */
    private List<MediaFileInfo> listing;

    public int getTotalFileNum() {
        return totalFileNum;
    }

    public int getIndex() {
        return index;
    }

    public List<MediaFileInfo> getListing() {
        return listing;
    }

    @Override
    public void resolve(JSONObject jsonObject) {
        JSONObject paramObject = resolveParamObject(jsonObject);
        if (paramObject != null) {
            totalFileNum = paramObject.optInt("totalFileNum");
            index = paramObject.optInt("index");
            // When listing is missing or is not an array, the list is not touched, so it keeps the
            // value from an earlier resolve or stays null.
            JSONArray jsonArray = paramObject.optJSONArray("listing");
            if(jsonArray != null){
                listing = new ArrayList<>();
                for(int i = 0 ; i  < jsonArray.length() ; i++){
                    JSONObject itemObject = jsonArray.optJSONObject(i);
                    // Entries that are not JSON objects are skipped, so the list can hold fewer
                    // items than the array length; e.g. [{...}, 5, {...}] gives two items.
                    if(itemObject != null){

                        MediaFileInfo item = new MediaFileInfo();
                        item.setPath(itemObject.optString("name"));
                        item.setFileName(itemObject.optString("thumbnail"));
                        item.setDate(itemObject.optString("gps"));
                        item.setTime(itemObject.optString("startTime"));
                        item.setSize(itemObject.optInt("duration"));
                        item.setDuration(itemObject.optInt("fileSize"));
                        // Only locked equal to 1 marks the file as locked.
                        item.setLocked(itemObject.optInt("locked") == 1);
                        listing.add(item);
                    }
                }
            }
        }
    }

    @Override
    public String toJSONString() {
        String str = "";
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject params = new JSONObject();
            params.put("totalFileNum", totalFileNum);
            params.put("index", index);
            JSONArray jsonArray = new JSONArray();
            // A null or empty list still produces an empty listing array, so the key is always
            // present in the output.
            if(listing != null && listing.size() > 0){
                for(int i = 0 ; i<listing.size() ; i++){
                    JSONObject item = new JSONObject();
                    item.put("name",listing.get(i).getPath());
                    item.put("thumbnail",listing.get(i).getFileName());
                    item.put("gps",listing.get(i).getDate());
                    item.put("startTime",listing.get(i).getTime());
                    item.put("duration",listing.get(i).getSize());
                    item.put("fileSize",listing.get(i).getDuration());
                    item.put("locked",listing.get(i).isLocked() ? "1" : "0");
                    // Writing at index i keeps the output array in the same order as the list.
                    jsonArray.put(i,item);
                }
            }
            params.put("listing",jsonArray);
            addParamObject(jsonObject, params);
            str = jsonObject.toString();
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
        }
        return str;
    }
}

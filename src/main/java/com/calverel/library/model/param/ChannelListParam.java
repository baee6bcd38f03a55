/*
 * Builds a list of DeviceStatus entries from the "listing" array inside the param object, one
 * entry per JSON object in that array.
 */
package com.calverel.library.model.param;

import java.util.ArrayList;
import java.util.List;

import com.calverel.library.model.DeviceStatus;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ModuleName : 获取视频通道列表参数
 */

public class ChannelListParam extends BaseBO {
    private List<DeviceStatus> channels;

    public List<DeviceStatus> getInstance() {
        return channels;
    }

    public ChannelListParam() {
    }

    @Override
    public void resolve(JSONObject object) {
        final JSONObject param = resolveParamObject(object);
        if (param != null) {
            final JSONArray array = param.optJSONArray("listing");
            // Without a listing array the previous list stays, null on a new instance; with one, a
            // new list replaces it, so an empty array yields an empty list.
            if (array != null) {
                channels = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    final JSONObject channelJson = array.optJSONObject(i);
                    // Array elements that are not objects are skipped, so the list can be shorter
                    // than the array.
                    if (channelJson != null) {
                        final DeviceStatus status = new DeviceStatus();
                        // Each value is read with optInt, so a missing key stores 0: chanNo goes
                        // to setValue, connStat to setMode, recStatus to setFlag and subRecStatus
                        // to setCount.
                        status.setValue(channelJson.optInt("chanNo"));
                        status.setMode(channelJson.optInt("connStat"));
                        status.setFlag(channelJson.optInt("recStatus"));
                        status.setCount(channelJson.optInt("subRecStatus"));
                        channels.add(status);
                    }
                }
            }
        }
    }

}

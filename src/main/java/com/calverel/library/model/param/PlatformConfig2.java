/*
 * Holds one platform connection setting (enable flag, platform type, address, port, device id,
 * status and login), parsed from a JSON reply by resolve and written back by toJSONString under
 * the same keys.
 */
package com.calverel.library.model.param;

import com.calverel.library.CalverelClient;
import com.calverel.library.enums.PlatformType;
import com.calverel.library.enums.StatusType;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformConfig2 extends BaseBO {
    private boolean enabled;
    private PlatformType type;
    private String ip;
    private int port;
    private String deviceId;
    private StatusType status;
    private String userName;
    private String password;

    public PlatformConfig2() {
    }

    public boolean isEnabled() {
        return enabled;
    }

    public PlatformType getType() {
        return type;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public StatusType getStatus() {
        return status;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public void resolve(JSONObject json) {
        JSONObject jo = resolveParamObject(json);
        if (jo != null) {
            // Missing keys give 0 or an empty string rather than null, so the strings are non-null
            // after resolve; "enable" counts as on only when it equals 1.
            enabled = jo.optInt("enable") == 1;
            // type and status are looked up from their integer codes, with 0 passed when a key is
            // absent.
            type = PlatformType.getValue(jo.optInt("type"));
            ip = jo.optString("ip");
            port = jo.optInt("port");
            deviceId = jo.optString("id");
            status = StatusType.getValue(jo.optInt("status"));
            userName = jo.optString("userName");
            password = jo.optString("password");
        }
    }

    @Override
    public String toJSONString() {
        JSONObject jo = new JSONObject();
        try {
            JSONObject item = new JSONObject();

            // The flag goes out as the string "1" or "0", which optInt in resolve parses back to a
            // number.
            item.put("enable", this.enabled ? "1" : "0");
            // type and status are dereferenced here, so both must be non-null; a
            // NullPointerException is not caught below.
            item.put("type", this.type.getType());
            item.put("ip", this.ip);
            item.put("port", this.port);
            item.put("id", this.deviceId);
            item.put("status", this.status.getType());
            item.put("userName", this.userName);
            item.put("password", this.password);

            addParamObject(jo, item);
            return jo.toString();
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
        }
        return "";
    }
}

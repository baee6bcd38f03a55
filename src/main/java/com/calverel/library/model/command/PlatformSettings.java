/*
 * Builds the msgId 702 request that configures a connection to a platform server. It carries an
 * enable flag, a platform type, an address and port, an id, a status and login credentials. The
 * setters fill the fields, and toJson writes them into one parameter object handed to the
 * inherited wrapParams.
 */
package com.calverel.library.model.command;

import com.calverel.library.CalverelClient;
import com.calverel.library.enums.PlatformType;
import com.calverel.library.enums.StatusType;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformSettings extends BaseRequest {
    private boolean enable;
    private PlatformType type;
    private String ip;
    private int port;
    private String id;
    private StatusType status;
    private String userName;
    private String password;

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setType(PlatformType type) {
        this.type = type;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStatus(StatusType status) {
        this.status = status;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * With org.json, putting a null value such as an unset type, status, ip or password removes the
     * key, so that field is simply absent and the device keeps its own. On JSONException the
     * result is "".
     */
    @Override
    public String toJson() {
        JSONObject object = new JSONObject();

        try {
            object.put("msgId", 702);

            JSONObject paramObject = new JSONObject();
            // Unlike the "1"/"0" strings of the image and network requests, enable is sent here as
            // the number 1 or 0.
            paramObject.put("enable", enable ? 1 : 0);
            // The null check stops an unset enum from being dereferenced. The resulting null then
            // goes through put as the method comment describes.
            paramObject.put("type", type == null ? null : type.getType());
            paramObject.put("ip", ip);
            // port is a primitive, so its key is always present, and an unset port is sent as 0.
            paramObject.put("port", port);
            paramObject.put("id", id);
            paramObject.put("status", status == null ? null : status.getType());
            paramObject.put("userName", userName);
            paramObject.put("password", password);

            wrapParams(object, paramObject);
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
            return "";
        }

        return object.toString();
    }
}

package com.hikvision.automobile.model;

import com.alibaba.fastjson.JSONArray;

/**
 * 参数选项回复：{"msg_id":9,"rval":0,"param":"<参数名>","options":[...]}
 */
public class GetOptionsJson {

    private int rval;
    private int msg_id;
    private String param;
    private JSONArray options;

    public int getRval() {
        return rval;
    }

    public void setRval(int rval) {
        this.rval = rval;
    }

    public int getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(int msg_id) {
        this.msg_id = msg_id;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public JSONArray getOptions() {
        return options;
    }

    public void setOptions(JSONArray options) {
        this.options = options;
    }
}

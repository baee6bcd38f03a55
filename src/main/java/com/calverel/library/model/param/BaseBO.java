/*
 * Holds the fields that every reply model here shares: an integer result, an error message, a
 * response enum and a message number. Subclasses override resolve to read their own fields from
 * the response's param object through resolveParamObject. They override toJSONString to fill a
 * fresh param object and pass it to addParamObject, which pairs it with the result under rval. The
 * base resolve does nothing, and the base toJSONString returns an empty string.
 */
package com.calverel.library.model.param;

import com.calverel.library.enums.CalverelConstantsEnum;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求回复基类
 * 
 */
public class BaseBO {
    /** 返回失败的原因 **/
    private String errorMsg;
    /** 返回响应成功的值 **/
    private int result;
    /** 响应码 **/
    private CalverelConstantsEnum responseID;
    /** 请求码 **/
    private int mMsgNo;


    public int getResult() {
        return result;
    }


    public void setResult(int result) {
        this.result = result;
    }


    public String getErrorMsg() {
        return errorMsg;
    }


    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }


    public CalverelConstantsEnum getResponseID() {
        return responseID;
    }


    public void setResponseID(CalverelConstantsEnum responseID) {
        this.responseID = responseID;
    }


    public int getMsgNo() {
        return mMsgNo;
    }


    public void setMsgNo(int mMsgNo) {
        this.mMsgNo = mMsgNo;
    }

    /**
     * 这里需注意:子类要使用resolveParamObject方法来解析param
     */
    public void resolve(JSONObject response) {
        
    }
    
    /**
     * 解析param对象，param不存在时返回null
     */
    public JSONObject resolveParamObject(JSONObject response) {
        // optJSONObject gives null both when param is absent and when it holds a non-object value,
        // which is why each subclass resolve checks for null first.
        JSONObject param = response.optJSONObject("param");
        return param;
    }
    
    /**
     * 转换为JSON字符串，基类返回空字符串
     * 这里需注意:子类要重写这个方法
     */
    public String toJSONString() {
        String result = "";
        return result;
    }


    /**
     * 将rval和param写入obj
     * 
     * @throws JSONException
     */
    protected void addParamObject(JSONObject obj, JSONObject param) throws JSONException {
        // rval takes the result field as it stands at call time, so a result set with setResult
        // must be in place before toJSONString runs.
        obj.put("rval", result);
        obj.put("param", param);
    }
}

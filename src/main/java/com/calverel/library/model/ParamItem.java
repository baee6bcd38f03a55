/*
 * Pairs an int code with a text, and unlike the status classes it does not extend StatusInfo.
 */
package com.calverel.library.model;

/**
 * parameter set
 */
public class ParamItem {
    private int code;
    private String text;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}

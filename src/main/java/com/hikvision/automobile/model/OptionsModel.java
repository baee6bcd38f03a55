package com.hikvision.automobile.model;

/**
 * 参数列表的一个选项及其选中状态
 */
public class OptionsModel {

    private String optionName;
    private boolean status;

    public OptionsModel(CharSequence optionName) {
        this.optionName = optionName == null ? "" : optionName.toString();
    }

    public String getOptionName() {
        return optionName;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}

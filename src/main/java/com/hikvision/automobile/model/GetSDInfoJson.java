package com.hikvision.automobile.model;

/**
 * 100 SD卡信息回复：容量以MB计，-1 为无卡，其他负值为卡异常
 */
public class GetSDInfoJson {

    private int rval;
    private int msg_id;
    private int total_space;
    private int free_space;
    private String residual_life;
    private String health_status;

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

    public int getTotal_space() {
        return total_space;
    }

    public void setTotal_space(int total_space) {
        this.total_space = total_space;
    }

    public int getFree_space() {
        return free_space;
    }

    public void setFree_space(int free_space) {
        this.free_space = free_space;
    }

    public String getResidual_life() {
        return residual_life;
    }

    public void setResidual_life(String residual_life) {
        this.residual_life = residual_life;
    }

    public String getHealth_status() {
        return health_status;
    }

    public void setHealth_status(String health_status) {
        this.health_status = health_status;
    }
}

package com.ralvalor.drs.workflow.Bean;

/**
 * Reply envelope of a generic HTTP data interface (CommonHttpInterFaceAdapter):
 * {"state", "msg", "data"}. state 0 means the call failed and msg says why; any other state is
 * success. data is a QueryResutlDataBean for queries and unused for writes.
 */
public class ResultBean<T> {

    private int state;

    private String msg;

    private T data;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}

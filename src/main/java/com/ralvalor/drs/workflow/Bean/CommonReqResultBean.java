package com.ralvalor.drs.workflow.Bean;

/**
 * Reply of the traffic 6-in-1 request service (TrafficControl6in1ReqServiceAdapter), the answer to
 * a CommonReqParamBean form post: {"code", "message", "data"}. code 1 is success; message explains
 * a failure. data is the result record, which fastjson reads into a JSONObject.
 */
public class CommonReqResultBean {

    private int code;

    private String message;

    private Object data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}

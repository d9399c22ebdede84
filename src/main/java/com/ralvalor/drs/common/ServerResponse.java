package com.ralvalor.drs.common;

import java.io.Serializable;

/**
 * DWR 操作的统一返回结果：status 为 {@link ResponseCode} 的码值，msg 为提示信息。
 * 调用方把 status/msg 直接作为操作日志的结果码和备注记录。
 */
public class ServerResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String status;
    private final String msg;

    private ServerResponse(String status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    /**
     * 成功，提示信息为 {@link ResponseCode#SUCCESS} 的描述
     */
    public static ServerResponse success() {
        return new ServerResponse(ResponseCode.SUCCESS.getCode(), ResponseCode.SUCCESS.getDesc());
    }

    /**
     * 失败
     * @param msg 失败原因
     */
    public static ServerResponse error(String msg) {
        return new ServerResponse(ResponseCode.ERROR.getCode(), msg);
    }

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}

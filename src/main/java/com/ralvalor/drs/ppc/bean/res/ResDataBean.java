package com.ralvalor.drs.ppc.bean.res;

import com.alibaba.fastjson.JSON;

/**
 * Envelope of every PPC response: {"code", "message", "messageId", "version", "data"}.
 * code is the string "200" on success and "500" on failure (PPCConst); messageId and version echo
 * the request. The data type depends on the call: ResQueryDataBean, ResOperateDataBean or a
 * SodSynResult page from SOD.
 */
public class ResDataBean<T> {

    private String code;

    private String message;

    private String messageId;

    private String version;

    private T data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * The JSON form, as sent on the wire; the logback audit log (SodAppLog.toString) prints it.
     */
    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}

package com.ralvalor.drs.ppc.bean.req;

import com.alibaba.fastjson.JSON;

/**
 * Envelope of every PPC request exchanged with apps, SOD, RBS and peer DRS nodes:
 * {"messageId": ..., "version": ..., "parameter": {...}}. The parameter type depends on the
 * call: ReqQueryParamBean, ReqOperateParamBean, SodDataSourceBean, SodResourceBean, ResDealVo,
 * a plain map (SOD sync paging) or a list of logs (log report).
 */
public class ReqParamBean<T> {

    /**
     * Request id chosen by the caller; responses echo it back.
     */
    private String messageId;

    /**
     * Interface version sent by the caller; responses echo it back.
     */
    private String version;

    private T parameter;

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

    public T getParameter() {
        return parameter;
    }

    public void setParameter(T parameter) {
        this.parameter = parameter;
    }

    /**
     * The JSON form, as sent on the wire; the logback audit log (SodAppLog.toString) prints it.
     */
    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}

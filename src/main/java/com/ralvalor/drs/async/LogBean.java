package com.ralvalor.drs.async;

import java.io.Serializable;

/**
 * One access-log record uploaded by AsyncLogUploadImpl to the log platform; a JSON array of these
 * is posted to the upload API, field names as below.
 */
public class LogBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Address of the outside data source that served the call
     */
    private String url;

    /**
     * 身份证号 / user id of the caller
     */
    private String cardNo;

    private String sessionId;

    /**
     * Terminal IP configured in asyncConfig.properties
     */
    private String terminalIp;

    /**
     * Source system configured in asyncConfig.properties
     */
    private String source;

    /**
     * "1" query, "2" insert, "3" update, "4" other write
     */
    private String logType;

    private String module;

    /**
     * Request parameters as a JSON object of field to value
     */
    private String formatParam;

    /**
     * Epoch milliseconds when the record was built
     */
    private long time;

    /**
     * "成功" or "失败"
     */
    private String result;

    /**
     * Error message of a failed call
     */
    private String errorLog;

    private String responseType;

    /**
     * Returned rows as JSON, for queries
     */
    private String response;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getTerminalIp() {
        return terminalIp;
    }

    public void setTerminalIp(String terminalIp) {
        this.terminalIp = terminalIp;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getLogType() {
        return logType;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getFormatParam() {
        return formatParam;
    }

    public void setFormatParam(String formatParam) {
        this.formatParam = formatParam;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getErrorLog() {
        return errorLog;
    }

    public void setErrorLog(String errorLog) {
        this.errorLog = errorLog;
    }

    public String getResponseType() {
        return responseType;
    }

    public void setResponseType(String responseType) {
        this.responseType = responseType;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}

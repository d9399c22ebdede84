/*
 * Mutable per-call holder of request metadata passed between handler steps: JsonRpcHandler reads
 * sysInfo and paramLength for its size check and sets method before the context is handed to the
 * transformers and the invoked service. Direction is one boolean flag behind two paired
 * no-argument setters, and a new context starts as incoming.
 */
package com.ralvalor.drs.api.context;

import com.ralvalor.drs.init.SysInfo;

/**
 * AbstractHandler中handler方法的上下文容器对象
 *
 */
public class HandlerContext {

    /**
     * Protocol kind a call can be tagged with.
     */
    public enum Type {
        JSON_RPC, WebServices
    }

    private Type type;

    private String method;

    /**
     * 是否请求
     */
    private boolean incoming;

    private String remoteAddr;

    private int remotePort;

    /**
     * 系统信息：系统名称、系统编码、sysId
     */
    private SysInfo sysInfo;

    /**
     * 是否需要校验session
     */
    private boolean checkSession;

    /**
     * 是否找到数据源
     */
    private boolean foundDs;

    /**
     * 客户端请求APPKEY
     */
    private String appKey;

    /**
     * 本次调用跟踪ID
     */
    private String traceId;

    /**
     * 客户端请求参数长度
     */
    private Integer paramLength;

    public HandlerContext() {
        // New contexts default to incoming, and only setOutgoing flips the flag to false.
        this.incoming = true;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public boolean isIncoming() {
        return incoming;
    }

    /**
     * The flag is changed only through this method and setOutgoing, never by passing a value.
     */
    public void setIncoming() {
        this.incoming = true;
    }

    public void setOutgoing() {
        this.incoming = false;
    }

    /**
     * Always the negation of isIncoming, since both read the one incoming flag.
     */
    public boolean isOutgoing() {
        return !this.incoming;
    }

    public String getRemoteAddr() {
        return remoteAddr;
    }

    public void setRemoteAddr(String remoteAddr) {
        this.remoteAddr = remoteAddr;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public void setRemotePort(int remotePort) {
        this.remotePort = remotePort;
    }

    public SysInfo getSysInfo() {
        return sysInfo;
    }

    /**
     * JsonRpcHandler reads getMaxRequestSize from this object without a null check, so it must be
     * set before that handler runs.
     */
    public void setSysInfo(SysInfo sysInfo) {
        this.sysInfo = sysInfo;
    }

    public boolean isCheckSession() {
        return checkSession;
    }

    public void setCheckSession(boolean checkSession) {
        this.checkSession = checkSession;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public boolean isFoundDs() {
        return foundDs;
    }

    public void setFoundDs(boolean foundDs) {
        this.foundDs = foundDs;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public Integer getParamLength() {
        return paramLength;
    }

    /**
     * Boxed, so it may be null, but JsonRpcHandler unboxes it whenever the configured size limit
     * is positive, so it must be set in that case.
     */
    public void setParamLength(Integer paramLength) {
        this.paramLength = paramLength;
    }

}

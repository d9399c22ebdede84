/*
 * Carries one API request through its handling: system type, URL, app and API ids, the API type
 * and request method codes, three check flags, the request parameters and a paging bean. It is a
 * mutable bean with only getters and setters, and it is the parameter type of
 * AbstractApiHandler.process.
 */
package com.ralvalor.drs.context;

import com.ralvalor.drs.core.page.PageBean;

public class HandlerContext {
    private String systemType;
    private String drsUrl;
    private String appId;
    private String apiId;
    /**
     * apiType and reqMethod are Integer, so they stay null until set; unboxing a null one throws
     * NullPointerException.
     */
    private Integer apiType;
    private Integer reqMethod;
    /**
     * These flags are package-private, so classes in com.ralvalor.drs.context can read them without
     * the getters. All three default to true, so every check runs unless switched off.
     */
    boolean isCheckAuth = true;
    boolean isCheckApiParamExist = true;
    boolean isCheckApiParamOrder = true;
    /**
     * A POST body is kept as an untyped Object, while GET parameters are a single String.
     */
    private Object reqPostJsonParam;
    private String reqGetMarkParam;


    /**
     * Starts as a new PageBean, so getPageBean returns a non-null bean unless setPageBean is given
     * null.
     */
    private PageBean pageBean = new PageBean();

    public String getSystemType() {
        return systemType;
    }

    public void setSystemType(String systemType) {
        this.systemType = systemType;
    }

    public String getDrsUrl() {
        return drsUrl;
    }

    public void setDrsUrl(String drsUrl) {
        this.drsUrl = drsUrl;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getApiId() {
        return apiId;
    }

    public void setApiId(String apiId) {
        this.apiId = apiId;
    }

    public Integer getApiType() {
        return apiType;
    }

    public void setApiType(Integer apiType) {
        this.apiType = apiType;
    }

    public Integer getReqMethod() {
        return reqMethod;
    }

    public void setReqMethod(Integer reqMethod) {
        this.reqMethod = reqMethod;
    }

    public boolean isCheckAuth() {
        return isCheckAuth;
    }

    /**
     * The setters write the same package-private fields that other classes in this package may
     * read directly, so both paths see one value.
     */
    public void setCheckAuth(boolean checkAuth) {
        isCheckAuth = checkAuth;
    }

    public boolean isCheckApiParamExist() {
        return isCheckApiParamExist;
    }

    public void setCheckApiParamExist(boolean checkApiParamExist) {
        isCheckApiParamExist = checkApiParamExist;
    }

    public boolean isCheckApiParamOrder() {
        return isCheckApiParamOrder;
    }

    public void setCheckApiParamOrder(boolean checkApiParamOrder) {
        isCheckApiParamOrder = checkApiParamOrder;
    }

    public Object getReqPostJsonParam() {
        return reqPostJsonParam;
    }

    public void setReqPostJsonParam(Object reqPostJsonParam) {
        this.reqPostJsonParam = reqPostJsonParam;
    }

    public String getReqGetMarkParam() {
        return reqGetMarkParam;
    }

    public void setReqGetMarkParam(String reqGetMarkParam) {
        this.reqGetMarkParam = reqGetMarkParam;
    }

    public PageBean getPageBean() {
        return pageBean;
    }

    public void setPageBean(PageBean pageBean) {
        this.pageBean = pageBean;
    }
}

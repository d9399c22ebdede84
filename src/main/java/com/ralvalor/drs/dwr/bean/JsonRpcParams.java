package com.ralvalor.drs.dwr.bean;

import java.io.Serializable;

/**
 * Form of the JSON-RPC test bench (BsTestDWR.jsonRpcQueryTest / jsonRpcOperateTest): the target
 * URL and app, the query data node (dataObjId, fields, condition, orderBy, page) and the user it
 * runs as. The query fields are copied by name into QueryReqDataBean
 * (BeanUtils.copyProperties), so they keep that bean's property names. json holds the whole
 * operate request for the operate test.
 */
public class JsonRpcParams implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * JSON-RPC endpoint of the DRS under test
     */
    private String httpUrl;
    private String appId;

    /**
     * Query data node
     */
    private String dataObjId;
    private String fields;
    private String condition;
    private String orderBy;
    private Integer pageNo;
    private Integer pageSize;

    /**
     * User the call runs as
     */
    private String userId;
    private String userName;
    private String userDeptNo;
    private String sfzh;

    /**
     * Source system id, sent as source.sourceId
     */
    private String sourceId;

    /**
     * Complete operate request (OperateReqBean JSON) for the operate test
     */
    private String json;

    public String getHttpUrl() {
        return httpUrl;
    }

    public void setHttpUrl(String httpUrl) {
        this.httpUrl = httpUrl;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getDataObjId() {
        return dataObjId;
    }

    public void setDataObjId(String dataObjId) {
        this.dataObjId = dataObjId;
    }

    public String getFields() {
        return fields;
    }

    public void setFields(String fields) {
        this.fields = fields;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public Integer getPageNo() {
        return pageNo;
    }

    public void setPageNo(Integer pageNo) {
        this.pageNo = pageNo;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserDeptNo() {
        return userDeptNo;
    }

    public void setUserDeptNo(String userDeptNo) {
        this.userDeptNo = userDeptNo;
    }

    public String getSfzh() {
        return sfzh;
    }

    public void setSfzh(String sfzh) {
        this.sfzh = sfzh;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}

/*
 * JPA entity mapped to table T_DRS_SOD_APP_LOG, holding one log row per application request: who
 * made it (user, name, department, ID number), what was asked (request ID, log type, IP, app
 * package, resource ID, raw params) and what came back (raw response), with request and creation
 * times as Long values. The primary key is a 32-character string that Hibernate's "uuid" generator
 * fills in on insert. Two @Transient fields carry the parsed request and response objects next to
 * their string forms, and they are never written to the table. toString renders the fields on one
 * line.
 */
package com.ralvalor.drs.ppc.entity;

import com.ralvalor.drs.ppc.bean.req.ReqParamBean;
import com.ralvalor.drs.ppc.bean.res.ResDataBean;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.GenericGenerator;

/**
 * @Description:日志
 * @Title: SodAppLog
 */
@Entity
@Table(name = "T_DRS_SOD_APP_LOG")
public class SodAppLog implements Serializable {

    //id
    @Id
    @GeneratedValue(generator = "system-uuid")
    @GenericGenerator(name = "system-uuid", strategy = "uuid")
    @Column(name = "ID", length = 32)
    private String id;

    //drsID
    @Column(name = "DRS_ID", length = 32)
    private String drsId;

    //userId
    @Column(name = "USER_ID")
    private String userId;

    //用户姓名
    @Column(name = "NAME")
    private String name;

    //部门编号
    @Column(name = "DEPT_NO")
    private String deptNo;

    //身份证号
    @Column(name = "ID_NUMBER")
    private String idNumber;

    //请求ID
    @Column(name = "REQUEST_ID")
    private String requestId;

    //申请日志类型
    @Column(name = "LOG_TYPE")
    private String logType;

    //请求IP地址
    @Column(name = "REQ_IP")
    private String reqIp;

    //所属应用包名
    @Column(name = "APP_PACKAGE")
    private String appPackage;

    //请求时间
    @Column(name = "REQTIME")
    private Long reqTime;

    //资源ID
    @Column(name = "RESOURCE_ID")
    private String resourceId;

    //请求参数
    @Column(name = "PARAMS")
    private String params;

    //响应数据
    @Column(name = "RESPONSE")
    private String response;

    //日志生产时间
    @Column(name = "CREATE_TIME")
    private Long createTime;

    //请求参数的对象,仅中间对象，非数据库字段
    @Transient
    private ReqParamBean reqParamBean;

    //响应数据的对象,仅中间对象，非数据库字段
    @Transient
    private ResDataBean resDataBean;

    public ResDataBean getResDataBean() {
        return resDataBean;
    }

    public void setResDataBean(ResDataBean resDataBean) {
        this.resDataBean = resDataBean;
    }

    public String getId() {
        return id;
    }

    /**
     * The "system-uuid" generator normally supplies this value when the row is first persisted;
     * the column allows at most 32 characters, which matches that generator's output.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getDrsId() {
        return drsId;
    }

    /**
     * The mapping limits the column to 32 characters, the same width as the primary key.
     */
    public void setDrsId(String drsId) {
        this.drsId = drsId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDeptNo() {
        return deptNo;
    }

    public void setDeptNo(String deptNo) {
        this.deptNo = deptNo;
    }

    public String getIdNumber() {
        return idNumber;
    }

    /**
     * Holds a personal identity number, and toString prints it in full.
     */
    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getLogType() {
        return logType;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public String getReqIp() {
        return reqIp;
    }

    public void setReqIp(String reqIp) {
        this.reqIp = reqIp;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    /**
     * A Long wrapper rather than long, so an unset time stays null and is not stored as 0.
     */
    public Long getReqTime() {
        return reqTime;
    }

    public void setReqTime(Long reqTime) {
        this.reqTime = reqTime;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getParams() {
        return params;
    }

    /**
     * This is the persisted text form of the request; reqParamBean is a separate object field, and
     * nothing in this class keeps the two in step.
     */
    public void setParams(String params) {
        this.params = params;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public ReqParamBean getReqParamBean() {
        return reqParamBean;
    }

    /**
     * This field is not persisted; only params reaches the database.
     */
    public void setReqParamBean(ReqParamBean reqParamBean) {
        this.reqParamBean = reqParamBean;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and Long fields are not. A null value of
        // either kind is appended as the text null, for example "name='null".
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("id='").append(id);
        sb.append("', drsId='").append(drsId);
        sb.append("', userId='").append(userId);
        sb.append("', name='").append(name);
        sb.append("', deptNo='").append(deptNo);
        sb.append("', idNumber='").append(idNumber);
        sb.append("', requestId='").append(requestId);
        sb.append("', logType='").append(logType);
        sb.append("', appPackage='").append(appPackage);
        // reqTime is unquoted, so the literal closes appPackage's quote and the next literal opens
        // with a comma and no quote.
        sb.append("', reqTime=").append(reqTime);
        sb.append(", resourceId='").append(resourceId);
        sb.append("', params='").append(params);
        sb.append("', response='").append(response);
        sb.append("', createTime=").append(createTime);
        // The null check avoids calling toString on a null bean; the ternary's String null is then
        // appended as "null".
        sb.append(", reqParamBean=").append(reqParamBean == null ? null : reqParamBean.toString());
        sb.append(", resDataBean=").append(resDataBean == null ? null : resDataBean.toString());
        sb.append("}");
        return sb.toString();
    }
}

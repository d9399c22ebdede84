/*
 * Binds the data part of a service response through JAXB field access, so the unmarshaller writes
 * the fields directly and the accessors serve only application code. Every element is optional.
 * String getters pass their field through StringUtil.nvl with an empty-string fallback, and the
 * fieldValues list is created on first read. operationNum is returned as stored and may be null.
 */
package com.ralvalor.drs.wbs.bean;

import com.ralvalor.drs.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder fixes the element order for marshalling. Each name must match a field here, so adding
 * a field also means adding it to this list.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "respDataType", propOrder = {
    "appId",
    "timestamp",
    "nonce",
    "sessionId",
    "sourceId",
    "fieldValues",
    "operationId",
    "operationCode",
    "operationMsg",
    "operationNum",
    "reqObjId",
    "reqObjName"
})

public class RespDataType {

    // Marked optional; an absent element leaves the field null, and the getter then applies the
    // empty-string fallback.
    @XmlElement(required = false)
    protected String appId;
    @XmlElement(required = false)
    protected String timestamp;
    @XmlElement(required = false)
    protected String nonce;
    @XmlElement(required = false)
    protected String sessionId;
    @XmlElement(required = false)
    protected String sourceId;
    // A repeated element: each fieldValues child in the response becomes one list entry, in
    // document order.
    @XmlElement(required = false)
    protected List<FieldValuesType> fieldValues;
    @XmlElement(required = false)
    protected String operationId;
    @XmlElement(required = false)
    protected String operationCode;
    @XmlElement(required = false)
    protected String operationMsg;
    // Kept as an Integer, so an absent count stays distinct from zero.
    @XmlElement(required = false)
    protected Integer operationNum;
    @XmlElement(required = false)
    protected String reqObjId;
    @XmlElement(required = false)
    protected String reqObjName;
    
    /**
     * 获取appId属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAppId() {
        // With no appId in the response the caller gets the fallback string rather than the raw
        // null.
        return StringUtil.nvl(appId, "");
    }

    /**
     * 设置appId属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAppId(String value) {
        this.appId = value;
    }

    /**
     * 获取timestamp属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTimestamp() {
        return StringUtil.nvl(timestamp, "");
    }

    /**
     * 设置timestamp属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTimestamp(String value) {
        this.timestamp = value;
    }

    /**
     * 获取nonce属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNonce() {
        return StringUtil.nvl(nonce, "");
    }

    /**
     * 设置nonce属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNonce(String value) {
        this.nonce = value;
    }

    /**
     * 获取sessionId属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSessionId() {
        return StringUtil.nvl(sessionId, "");
    }

    /**
     * 设置sessionId属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSessionId(String value) {
        this.sessionId = value;
    }

    /**
     * 获取sourceId属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSourceId() {
        return StringUtil.nvl(sourceId, "");
    }

    /**
     * 设置sourceId属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSourceId(String value) {
        this.sourceId = value;
    }

    /**
     * 获取fieldValues属性的值。
     */
    public List<FieldValuesType> getFieldValues() {
        // Created lazily and returned live. There is no setter, so callers add entries to this
        // list, and a read never yields null.
        if (fieldValues == null) {
            fieldValues = new ArrayList<FieldValuesType>();
        }
        return this.fieldValues;
    }

    public String getOperationId() {
        return StringUtil.nvl(operationId, "");
    }

    // The setters store the value as given, null included; only the getters apply the empty-string
    // fallback.
    public void setOperationId(String operationId) {
        this.operationId = operationId;
    }

    public String getOperationCode() {
        return StringUtil.nvl(operationCode, "");
    }

    public void setOperationCode(String operationCode) {
        this.operationCode = operationCode;
    }

    public String getOperationMsg() {
        return StringUtil.nvl(operationMsg, "");
    }

    public void setOperationMsg(String operationMsg) {
        this.operationMsg = operationMsg;
    }

    // Not wrapped like the string getters, so callers must handle null before unboxing.
    public Integer getOperationNum() {
        return operationNum;
    }

    public void setOperationNum(Integer operationNum) {
        this.operationNum = operationNum;
    }

    public String getReqObjId() {
        return StringUtil.nvl(reqObjId, "");
    }

    public void setReqObjId(String reqObjId) {
        this.reqObjId = reqObjId;
    }

    public String getReqObjName() {
        return StringUtil.nvl(reqObjName, "");
    }

    public void setReqObjName(String reqObjName) {
        this.reqObjName = reqObjName;
    }
}

/*
 * Maps a GetTaskInfoResponse element onto a boolean result, a task-info string and an error
 * message, with JAXB binding the fields directly rather than through the accessors.
 */
package com.ralvalor.drs.wsclient.hn;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Each name in propOrder must match a field, and together they fix the order of the child elements
 * when written.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"getTaskInfoResult", "strTaskInfoXml", "strErrMsg"})
@XmlRootElement(name = "GetTaskInfoResponse")
public class GetTaskInfoResponse {

    // Needed because the element name starts with an upper-case letter; a missing element leaves
    // the flag false.
    @XmlElement(name = "GetTaskInfoResult")
    protected boolean getTaskInfoResult;
    // Bound as plain text, so any XML it holds is not parsed by JAXB and stays a string for the
    // caller to read.
    protected String strTaskInfoXml;
    protected String strErrMsg;

    /**
     * 获取getTaskInfoResult属性的值。
     * 
     */
    public boolean isGetTaskInfoResult() {
        return getTaskInfoResult;
    }

    /**
     * 设置getTaskInfoResult属性的值。
     * 
     */
    public void setGetTaskInfoResult(boolean value) {
        this.getTaskInfoResult = value;
    }

    /**
     * 获取strTaskInfoXml属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStrTaskInfoXml() {
        return strTaskInfoXml;
    }

    /**
     * 设置strTaskInfoXml属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStrTaskInfoXml(String value) {
        this.strTaskInfoXml = value;
    }

    /**
     * 获取strErrMsg属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStrErrMsg() {
        return strErrMsg;
    }

    /**
     * 设置strErrMsg属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStrErrMsg(String value) {
        this.strErrMsg = value;
    }

}

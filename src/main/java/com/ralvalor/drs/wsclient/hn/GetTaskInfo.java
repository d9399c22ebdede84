package com.ralvalor.drs.wsclient.hn;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Root element for the GetTaskInfo request. propOrder fixes the order of the five child elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"strSessionID", "nTaskID", "nInfoType", "strTaskInfoXml", "strErrMsg"})
@XmlRootElement(name = "GetTaskInfo")
public class GetTaskInfo {

    protected String strSessionID;
    // nTaskID and nInfoType are unsignedInt in the schema, so both are longs. A value below 0 or
    // above 4294967295 fits the field but not the schema type.
    @XmlSchemaType(name = "unsignedInt")
    protected long nTaskID;
    @XmlSchemaType(name = "unsignedInt")
    protected long nInfoType;
    // A plain string, so any XML it holds is escaped as text rather than nested as elements.
    protected String strTaskInfoXml;
    protected String strErrMsg;

    /**
     * 获取strSessionID属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStrSessionID() {
        return strSessionID;
    }

    /**
     * 设置strSessionID属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStrSessionID(String value) {
        this.strSessionID = value;
    }

    /**
     * 获取nTaskID属性的值。
     * 
     */
    public long getNTaskID() {
        return nTaskID;
    }

    /**
     * 设置nTaskID属性的值。
     * 
     */
    public void setNTaskID(long value) {
        this.nTaskID = value;
    }

    /**
     * 获取nInfoType属性的值。
     * 
     */
    public long getNInfoType() {
        return nInfoType;
    }

    /**
     * 设置nInfoType属性的值。
     * 
     */
    public void setNInfoType(long value) {
        this.nInfoType = value;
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

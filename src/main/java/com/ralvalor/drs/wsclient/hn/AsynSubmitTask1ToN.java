package com.ralvalor.drs.wsclient.hn;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>anonymous complex type的 Java类。
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "strSessionID",
    "strOperateInfoXml",
    "byPicA",
    "strCondition",
    "nTaskID",
    "strErrMsg"
})
@XmlRootElement(name = "AsynSubmitTask1ToN")
public class AsynSubmitTask1ToN {

    // Wire order comes from propOrder, not from the order these fields are declared. With field
    // access, any field added here must also be listed there. A null string is left out of the
    // marshalled request.
    protected String strSessionID;
    protected String strOperateInfoXml;
    // This array is written as base64 text inside the request. A null array omits the byPicA
    // element.
    protected byte[] byPicA;
    protected String strCondition;
    // xs:unsignedInt is held in a long so that values up to 4294967295 fit. Keep it within 0 to
    // 4294967295, because the schema has no negatives. As a primitive it is always written, and
    // reads 0 when never set.
    @XmlSchemaType(name = "unsignedInt")
    protected long nTaskID;
    // strErrMsg is part of the request body as well as the response, so it is marshalled here
    // whenever it is non-null.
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
     * 获取strOperateInfoXml属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStrOperateInfoXml() {
        return strOperateInfoXml;
    }

    /**
     * 设置strOperateInfoXml属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStrOperateInfoXml(String value) {
        this.strOperateInfoXml = value;
    }

    /**
     * 获取byPicA属性的值。
     * 
     * @return
     *     possible object is
     *     byte[]
     */
    public byte[] getByPicA() {
        return byPicA;
    }

    /**
     * 设置byPicA属性的值。
     * 
     * @param value
     *     allowed object is
     *     byte[]
     */
    public void setByPicA(byte[] value) {
        this.byPicA = value;
    }

    /**
     * 获取strCondition属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStrCondition() {
        return strCondition;
    }

    /**
     * 设置strCondition属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStrCondition(String value) {
        this.strCondition = value;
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

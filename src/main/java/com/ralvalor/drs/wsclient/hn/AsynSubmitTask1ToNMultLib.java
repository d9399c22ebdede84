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
@XmlRootElement(name = "AsynSubmitTask1ToNMultLib")
public class AsynSubmitTask1ToNMultLib {

    // propOrder fixes the element order on the wire, and every mapped field must appear there. A
    // null string field is omitted from the request.
    protected String strSessionID;
    protected String strOperateInfoXml;
    // This array is encoded as base64 text. Leaving it null drops the byPicA element from the
    // request entirely.
    protected byte[] byPicA;
    protected String strCondition;
    // An unsignedInt is stored in a long, giving the range 0 to 4294967295. Negative values fall
    // outside the schema. The primitive is always marshalled and is 0 unless set.
    @XmlSchemaType(name = "unsignedInt")
    protected long nTaskID;
    // This field is sent in the request too, whenever it is non-null, in the position propOrder
    // gives it after nTaskID.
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

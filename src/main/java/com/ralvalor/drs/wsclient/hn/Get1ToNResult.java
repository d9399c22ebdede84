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
    "nTaskID",
    "lstRet1ToN",
    "strErrMsg"
})
@XmlRootElement(name = "Get1ToNResult")
public class Get1ToNResult {

    // propOrder puts nTaskID between strSessionID and lstRet1ToN, and the XML must keep that
    // order. Every mapped field has to appear in that list.
    protected String strSessionID;
    // The unsignedInt is held in a long, with range 0 to 4294967295. As a primitive it is always
    // written, and is 0 when never set.
    @XmlSchemaType(name = "unsignedInt")
    protected long nTaskID;
    // A null value omits the lstRet1ToN element from the request. An empty ArrayOfMatchRet writes
    // it with no children.
    protected ArrayOfMatchRet lstRet1ToN;
    // This is written last, and only when non-null.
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
     * 获取lstRet1ToN属性的值。
     * 
     * @return
     *     possible object is
     *     {@link ArrayOfMatchRet }
     *     
     */
    public ArrayOfMatchRet getLstRet1ToN() {
        return lstRet1ToN;
    }

    /**
     * 设置lstRet1ToN属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link ArrayOfMatchRet }
     *     
     */
    public void setLstRet1ToN(ArrayOfMatchRet value) {
        this.lstRet1ToN = value;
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

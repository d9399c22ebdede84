package com.ralvalor.drs.wsclient.hn;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>anonymous complex type的 Java类。
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "strSessionID",
    "lstGender",
    "strErrMsg"
})
@XmlRootElement(name = "DownloadDictGender")
public class DownloadDictGender {

    // propOrder fixes the order strSessionID, lstGender, strErrMsg. Any new field must be added
    // there, or the JAXB context fails to build.
    protected String strSessionID;
    // A null value omits the lstGender element. An empty ArrayOfDictItem still writes an lstGender
    // element with no children.
    protected ArrayOfDictItem lstGender;
    // This is marshalled last, and only when non-null.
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
     * 获取lstGender属性的值。
     * 
     * @return
     *     possible object is
     *     {@link ArrayOfDictItem }
     *     
     */
    public ArrayOfDictItem getLstGender() {
        return lstGender;
    }

    /**
     * 设置lstGender属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link ArrayOfDictItem }
     *     
     */
    public void setLstGender(ArrayOfDictItem value) {
        this.lstGender = value;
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

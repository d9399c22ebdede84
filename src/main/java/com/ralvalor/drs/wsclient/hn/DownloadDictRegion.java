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
    "lstRegion",
    "strErrMsg"
})
@XmlRootElement(name = "DownloadDictRegion")
public class DownloadDictRegion {

    // Element order is taken from propOrder: strSessionID, lstRegion, strErrMsg. A new field has
    // to be listed there as well.
    protected String strSessionID;
    // A null value drops the lstRegion element. An empty ArrayOfDictItem is still written as an
    // empty element.
    protected ArrayOfDictItem lstRegion;
    // This is sent last, and only if non-null.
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
     * 获取lstRegion属性的值。
     * 
     * @return
     *     possible object is
     *     {@link ArrayOfDictItem }
     *     
     */
    public ArrayOfDictItem getLstRegion() {
        return lstRegion;
    }

    /**
     * 设置lstRegion属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link ArrayOfDictItem }
     *     
     */
    public void setLstRegion(ArrayOfDictItem value) {
        this.lstRegion = value;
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

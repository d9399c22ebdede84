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
    "lstLibraryInfo",
    "strErrMsg"
})
@XmlRootElement(name = "DownloadLibraryInfo")
public class DownloadLibraryInfo {

    // propOrder fixes the order strSessionID, lstLibraryInfo, strErrMsg. Any field added to this
    // class must be listed there too.
    protected String strSessionID;
    // Leaving this null omits the lstLibraryInfo element. An empty ArrayOfLibraryInfo still
    // produces an element with no children.
    protected ArrayOfLibraryInfo lstLibraryInfo;
    // This is marshalled after lstLibraryInfo, and only when non-null.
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
     * 获取lstLibraryInfo属性的值。
     * 
     * @return
     *     possible object is
     *     {@link ArrayOfLibraryInfo }
     *     
     */
    public ArrayOfLibraryInfo getLstLibraryInfo() {
        return lstLibraryInfo;
    }

    /**
     * 设置lstLibraryInfo属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link ArrayOfLibraryInfo }
     *     
     */
    public void setLstLibraryInfo(ArrayOfLibraryInfo value) {
        this.lstLibraryInfo = value;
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

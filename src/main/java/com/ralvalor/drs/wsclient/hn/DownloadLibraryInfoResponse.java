/*
 * Holds the DownloadLibraryInfoResponse reply as JAXB maps it: a success flag, an
 * ArrayOfLibraryInfo wrapper and an error text, in that order. The flag and strErrMsg come back as
 * plain values. The library entries sit one level down, inside the wrapper's live list.
 */
package com.ralvalor.drs.wsclient.hn;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>anonymous complex type的 Java类。
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "downloadLibraryInfoResult",
    "lstLibraryInfo",
    "strErrMsg"
})
@XmlRootElement(name = "DownloadLibraryInfoResponse")
public class DownloadLibraryInfoResponse {

    // Maps the element DownloadLibraryInfoResult. A primitive boolean, it stays false when the
    // element is missing.
    @XmlElement(name = "DownloadLibraryInfoResult")
    protected boolean downloadLibraryInfoResult;
    // This stays null unless set or unmarshalled, so check it before use. Once it exists, its
    // getLibraryInfo never returns null, because it creates an empty list on first call.
    protected ArrayOfLibraryInfo lstLibraryInfo;
    protected String strErrMsg;

    /**
     * 获取downloadLibraryInfoResult属性的值。
     * 
     */
    public boolean isDownloadLibraryInfoResult() {
        return downloadLibraryInfoResult;
    }

    /**
     * 设置downloadLibraryInfoResult属性的值。
     * 
     */
    public void setDownloadLibraryInfoResult(boolean value) {
        this.downloadLibraryInfoResult = value;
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
        // The given wrapper is stored as is, with no copy. Later changes to its list show up in
        // this response.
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

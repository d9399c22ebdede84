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
    "downloadDictRegionResult",
    "lstRegion",
    "strErrMsg"
})
@XmlRootElement(name = "DownloadDictRegionResponse")
public class DownloadDictRegionResponse {

    // The element name is DownloadDictRegionResult. Because the field is a primitive, a missing
    // element yields false, indistinguishable from a reported false.
    @XmlElement(name = "DownloadDictRegionResult")
    protected boolean downloadDictRegionResult;
    // This is null if the response omits lstRegion. Guard before reading its item list.
    protected ArrayOfDictItem lstRegion;
    // This is null unless the response includes strErrMsg.
    protected String strErrMsg;

    /**
     * 获取downloadDictRegionResult属性的值。
     * 
     */
    public boolean isDownloadDictRegionResult() {
        return downloadDictRegionResult;
    }

    /**
     * 设置downloadDictRegionResult属性的值。
     * 
     */
    public void setDownloadDictRegionResult(boolean value) {
        this.downloadDictRegionResult = value;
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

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
    "downloadDictGenderResult",
    "lstGender",
    "strErrMsg"
})
@XmlRootElement(name = "DownloadDictGenderResponse")
public class DownloadDictGenderResponse {

    // As a primitive boolean, a response without the DownloadDictGenderResult element reads as
    // false, exactly like an explicit failure.
    @XmlElement(name = "DownloadDictGenderResult")
    protected boolean downloadDictGenderResult;
    // This is null when the response has no lstGender element. Check it before calling getDictItem
    // on it.
    protected ArrayOfDictItem lstGender;
    // This is null unless the response carries a strErrMsg element.
    protected String strErrMsg;

    /**
     * 获取downloadDictGenderResult属性的值。
     * 
     */
    public boolean isDownloadDictGenderResult() {
        return downloadDictGenderResult;
    }

    /**
     * 设置downloadDictGenderResult属性的值。
     * 
     */
    public void setDownloadDictGenderResult(boolean value) {
        this.downloadDictGenderResult = value;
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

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
    "get1ToNResultResult",
    "lstRet1ToN",
    "strErrMsg"
})
@XmlRootElement(name = "Get1ToNResultResponse")
public class Get1ToNResultResponse {

    // The element is named Get1ToNResultResult. Because the field is a primitive boolean, an
    // absent element reads as false, the same as a reported false.
    @XmlElement(name = "Get1ToNResultResult")
    protected boolean get1ToNResultResult;
    // This is null when the response has no lstRet1ToN element. Check it before calling
    // getMatchRet. Entries inside it may also be null.
    protected ArrayOfMatchRet lstRet1ToN;
    // This is null unless the response carries strErrMsg.
    protected String strErrMsg;

    /**
     * 获取get1ToNResultResult属性的值。
     * 
     */
    public boolean isGet1ToNResultResult() {
        return get1ToNResultResult;
    }

    /**
     * 设置get1ToNResultResult属性的值。
     * 
     */
    public void setGet1ToNResultResult(boolean value) {
        this.get1ToNResultResult = value;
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

/*
 * Maps a Get1ToNResultWithPersonResponse element onto three fields: a boolean result, a list of
 * match results and an error message. JAXB reads and writes the fields directly because access is
 * by field, so the accessors are not involved in binding.
 */
package com.ralvalor.drs.wsclient.hn;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The names in propOrder must match the fields and set the order of the child elements on output.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"get1ToNResultWithPersonResult", "lstResult1ToN", "strErrMsg"})
@XmlRootElement(name = "Get1ToNResultWithPersonResponse")
public class Get1ToNResultWithPersonResponse {

    // Binds the upper-case element name to the lower-case field; if the element is missing, the
    // primitive keeps its default of false.
    @XmlElement(name = "Get1ToNResultWithPersonResult")
    protected boolean get1ToNResultWithPersonResult;
    // Left null when no such element is present.
    protected ArrayOfMatchResultWithPerson lstResult1ToN;
    // A plain string; null if the element is absent.
    protected String strErrMsg;

    /**
     * 获取get1ToNResultWithPersonResult属性的值。
     * 
     */
    public boolean isGet1ToNResultWithPersonResult() {
        return get1ToNResultWithPersonResult;
    }

    /**
     * 设置get1ToNResultWithPersonResult属性的值。
     * 
     */
    public void setGet1ToNResultWithPersonResult(boolean value) {
        this.get1ToNResultWithPersonResult = value;
    }

    /**
     * 获取lstResult1ToN属性的值。
     * 
     * @return
     *     possible object is
     *     {@link ArrayOfMatchResultWithPerson }
     *     
     */
    public ArrayOfMatchResultWithPerson getLstResult1ToN() {
        return lstResult1ToN;
    }

    /**
     * 设置lstResult1ToN属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link ArrayOfMatchResultWithPerson }
     *     
     */
    public void setLstResult1ToN(ArrayOfMatchResultWithPerson value) {
        this.lstResult1ToN = value;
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

/*
 * Holds what JAXB reads from a Get1ToNResultWithPersonMultLibResponse element: a success flag, a
 * list of match results and an error message. With field access JAXB binds the three fields
 * directly, so the getters and setters serve only Java callers and JAXB does not go through them.
 */
package com.ralvalor.drs.wsclient.hn;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder fixes the order of the child elements when marshalling, and each name must match a
 * field, so renaming a field means renaming it here too.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"get1ToNResultWithPersonMultLibResult", "lstResult1ToN", "strErrMsg"})
@XmlRootElement(name = "Get1ToNResultWithPersonMultLibResponse")
public class Get1ToNResultWithPersonMultLibResponse {

    // The element name begins with an upper-case letter while the field does not, so this mapping
    // is needed; without it JAXB would look for a lower-case element and the flag would stay
    // false.
    @XmlElement(name = "Get1ToNResultWithPersonMultLibResult")
    protected boolean get1ToNResultWithPersonMultLibResult;
    // Null when the element is absent from the XML.
    protected ArrayOfMatchResultWithPerson lstResult1ToN;
    protected String strErrMsg;

    /**
     * 获取get1ToNResultWithPersonMultLibResult属性的值。
     * 
     */
    public boolean isGet1ToNResultWithPersonMultLibResult() {
        return get1ToNResultWithPersonMultLibResult;
    }

    /**
     * 设置get1ToNResultWithPersonMultLibResult属性的值。
     * 
     */
    public void setGet1ToNResultWithPersonMultLibResult(boolean value) {
        this.get1ToNResultWithPersonMultLibResult = value;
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

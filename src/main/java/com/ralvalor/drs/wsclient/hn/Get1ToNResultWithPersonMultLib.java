package com.ralvalor.drs.wsclient.hn;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Same layout as Get1ToNResultWithPerson, except that a single libId takes the place of the
 * lstTemplateID list. propOrder fixes the element order that is sent.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"strSessionID", "nTaskID", "libId", "lstResult1ToN", "strErrMsg"})
@XmlRootElement(name = "Get1ToNResultWithPersonMultLib")
public class Get1ToNResultWithPersonMultLib {

    protected String strSessionID;
    // unsignedInt can exceed Java int, so nTaskID is a long. An absent element leaves it at 0.
    @XmlSchemaType(name = "unsignedInt")
    protected long nTaskID;
    // libId has no schema type override and is a plain signed int. It defaults to 0 when not set,
    // and that 0 is written out rather than omitted.
    protected int libId;
    protected ArrayOfMatchResultWithPerson lstResult1ToN;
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
     * 获取libId属性的值。
     * 
     */
    public int getLibId() {
        return libId;
    }

    /**
     * 设置libId属性的值。
     * 
     */
    public void setLibId(int value) {
        this.libId = value;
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

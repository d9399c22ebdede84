package com.ralvalor.drs.wsclient.hn;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Root element for the Get1ToNResultWithPerson request. Fields are bound directly and propOrder
 * fixes the order of the child elements, so renaming or reordering a field changes the XML that is
 * sent.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"strSessionID", "nTaskID", "lstTemplateID", "lstResult1ToN", "strErrMsg"})
@XmlRootElement(name = "Get1ToNResultWithPerson")
public class Get1ToNResultWithPerson {

    protected String strSessionID;
    // The schema type is unsignedInt, which goes up to 4294967295, past Java int's 2147483647, so
    // the value is held in a long.
    @XmlSchemaType(name = "unsignedInt")
    protected long nTaskID;
    // lstTemplateID and lstResult1ToN stay null unless set, and a null field is left out of the
    // XML.
    protected ArrayOfUnsignedInt lstTemplateID;
    protected ArrayOfMatchResultWithPerson lstResult1ToN;
    // strErrMsg is part of the request as well as of Get1ToNResultWithPersonResponse.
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
     * 获取lstTemplateID属性的值。
     * 
     * @return
     *     possible object is
     *     {@link ArrayOfUnsignedInt }
     *     
     */
    public ArrayOfUnsignedInt getLstTemplateID() {
        return lstTemplateID;
    }

    /**
     * 设置lstTemplateID属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link ArrayOfUnsignedInt }
     *     
     */
    public void setLstTemplateID(ArrayOfUnsignedInt value) {
        this.lstTemplateID = value;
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

/*
 * Holds the AsynSubmitTask1ToNResponse reply in JAXB form: a boolean result flag, then nTaskID,
 * then strErrMsg, in the order propOrder gives. The fields are bound directly, so the accessors
 * below only copy values in and out.
 */
package com.ralvalor.drs.wsclient.hn;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>anonymous complex type的 Java类。
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "asynSubmitTask1ToNResult",
    "nTaskID",
    "strErrMsg"
})
@XmlRootElement(name = "AsynSubmitTask1ToNResponse")
public class AsynSubmitTask1ToNResponse {

    // The name attribute maps the capitalised element AsynSubmitTask1ToNResult onto this field.
    // The field defaults to false, so a reply that omits the element reads the same as one that
    // reports false.
    @XmlElement(name = "AsynSubmitTask1ToNResult")
    protected boolean asynSubmitTask1ToNResult;
    // A long holds the xs:unsignedInt range from 0 to 4294967295. The setter does not check that
    // range.
    @XmlSchemaType(name = "unsignedInt")
    protected long nTaskID;
    protected String strErrMsg;

    /**
     * 获取asynSubmitTask1ToNResult属性的值。
     * 
     */
    public boolean isAsynSubmitTask1ToNResult() {
        return asynSubmitTask1ToNResult;
    }

    /**
     * 设置asynSubmitTask1ToNResult属性的值。
     * 
     */
    public void setAsynSubmitTask1ToNResult(boolean value) {
        this.asynSubmitTask1ToNResult = value;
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

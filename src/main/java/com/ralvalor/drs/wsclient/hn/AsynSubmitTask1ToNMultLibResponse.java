/*
 * Holds the AsynSubmitTask1ToNMultLibResponse reply as JAXB binds it: a boolean result, an nTaskID
 * and a strErrMsg, in that element order as propOrder fixes. With field access JAXB reads and
 * writes the fields directly, so the getters and setters serve only Java callers and add no
 * checks.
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
    "asynSubmitTask1ToNMultLibResult",
    "nTaskID",
    "strErrMsg"
})
@XmlRootElement(name = "AsynSubmitTask1ToNMultLibResponse")
public class AsynSubmitTask1ToNMultLibResponse {

    // As a primitive this is false both when the reply says false and when the element is absent,
    // so the two cases cannot be told apart here.
    @XmlElement(name = "AsynSubmitTask1ToNMultLibResult")
    protected boolean asynSubmitTask1ToNMultLibResult;
    // xs:unsignedInt reaches 4294967295, past Java int, so a long holds it.
    @XmlSchemaType(name = "unsignedInt")
    protected long nTaskID;
    protected String strErrMsg;

    /**
     * 获取asynSubmitTask1ToNMultLibResult属性的值。
     * 
     */
    public boolean isAsynSubmitTask1ToNMultLibResult() {
        return asynSubmitTask1ToNMultLibResult;
    }

    /**
     * 设置asynSubmitTask1ToNMultLibResult属性的值。
     * 
     */
    public void setAsynSubmitTask1ToNMultLibResult(boolean value) {
        this.asynSubmitTask1ToNMultLibResult = value;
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

package com.ralvalor.drs.wbs.bean;

import com.ralvalor.drs.util.StringUtil;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>标题: 错误对象</p>
 * <p>描述: 错误对象，对应响应中的 &lt;error&gt;&lt;code/&gt;&lt;message/&gt;&lt;/error&gt;</p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "errorType", propOrder = {
    "code",
    "message"
})
public class ErrorType {

    protected int code;
    @XmlElement(required = false)
    protected String message;

    /**
     * Gets the value of the code property.
     *
     */
    public int getCode() {
        return code;
    }

    /**
     * Sets the value of the code property.
     *
     */
    public void setCode(int value) {
        this.code = value;
    }

    /**
     * Gets the value of the message property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getMessage() {
        return StringUtil.nvl(message, "");
    }

    /**
     * Sets the value of the message property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setMessage(String value) {
        this.message = value;
    }

}

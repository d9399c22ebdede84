package com.ralvalor.drs.wbs.bean;

import com.ralvalor.drs.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>标题: 结果对象</p>
 * <p>描述: 结果对象</p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "resultType", propOrder = {
        "code",
        "msg",
        "data",
        "page",
        "sign"
})
public class ResultType {

    // This is a primitive, so an absent code reads as 0. Response treats 0 like any code other
    // than 1 and gives the error form.
    protected int code;
    @XmlElement(required = false)
    protected String msg;
    @XmlElement(required = false)
    protected List<RespDataType> data;
    @XmlElement(required = false)
    protected PageType page;
    @XmlElement(required = false)
    protected String sign;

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
     * Gets the value of the msg property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getMsg() {
        return StringUtil.nvl(msg, "");
    }

    /**
     * Sets the value of the msg property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setMsg(String value) {
        this.msg = value;
    }

    /**
     * Gets the value of the data property.
     *
     */
    public List<RespDataType> getData ()  {
        // There is no setter. The list is created on first access and returned live, so callers
        // fill it through getData().add(...), and the result is never null.
        if (data == null) {
            data = new ArrayList<RespDataType>();
        }
        return this.data;
    }

    /**
     * Gets the value of the page property.
     *
     * @return
     *     possible object is
     *     {@link PageType }
     *
     */
    public PageType getPage() {
        // May return null. Response's query output reads it on success without a check.
        return page;
    }

    /**
     * Sets the value of the page property.
     *
     * @param value
     *     allowed object is
     *     {@link PageType }
     *
     */
    public void setPage(PageType value) {
        this.page = value;
    }

    /**
     * Gets the value of the sign property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getSign() {
        // Passes through StringUtil.nvl with "" as the default.
        return StringUtil.nvl(sign, "");
    }

    /**
     * Sets the value of the sign property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setSign(String value) {
        this.sign = value;
    }

}

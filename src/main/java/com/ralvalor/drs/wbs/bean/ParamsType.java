/*
 * Pairs the request payload with its sign string, in that XML order; the binding marks both
 * elements as required.
 */
package com.ralvalor.drs.wbs.bean;

import com.ralvalor.drs.util.StringUtil;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>paramsType complex type的 Java 类。
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "paramsType", propOrder = {
	"data",
	"sign"
})
public class ParamsType {

	@XmlElement(required = true)
	protected ReqDataType data;
	@XmlElement(required = true)
	protected String sign;

	/**
	 * 获取data属性的值。
	 * 
	 */
	public ReqDataType getData() {
		// data is returned as stored and may be null, while getSign passes sign through
		// StringUtil.nvl with an empty-string default.
		return data;
	}

	/**
	 * 设置data属性的值。
	 * 
	 */
	public void setData(ReqDataType value) {
		this.data = value;
	}

	/**
	 * 获取sign属性的值。
	 * 
	 */
	public String getSign() {
		return StringUtil.nvl(sign, "");
	}

	/**
	 * 设置sign属性的值。
	 * 
	 */
	public void setSign(String value) {
		this.sign = value;
	}

}

/*
 * Holds paging settings for a query: the page size, the page number and the total row count.
 */
package com.ralvalor.drs.wbs.bean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>pageType complex type的 Java 类。
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "pageType", propOrder = {
	"pageSize",
	"pageNo",
	"total"
})
public class PageType {

	// The field initializers supply defaults of size 10, page 0 and total 0. These stay in place
	// when a page element omits these children, and a setter given null replaces them with null.
	@XmlElement(required = false)
	protected Integer pageSize = 10;
	@XmlElement(required = false)
	protected Integer pageNo = 0;
	@XmlElement(required = false)
	protected Long total = 0L;

	/**
	 * 获取pageSize属性的值。
	 * 
	 */
	public Integer getPageSize() {
		return pageSize;
	}

	/**
	 * 设置pageSize属性的值。
	 * 
	 */
	public void setPageSize(Integer value) {
		this.pageSize = value;
	}

	/**
	 * 获取pageNo属性的值。
	 * 
	 */
	public Integer getPageNo() {
		return pageNo;
	}

	/**
	 * 设置pageNo属性的值。
	 * 
	 */
	public void setPageNo(Integer value) {
		this.pageNo = value;
	}

	/**
	 * 获取total属性的值。
	 * 
	 */
	public Long getTotal() {
		return total;
	}

	/**
	 * 设置total属性的值。
	 * 
	 */
	public void setTotal(Long value) {
		this.total = value;
	}

}

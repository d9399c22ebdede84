/*
 * Carries paging in both directions: a query request sends the page number and page size, and the
 * response fills in the total. All three fields are boxed so that null can mean "not given".
 */
package com.ralvalor.drs.bean;

import java.io.Serializable;

/**
 * 分页信息（JSON-RPC 查询请求与响应的 page 节点）。
 * 请求中 pageNo、pageSize 可为空，表示未指定分页。
 */
public class PageBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 页码，从 1 开始
	 */
	private Integer pageNo;

	/**
	 * 每页记录数
	 */
	private Integer pageSize;

	/**
	 * 总数，仅响应中使用
	 */
	private Long total;

	/**
	 * Returns null when the request gave no page number, and unboxing that null to int throws
	 * NullPointerException, so callers must check it first.
	 */
	public Integer getPageNo() {
		return pageNo;
	}

	public void setPageNo(Integer pageNo) {
		this.pageNo = pageNo;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	public Long getTotal() {
		return total;
	}

	public void setTotal(Long total) {
		this.total = total;
	}

}

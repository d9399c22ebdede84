/*
 * Answers a QueryReqDataBean. It has the inherited code, msg and sign, the matching records, and a
 * PageBean whose total gives the full count while data holds only the rows returned.
 */
package com.ralvalor.drs.bean.res.query;

import com.ralvalor.drs.bean.PageBean;
import com.ralvalor.drs.bean.res.ResultBaseBean;

import java.util.List;

/**
 * query 响应的 result 节点：继承的 code、msg、sign，加上数据列表与分页
 */
public class QueryResultBean extends ResultBaseBean {

	private static final long serialVersionUID = 1L;

	/**
	 * 查询到的记录，每条一项
	 */
	private List<QueryResDataBean> data;

	/**
	 * 分页信息
	 */
	private PageBean page;

	public List<QueryResDataBean> getData() {
		return data;
	}

	public void setData(List<QueryResDataBean> data) {
		this.data = data;
	}

	public PageBean getPage() {
		return page;
	}

	public void setPage(PageBean page) {
		this.page = page;
	}

}

/*
 * Extends QueryResult so a finished query can be turned into the interface's QueryResBean.
 * convertToQueryResBean maps the inherited state to a result code and message, pairs each row's
 * Data values with the inherited local field names, and adds paging figures. The source id set
 * beforehand is stamped on every non-empty row.
 */
package com.ralvalor.drs.bean.res.query;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.bean.PageBean;
import com.ralvalor.drs.common.InterfaceErrDesc;
import com.ralvalor.drs.common.RetCode;
import com.ralvalor.drs.service.Data;
import com.ralvalor.drs.service.QueryResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExtQueryResult extends QueryResult implements Serializable{
	
	private static final long serialVersionUID = 1L;

	private QueryResBean queryResBean;
	
	private String sourceId;   // 数据来源id

	public QueryResBean getQueryResBean() {
		return queryResBean;
	}

	public void setQueryResBean(QueryResBean queryResBean) {
		this.queryResBean = queryResBean;
	}
	
	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	/**
	 * pageMap must hold "id" as a String and "pageNum" and "pageSize" as Integer; a missing page
	 * value fails on unboxing with NullPointerException.
	 */
	public QueryResBean convertToQueryResBean(Map<String,Object> pageMap){
		
		QueryResBean queryResBean = new QueryResBean();
		queryResBean.setId((String)pageMap.get("id"));  // 设id

		QueryResultBean queryResultBean = new QueryResultBean();  // 结果集
		// 失败时为数据库操作错误码，否则为成功码
		Integer code = getState() == 1 ? RetCode.ERR_32004 : RetCode.SUCC_1;
		String msg = InterfaceErrDesc.getInstance().getDesc(code);
		queryResultBean.setCode(code);
		queryResultBean.setMsg(msg);
		queryResultBean.setSign("");

		List<QueryResDataBean> resDataList = new ArrayList<QueryResDataBean>(); // 封装结果集中的data

		// With no rows the data list stays empty but is still set on the result.
		if (!HelpFunction.isEmpty(getRows())) {  // 如果rows不为空
			for (Data[] dataArray : getRows()) { // 遍历每一行的data

				QueryResDataBean queryResDataBean = new QueryResDataBean();

				List<ResFieldValue> fieldValues = new ArrayList<ResFieldValue>();  // 封装data中的fieldValues

				// An empty row still adds a data bean, just without source id or field values.
				if (!HelpFunction.isEmpty(dataArray)) {
					
					queryResDataBean.setSourceId(sourceId);
					
					for (int i = 0; i < dataArray.length; i++) {  // 遍历data中的每个属性值

						Data data = dataArray[i];
						// Field names are matched by position, so localFields needs at least as
						// many entries as the row has values.
						String fieldName = getLocalFields()[i];   // 获取每个属性值对应的属性名

						// 设置resFieldValue的具体内容
						ResFieldValue fv = new ResFieldValue();
						fv.setField(fieldName);
						fv.setValue(data.getValue());
						fv.setIsCode(data.isCode() ? 1 : 0);
						fv.setCodeValue(HelpFunction.isEmpty(data.getCodeValue()) ? "" : data.getCodeValue());

						// 添加到集合中
						fieldValues.add(fv);
					}
					queryResDataBean.setFieldValues(fieldValues);
				}
				// 将查询结果集放到总结果集的data中
				resDataList.add(queryResDataBean);
			}
		}
		queryResultBean.setData(resDataList);
		
		// 给分页参数pageNo,pageSize,total赋值
		PageBean page = new PageBean();
		int pageNum = (Integer)pageMap.get("pageNum");
		int pageSize = (Integer)pageMap.get("pageSize");
		// Page count by ceiling division: 25 rows at pageSize 10 gives 2 with remainder 5, so 3
		// pages; a pageSize of 0 throws ArithmeticException.
		long total = getRowTotal() % pageSize ==0 ? getRowTotal() / pageSize: getRowTotal() / pageSize +1;
		
		page.setPageNo(pageNum);
		page.setPageSize(pageSize);
		page.setTotal(total);
		queryResultBean.setPage(page);

		queryResBean.setResult(queryResultBean);
		
		return queryResBean;
	}
	
	/**
	 * 生成QueryResult查询失败对象
	 */
	public static ExtQueryResult createFailQueryResult(){
		ExtQueryResult extQueryResult = new ExtQueryResult();
		extQueryResult.setState(1);
		extQueryResult.setErrMsg("失败");
		
		return extQueryResult;
	}
	
}

/*
 * Carries a query outcome and renders it in two forms. rows holds one Data array per record, and
 * each array is index-aligned with localFields. toXML writes the legacy RequestAgent layout of
 * Data rows, while convertToQueryResBean builds the bean form with a fixed success or failure
 * message. failQueryResult is the shorthand for a failed result and sets state 1 and the message
 * together.
 */
package com.ralvalor.drs.service;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.bean.PageBean;
import com.ralvalor.drs.bean.res.query.QueryResBean;
import com.ralvalor.drs.bean.res.query.QueryResDataBean;
import com.ralvalor.drs.bean.res.query.QueryResultBean;
import com.ralvalor.drs.bean.res.query.ResFieldValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class QueryResult implements Serializable {
	private static final long serialVersionUID = -852250109663342536L;
	private int state;
	private long rowTotal;
	private int currRows;
	private String localTable;
	private String[] localFields;
	/**
	 * Starts as an empty list, so a result with no rows can be iterated without a null check.
	 */
	private List<Data[]> rows = new ArrayList<Data[]>();
	private String errMsg = null;
	public static QueryResult failQueryResult(String errMsg){
		QueryResult queryResult=new QueryResult();
		queryResult.setState(1);
		queryResult.setErrMsg(errMsg);
		return queryResult;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public long getRowTotal() {
		return rowTotal;
	}
	public void setRowTotal(long rowTotal) {
		this.rowTotal = rowTotal;
	}
	public int getCurrRows() {
		return currRows;
	}
	public void setCurrRows(int currRows) {
		this.currRows = currRows;
	}
	public String getLocalTable() {
		return localTable;
	}
	public void setLocalTable(String localTable) {
		this.localTable = localTable;
	}
	public String[] getLocalFields() {
		return localFields;
	}
	public void setLocalFields(String[] localFields) {
		this.localFields = localFields;
	}
	public List<Data[]> getRows() {
		return rows;
	}
	public void setRows(List<Data[]> rows) {
		this.rows = rows;
	}
	public String getErrMsg() {
		return errMsg;
	}
	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}
	public String toString(){
		return toXML();
	}
	public String toXML(){
		try {
			org.dom4j.Document doc = DocumentHelper.createDocument();
			doc.setXMLEncoding("UTF-8");
			Element root = doc.addElement("RequestAgent");
			root.addElement("Type").setText(this.localTable == null ? "" : this.localTable);
			Element items = root.addElement("Items");
			Element values = items.addElement("Values");
			Element datas = values.addElement("Row");
			// The branch is chosen by errMsg, not by state: any non-null message yields a single
			// row holding -1 and the message.
			if(errMsg != null){/*错误信息*/
				datas.addElement("Data").setText("-1");
				datas.addElement("Data").setText(errMsg);
			}else{/*正常信息*/
				// Success output is a row with the total, then a row with the current row count.
				// Only when the total is above zero do a header row of field names and one row per
				// record follow. For example, total 5 with fields a and b gives rows 5, 2, a b,
				// then the records.
				datas.addElement("Data").setText(String.valueOf(this.rowTotal));
				datas = values.addElement("Row");
				datas.addElement("Data").setText(String.valueOf(this.currRows));
				if(this.rowTotal>0){
					datas = values.addElement("Row");
					for(String fName : this.localFields){
						datas.addElement("Data").setText(fName);
					}
					for(Data[] dataRow : this.rows){
						datas = values.addElement("Row");
						for(Data data : dataRow){
							Element dataEl = datas.addElement("Data");
							// Each value carries IsCode as 1 or 0 and a CodeValue that is empty
							// when null. A null value leaves the element text empty.
							dataEl.addAttribute("IsCode", data.isCode()?"1":"0");
							dataEl.addAttribute("CodeValue", data.getCodeValue()==null ? "" : data.getCodeValue());
							if(data.getValue() != null) dataEl.setText(data.getValue());
						}
					}
				}
			}
			return doc.asXML();
		} catch (Exception e) {
			return "";
		}
	}
	public QueryResBean convertToQueryResBean(){
		QueryResBean queryResBean=new QueryResBean();
		QueryResultBean queryResultBean=new QueryResultBean();
		// State 1 maps to bean code 2 with a failure message and no data or page. Any other state
		// maps to code 1.
		if(this.state==1){
			queryResultBean.setCode(2);
			queryResultBean.setMsg("查询失败!");
		}else{
			queryResultBean.setCode(1);
			queryResultBean.setMsg("查询成功!");
			if(!HelpFunction.isEmpty(this.rows)){
				List<com.ralvalor.drs.bean.res.query.QueryResDataBean> dataList=new ArrayList<QueryResDataBean>();
				for(Data[] datas:this.rows){
					com.ralvalor.drs.bean.res.query.QueryResDataBean resData= 
							new QueryResDataBean();
					List<ResFieldValue> fieldValues = new ArrayList<ResFieldValue>();
					for(int i=0;i<datas.length;i++){
						Data d=datas[i];
						ResFieldValue fv = new ResFieldValue();
						// The field name comes from localFields at the same index, so a record
						// longer than localFields throws ArrayIndexOutOfBoundsException.
						fv.setField(this.localFields[i]);
						fv.setValue(d.getValue());
						fv.setIsCode(d.isCode()?1:0);
						fv.setCodeValue(d.getCodeValue());
						fieldValues.add(fv);
					}
					resData.setFieldValues(fieldValues);
					dataList.add(resData);
				}
				queryResultBean.setData(dataList);
			}
			PageBean page = new PageBean();
			// Both branches give rowTotal itself, because the string round trip does not change
			// the value.
			page.setTotal(this.rowTotal==0?0:Long.parseLong(String.valueOf(this.rowTotal)));
			queryResultBean.setPage(page);
		}
		queryResBean.setResult(queryResultBean);
		return queryResBean;
	}
}

/*
 * Carries the outcome of a query and renders it with dom4j as an XML string, using a fixed row
 * layout under RequestAgent/Items/Values. Callers fill the fields through setters, and toXML reads
 * them in one pass, building a fresh document on each call. A non-null errMsg takes precedence:
 * the output then holds only a row with "-1" and the message. Otherwise the rows are, in order:
 * the total, the returned count, and, when the total is positive, a row of field names followed by
 * one row per Data array.
 */
package com.ralvalor.drs.service;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import com.ralvalor.drs.config.Const;

/**
 * 查询结果
 */
public class QueryResult implements Serializable
{

	private static final long serialVersionUID = -852250109663342536L;

	private int state;// 状态
	
	private long rowTotal;// 查询满足条件的所有数据的记录数
	
	private int currRows;// 当前返回的结果数据条数
	
	private String localTable;
	
	private String[] localFields;
	
	/**
	 * Starts as an empty list, so toXML can iterate it even when setRows was never called.
	 */
	private List<Data[]> rows = new ArrayList<Data[]>();
	
	private String errMsg = null;//异常信息
	
	private String appThresholdWarn = null;// 应用阀值达到 报警 信息
    
	
	
	public String getAppThresholdWarn() {
        return appThresholdWarn;
    }

    public void setAppThresholdWarn(String appThresholdWarn) {
        this.appThresholdWarn = appThresholdWarn;
    }

    public int getState()
	{
		return state;
	}

	public void setState(int state)
	{
		this.state = state;
	}

	public long getRowTotal()
	{
		return rowTotal;
	}

	public void setRowTotal(long rowTotal)
	{
		this.rowTotal = rowTotal;
	}

	public int getCurrRows()
	{
		return currRows;
	}

	public void setCurrRows(int currRows)
	{
		this.currRows = currRows;
	}

	public String getLocalTable()
	{
		return localTable;
	}

	public void setLocalTable(String localTable)
	{
		this.localTable = localTable;
	}

	public String[] getLocalFields()
	{
		return localFields;
	}

	public void setLocalFields(String[] localFields)
	{
		this.localFields = localFields;
	}

	public List<Data[]> getRows()
	{
		return rows;
	}

	public void setRows(List<Data[]> rows)
	{
		this.rows = rows;
	}

	public String getErrMsg()
	{
		return errMsg;
	}

	public void setErrMsg(String errMsg)
	{
		this.errMsg = errMsg;
	}
	
	@Override
	public String toString()
	{
		// Gives the XML form; an error is its first row.
		return this.toXML();
	}
	
	public String toXML()
	{
		Document doc = DocumentHelper.createDocument();
		doc.setXMLEncoding(Const.UTF_8);
		
		Element root = doc.addElement("RequestAgent");
		// A null table still produces a Type element, with empty text.
		root.addElement("Type").setText(this.localTable == null ? "" : this.localTable);
		
		// <Items><Values>部分：
		// 1.第一行第一个Data有意义，其它缺失
		// 2.后面多行
		// 3.第二行第一个Data值返回当前包含的数据条数
		Element eValues = root.addElement("Items").addElement("Values");
		Element eRow1 = eValues.addElement("Row");
		// Any non-null errMsg, even an empty one, selects this branch. The state field is never
		// consulted by toXML.
		if(this.errMsg != null)
		{
			// 第一行第一个Data值为-1
			eRow1.addElement("Data").setText("-1");
			
			// 第一行第二个Data值为异常消息
			eRow1.addElement("Data").setText(this.errMsg);
		}
		else
		{
			// 第一行第一个Data值返回记录总数
			eRow1.addElement("Data").setText(String.valueOf(this.rowTotal));
			
			// 第二行第一个Data值返回当前包含的数据条数
			eValues.addElement("Row").addElement("Data").setText(String.valueOf(this.currRows));
			
			// With rowTotal 0 the output stops after two rows: "0" and then the currRows value.
			// localFields is dereferenced here, so it must be set whenever rowTotal is positive.
			if(this.rowTotal > 0)
			{
				// 第三行：各字段名
				Element eRow3 = eValues.addElement("Row");
				for(String fName:this.localFields)
				{
					eRow3.addElement("Data").setText(fName);
				}
				
				// 再下来：若干行数据
				for(Data[] dataRow:this.rows)
				{
					Element eRow = eValues.addElement("Row");
					for(Data data:dataRow)
					{
						// Each Data item becomes a Data element. IsCode is "1" or "0", and
						// CodeValue is "" when null; a null value leaves the element with no text.
						Element eData = eRow.addElement("Data");
						eData.addAttribute("IsCode", data.isCode()?"1":"0");
						eData.addAttribute("CodeValue", data.getCodeValue() == null ? "" : data.getCodeValue());
						if(data.getValue() != null)
							eData.setText(data.getValue());
					}
					
				}
			}
		}
		
		return doc.asXML();
	}

}

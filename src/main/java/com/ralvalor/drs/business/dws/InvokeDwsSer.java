/*
 * Runs one query step against an HTTP data web service and stores the outcome on the work sheet.
 * OrganizeSql runs first, then the outside data source URL and the current out table's timeout are
 * used to build a DwsClient request. The reply is a string: one starting with "-1" becomes an
 * error QueryResult, and anything else is parsed as XML into a row total and mapped result rows.
 */
package com.ralvalor.drs.business.dws;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.basecode.xml.XmlHelper;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.service.QueryResult;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;
import com.ralvalor.drs.wsclient.dws.DwsClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InvokeDwsSer implements WorkFlow
{
	private static final Logger log = LoggerFactory.getLogger(InvokeDwsSer.class);
	
	@Override
	public void process(WorkSheet sheet) throws ServiceException
	{
		// Runs before the request so the sheet is already prepared when the client reads it.
		new OrganizeSql().process(sheet);
		
		OutsideDataSource ods = DaoService.getDataSourceDao().getDS(sheet.getCurrOutTable().getOutdsId());
		
		// 只查询Dws
		String url = ods.getUrl(), retStr = null;
		
		if(HelpFunction.isEmpty(url))
			retStr = "-1DataWebservice接口地址为空";
		else
		{	
			DwsClient client = new DwsClient(url, sheet.getCurrOutTable().getTimeout());
			
			try
			{
				retStr = client.executeHttpRequest(sheet);
			}
			catch(Exception e)
			{
				log.error("调用DataWebservice接口错误: "+e.getMessage());
				// Exceptions are turned into the same "-1" prefixed string, so every failure ends
				// in processErrorResult.
				retStr = "-1"+e.getMessage();
			}
		}
		
		// The "-1" marker is stripped only when text follows it. For example, "-1timeout" gives
		// "timeout", while a bare "-1" is passed on as is.
		if(retStr.startsWith("-1"))
			processErrorResult(retStr.length() > 2 ? retStr.substring(2) : retStr, sheet);
		else
			processQueryResult(retStr, sheet);
	}
	
	private void processQueryResult(String retStr, WorkSheet sheet)
	{
		Document doc = XmlHelper.getDoc(retStr);
		List<Element> rowList = doc.selectNodes("/RequestAgent/Items/Values/Row");
		List<Element> eleList;
		
		// The first Row's Data text is the total row count, which is parsed with Long.parseLong at
		// the end.
		String textOne = rowList.get(0).elementText("Data");

		List<HashMap<String, String>> kvMapList = new ArrayList<>();
		HashMap<String, String> kvMaps = null;
		
		LinkedHashMap<String, String> localToOutMaps = sheet.getLocalOutMapFields();

		// Row index 2 holds the column names and data starts at index 3, so with three or fewer
		// Rows the result list stays empty.
		if(rowList.size() > 3)
		{
			List<Element> cols = rowList.get(2).elements("Data");
			
			for(int i = 3; i < rowList.size(); i ++)
			{
				kvMaps = new HashMap<>();
				eleList = rowList.get(i).elements("Data");
				
				for(int j = 0; j < eleList.size(); j++)
					kvMaps.put(localToOutMaps.get(cols.get(j).getTextTrim()), eleList.get(j).getTextTrim().replace("\r\n", "").replace(" ", ""));
				
				kvMapList.add(kvMaps);
			}
		}
		
		sheet.setRowTotal(Long.parseLong(textOne));
		sheet.setQueryResult(kvMapList);
	}
	
	private void processErrorResult(String errMsg, WorkSheet sheet)
	{
		QueryResult qr = new QueryResult();
		qr.setState(1);
		qr.setErrMsg(errMsg);
		sheet.setQueryResult(qr);
	}
}

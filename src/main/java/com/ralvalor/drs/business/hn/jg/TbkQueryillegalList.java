/*
 * Queries traffic violation records from a remote interface, page by page, and hands one locally
 * paginated slice back to the workflow sheet. process prepares the conditions with OrganizeSql,
 * then doQuery sets paging and stores jllx, which analysizeResult later uses to filter each
 * returned row. getIllegalResult builds a request with generateXML for page 1, invokes
 * jwt_tbk_QueryData and parses the reply, then repeats for every remaining remote page. getResult
 * then cuts the merged list down to the requested page, and doQuery's finally block closes the
 * client on every path.
 */
package com.ralvalor.drs.business.hn.jg;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

/**
 * Paging state and jllx are instance state shared by all methods here, so the call order in
 * doQuery matters and one instance serves one query at a time.
 */
public class TbkQueryillegalList extends AbstractQuery implements WorkFlow
{
	//查询条件jllx的值，用于过滤返回记录
	private String jllx = "";
	
	/* (non-Javadoc)
	 * @see com.ralvalor.drs.workflow.WorkFlow#process(com.ralvalor.drs.workflow.WorkSheet)
	 */
	public void process(WorkSheet sheet) throws ServiceException
	{
		log.debug("进入TbkQueryillegalList--->process方法，开始处理业务!");
		//整理查询条件
		OrganizeSql ocs = new OrganizeSql();
		ocs.process(sheet);
		//查询违法列表
		doQuery(sheet);
		
		log.debug("退出TbkQueryillegalList--->process方法，结束处理业务!");
	}

	public void doQuery(WorkSheet sheet) throws ServiceException
	{		
		log.debug("进入TbkQueryillegalList-->doQuery方法!");		
		//初始化分页信息
		setCurrentPage(sheet.getQueryParameters().getPageNumber() == 0 ? 1 : sheet.getQueryParameters().getPageNumber());
		setPageSize(sheet.getQueryParameters().getPageSize());
		log.debug("currentPage="+getCurrentPage());
		log.debug("pageSize="+getPageSize());
		//初始化公共参数
		initArgument(sheet.getCurrOutTable());
		try {
		//获取条件
		HashMap<String, String> condMap = getConditionMap(sheet.getTranslateWhereSql());
		//初始化字段信息
		initOtherField(condMap);
		//违法列表查询
		List<HashMap<String, String>> returnList = getIllegalResult(condMap);
		//设置查询结果并返回
		sheet.setQueryResult(returnList);
		sheet.setRowTotal(getTotalCount());
		} finally {
			// Runs even when a step returns null early or throws, so the client is released on
			// every path; getIllegalResult has already closed it on its full success path.
			closeClient();
		}
	}
	/**
	 * 初始化查询条件中的字段
	 * @param condMap 查询条件
	 */
	public void initOtherField(HashMap<String, String> condMap) throws ServiceException
	{
		log.debug("进入TbkQueryillegalList-->initConditionField方法!");
		// Must run before getIllegalResult, because analysizeResult reads jllx to decide which
		// rows to keep; an empty value keeps every row.
		jllx = getConditionByName(condMap,"jllx");
	}
	
	/**
	 * 处理请求参数的业务,封装请求参数
	 * @param condMap key：条件字段类型,value：具体值
	 * @param page 页数
	 * @return 封装后的请求参数
	 */
	public String generateXML(HashMap<String, String> condMap ,String page) throws ServiceException
	{
		log.debug("进入TbkQueryillegalList-->generateXML方法!");
		log.debug("page="+page);
		StringBuilder strBu = new StringBuilder();
		try
		{
			//封装查询条件					
			for(Map.Entry<String, String> entry : condMap.entrySet())
			{
				String key = entry.getKey();
				String value = entry.getValue();
				// Element names are sent lowercase. A plate number shorter than 7 characters after
				// trimming gets the configured province prefix: " a1234 " becomes that prefix
				// followed by "A1234". Values of 7 or more characters pass unchanged and are not
				// upper-cased.
				key=key.toLowerCase();//转小写
				//特殊处理的业务
				if("hphm".equalsIgnoreCase(key)&&value.trim().length()<7)value=JKApply.config.getProvince().trim()+value.trim().toUpperCase();
				//jllx不作为查询条件传给接口
				if("jllx".equalsIgnoreCase(key))
					continue;
				// jllx was skipped above, so it only filters locally and never reaches the remote
				// interface; every other condition becomes an element named after its key.
				strBu.append("<").append(key).append(">");
				strBu.append(escapeXml(value));
				strBu.append("</").append(key).append(">");
			}
			
			//根据查询条件封装mode
			if(isCondHasFiled(condMap,"jszh"))
				strBu.append("<mode>02</mode>");//按驾驶证查询
			else
				strBu.append("<mode>01</mode>");//按车牌查询
			
			//封装页数
			strBu.append("<page>").append(page).append("</page>");
			
			// The body now holds the conditions, then mode 02 when a jszh condition exists or 01
			// otherwise, then the page number; wrapping it in CDATA below sends the inner tags as
			// the text of XmlDoc.
			String xmlDoc = strBu.toString();
			//封装请求参数ser:Jklx+ser:Jkxh+ser:XmlDoc
			StringBuilder strParam = new StringBuilder();
			strParam.append("<ser:Jklx>").append(getJkid()).append("</ser:Jklx>");
			strParam.append("<ser:Jkxh>").append(getJkxlh()).append("</ser:Jkxh>");
			strParam.append("<ser:XmlDoc><![CDATA[").append(xmlDoc).append("]]></ser:XmlDoc>");
			String xmlParam = strParam.toString();
			log.debug("xmlParam="+xmlParam);
			return xmlParam;
		}catch(Exception e)
		{
			// Any runtime failure while building the request is logged and rethrown as
			// ServiceException, with the message kept in err.
			err = "错误:TbkQueryillegalList.generateXML,封装违法列表查询参数失败，"+e.getMessage();
			log.error(err);
			throw new ServiceException(err);
		}						
		
	}
	
	/**
	 * 转义条件值中的XML特殊字符
	 * @param value 条件值
	 * @return 转义后的值
	 */
	private static String escapeXml(String value)
	{
		// For a null value, StringBuilder.append then writes the text "null" into the request.
		if(value == null)
			return null;
		// "&" must be replaced first, or the ampersands of the later entities would be escaped
		// again ("<" would become "&amp;lt;"). Replacing ">" also keeps a value from closing the
		// CDATA section early with "]]>".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
		
	/**
	 * 根据返回的结果获取需要的数据
	 * @param condMap 传入的查询条件
	 * @return allReturnList 整合后的结果
	 */
	public List<HashMap<String, String>> getIllegalResult(HashMap<String, String> condMap) throws ServiceException 
	{
		log.debug("进入TbkQueryillegalList-->getIllegalResult方法!");
		List<HashMap<String, String>> allReturnList = new ArrayList<HashMap<String,String>>();
		//组装请求参数
		String requestXml = generateXML(condMap,"1");
		//调用方法
		String returnXml = invokeMethod("jwt_tbk_QueryData", requestXml);		
		//解析数据，返回结果
		List<HashMap<String, String>> list = analysizeResult(returnXml);
		//合并数据
		if(!HelpFunction.isEmpty(list))
		{
			allReturnList.addAll(list);
		}	
		//如果查询结果为空
		if(0 == getRowCount())
		{
			// getRowCount is the row count that analysizeResult loops over for the first response;
			// when it is 0, null is returned and doQuery's finally block still closes the client.
			log.debug("查询无结果，直接返回!");
			return null;
		}	
		//查询其余各页
		log.debug("开始从第二页起查询其他页的数据!");
		// getTotalPages comes from PAGES in the first response, and each later parse sets it
		// again; PAGES 3 means requests for pages 2 and 3. All remote pages are fetched because
		// jllx filtering happens locally, so remote page boundaries do not match the filtered
		// rows.
		for(int j=2 ; j<= getTotalPages() ; j++)
		{
			log.debug("j="+j);
			//组装请求参数
			requestXml = generateXML(condMap,""+j);
			//调用方法
			returnXml = invokeMethod("jwt_tbk_QueryData", requestXml);		
			//解析数据，返回结果
			List<HashMap<String, String>> olist = analysizeResult(returnXml);
			if(!HelpFunction.isEmpty(olist))allReturnList.addAll(olist);
		}
		//关闭连接
		closeClient();
		//处理结果集
		return getResult(allReturnList);

	}
	/**
	 * 处理查询获得的数据
	 * @param allReturnList 查询获得的结果集
	 */
	@SuppressWarnings("all")
	public List<HashMap<String, String>> getResult(List<HashMap<String, String>> allReturnList) throws ServiceException 
	{
		log.debug("进入TbkQueryillegalList-->getResult方法!");
		try
		{									
			int startIndex = getStartIndex();
			int endIndex = getEndIndex();
			log.debug("startIndex="+startIndex);
			log.debug("endIndex="+endIndex);
			//如果结果集为空
			if(HelpFunction.isEmpty(allReturnList))
			{
				log.debug("结果集为空!");
				return null;
			}
			// The total reflects rows left after jllx filtering, not the remote total. It is set
			// only when the list is non-empty, so the null return above leaves the previous
			// value for doQuery to report.
			setTotalCount(allReturnList.size());
			//如果结果集大小小于请求的起始位置
			if( startIndex > allReturnList.size())
			{
				// A start position beyond the list means the requested page lies past the filtered
				// rows, so null is returned while the total count stays set.
				log.debug("结果集大小小于请求的起始位置!");
				return null;
			}
			//计算当前需要查询的第三方索引
			int thirdPartStartIndex = 1;
			List<HashMap<String, String>> filterReturnList = new ArrayList<HashMap<String, String>>();
			log.debug("当前页查询对应的第三方索引位置为:"+getThirdPartStartIndex());
			//根据起始位置和pageSize设置返回结果
			for(int j=0 ; j< allReturnList.size() ; j++)
			{
				if( (thirdPartStartIndex+j) >= (startIndex+1)
					&& (thirdPartStartIndex+j) <= (endIndex+1))
				{
					HashMap<String, String> rowMap = allReturnList.get(j);
					filterReturnList.add(rowMap);
				}
			}
			return filterReturnList;
		}catch(Exception e)
		{
			err = "错误:TbkQueryillegalList.getResult,解析系统代码查询接口返回结果失败,"+e.getMessage();
			log.error(err);
			throw new ServiceException(err);
		}							
	}
	
	/**
	 * 解析查询结果
	 * @param returnXml 接口返回结果
	 */
	public List<HashMap<String, String>> analysizeResult(String returnXml) throws ServiceException
	{
		log.debug("进入TbkQueryillegalList-->analysizeResult方法!");
		log.debug("returnXml="+returnXml);
		try
		{
			//检查查询接口调用结果
			if(checkQueryResult(returnXml))
			{
				List<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
				// PAGES is read from row1, so a successful response must contain a row1 element; a
				// missing element or non-numeric text throws and is rethrown as ServiceException
				// below.
				setTotalPages(Integer.parseInt(getRootElement().element("body").element("row1").elementTextTrim("PAGES")));
				// Rows are named row1, row2 and so on, up to the row count of this response.
				for(int i=1;i<=getRowCount();i++)
				{					
					@SuppressWarnings("unchecked")
					List<Element> rowEleList = getRootElement().element("body").element("row"+i).elements();
					//处理全部记录
					if(HelpFunction.isEmpty(jllx))
					{
						HashMap<String,String> rowMap = new HashMap<String,String>();										
						for(int j=0 ; j < rowEleList.size() ; j++)
						{
							String colName = rowEleList.get(j).getName();
							// Column names are lowercased, so callers read keys such as wfxw and
							// jllx in lowercase.
							colName = colName.toLowerCase();
							String colValue = rowEleList.get(j).getTextTrim();
							//处理违法行为，将#分隔改为逗号分隔
							if( "wfxw".equalsIgnoreCase(colName.trim()) && !HelpFunction.isEmpty(colValue) )
							{
								// The # separated violation codes are rejoined with commas:
								// "1234#5678" becomes "1234,5678", and because String.split drops
								// trailing empty pieces, "1234#" becomes "1234".
								String[] colValues = colValue.split("#");
								for(int z=0;z<colValues.length;z++)
								{
									if(z==0)
									{
										colValue = colValues[z];
									} else
									{
										colValue = colValue +","+colValues[z];
									}
								}
							}
							
							rowMap.put(colName, colValue);
						}	
						list.add(rowMap);
					}//只处理JLLX与条件jllx相同的记录
					else if(jllx.equalsIgnoreCase(getRootElement().element("body").element("row"+i).element("JLLX").getTextTrim()))
					{
						// Same column handling as above, applied only when the row's JLLX text
						// equals jllx ignoring case; a row without a JLLX element throws and fails
						// the whole parse.
						HashMap<String,String> rowMap = new HashMap<String,String>();										
						for(int j=0 ; j < rowEleList.size() ; j++)
						{
							String colName = rowEleList.get(j).getName();
							colName = colName.toLowerCase();
							String colValue = rowEleList.get(j).getTextTrim();
							//处理违法行为，将#分隔改为逗号分隔
							if( "wfxw".equalsIgnoreCase(colName.trim()) && !HelpFunction.isEmpty(colValue) )
							{
								String[] colValues = colValue.split("#");
								for(int z=0;z<colValues.length;z++)
								{
									colValue = (z==0) ? colValues[z] : colValue +","+colValues[z];
								}
							}
							rowMap.put(colName, colValue);
						}	
						list.add(rowMap);
					} 
				}
				log.debug("list.size()="+list.size());
				return list;
			} else
			{
				// When checkQueryResult rejects the response, null is returned, which
				// getIllegalResult treats as no rows for that page.
				log.debug("本次查询无结果返回");
				return null;
			}
		}catch(Exception e)
		{
			err = "错误:TbkQueryillegalList.analysizeResult,解析返回结果出错,"+e.getMessage();
			log.error(err);
			throw new ServiceException(err);
		}
		
	}
	
	
}

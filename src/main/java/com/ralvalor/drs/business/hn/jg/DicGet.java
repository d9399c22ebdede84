/*
 * Sends one remote jwt_tbk_QueryData request per query condition from the terminal and merges all
 * returned rows into the work sheet. doQuery reads the paging values and loads the interface
 * settings. getTransConditionList splits the translated where-clause on "@@" and turns each piece
 * into a condition map. getAddressResult then takes each map in order: generateXML builds the
 * request, invokeMethod sends it, and analysizeResult parses the reply and adds its RCOUNT to the
 * inherited total count. Any failure surfaces as ServiceException and stops the remaining
 * requests, and doQuery's finally block closes the client.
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
 * 功能名称:字典信息获取 工作流处理类，实现工作流接口
 * 功能描述:按终端传入的查询条件逐条调用远程接口，汇总返回结果
 */
public class DicGet extends AbstractQuery implements WorkFlow{
 
	/**
	 * 业务处理方法
	 * @param sheet 工作单
	 */
	public void process(WorkSheet sheet) throws ServiceException {
		log.debug("进入DicGet--->process方法，开始处理业务!");
		//组装where-sql
		new OrganizeSql().process(sheet);
		//业务查询
		doQuery(sheet);
		log.debug("退出DicGet--->process方法，结束处理业务!");
	}
	
	/**
	 * 实现业务查询
	 * @param sheet 工作单
	 */
	public void doQuery(WorkSheet sheet) throws ServiceException {
		log.debug("进入DicGet-->doQuery方法!");
		/*获取页码和分页大小，页码为0时取1*/
		setCurrentPage(sheet.getQueryParameters().getPageNumber() == 0 ? 1 : sheet.getQueryParameters().getPageNumber());
		setPageSize(sheet.getQueryParameters().getPageSize());
		log.debug("currentPage=" + getCurrentPage());
		log.debug("pageSize=" + getPageSize());
		/*根据表名获取对应的接口XML配置文件*/
		initArgument(sheet.getCurrOutTable());
		try {
		/*获取终端传入的查询条件，多个条件以@@分隔*/
		List<HashMap<String,String>> condList = getTransConditionList(sheet.getTranslateWhereSql());
		// Fails when every piece was empty or produced an empty map, so no request is sent without
		// conditions.
		if(HelpFunction.isEmpty(condList)){
			throw new ServiceException("终端传入的条件参数经解析成map列表之后大小为0!");
		}

		// The URL is passed only for logging; the requests go through the client returned by
		// getClient.
		List<HashMap<String, String>> retList = getAddressResult(condList, getClient().getStrWSURL());
		// Rows are appended to the sheet's existing result list rather than replacing it.
		sheet.getQueryResultList().addAll(retList);
		// The row total is the RCOUNT sum across all responses, not the number of rows fetched,
		// because each request asks only for page 1.
		sheet.setRowTotal(getTotalCount());
		} finally {
			closeClient();
		}
	}

	/**
	 * 功能说明:以MAP字段名=>字段值组装请求xml
     * @param    conditonMap   查询条件
     * @param	 times	第？次请求报文
     * @return   String
	 */
	private String generateXML(HashMap<String, String> conditonMap, int times) throws ServiceException{
		log.debug("进入DicGet-->generateXML方法开始组装第"+times+"的请求查询报文!");
		log.debug("接口标示：" + getJkid());
		log.debug("接口序列号：" + getJkxlh());
        StringBuilder strBu = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        strBu.append("<root><body>");
        
        // HashMap iteration order sets the element order, so condition elements appear in no fixed
        // sequence.
        for(Map.Entry<String, String> entry : conditonMap.entrySet()){
        	String nodeName = entry.getKey();  
        	String nodeValue = entry.getValue();  
        	// A key of wfxw, in any case, is sent under the element name wfdm. All other keys are
        	// used as given.
        	if("wfxw".equalsIgnoreCase(nodeName)){ //处理wfxw<->wfdm的转换
        		nodeName = "wfdm";
        	}
        	// Keys become raw element names, so a key that is not a valid XML name is rejected
        	// instead of changing the document's structure.
        	if(!isXmlName(nodeName)){
        		throw new ServiceException("查询条件字段名不是合法的XML元素名:"+nodeName);
        	}
        	// Values are escaped, so "a<b" is sent as "a&lt;b"; a null value is appended as the
        	// text null.
        	strBu.append("<"+nodeName+">").append(escapeXml(nodeValue)).append("</"+nodeName+">");
        }
        // The page is always 1, so later pages of a response are never requested here.
        strBu.append("<page>1</page>");
        strBu.append("</body></root>");

		String xmlDoc = strBu.toString();
		log.debug("第"+times+"次查询请求报文xmlDoc="+xmlDoc);

		StringBuilder strParam = new StringBuilder();
		strParam.append("<ser:Jklx>").append(getJkid()).append("</ser:Jklx>");
        strParam.append("<ser:Jkxh>").append(getJkxlh()).append("</ser:Jkxh>");
        strParam.append("<ser:XmlDoc><![CDATA[").append(xmlDoc).append("]]></ser:XmlDoc>");

        String xmlParam = strParam.toString();
        log.debug("第"+times+"次查询请求报文xmlParam="+xmlParam);
        
        return xmlParam;
	}
	
	/**
	 * Accepts a name that starts with a letter, '_' or ':' and continues with letters, digits,
	 * '_', ':', '-' or '.'. For example, "hphm_1" passes, while "1abc", "a b" and the empty string
	 * fail. Character.isLetter decides what a letter is, so non-ASCII letters also pass.
	 */
	private static boolean isXmlName(String name){
		if(name == null || name.length() == 0){
			return false;
		}
		char first = name.charAt(0);
		if(!(Character.isLetter(first) || first == '_' || first == ':')){
			return false;
		}
		for(int i=1; i<name.length(); i++){
			char c = name.charAt(i);
			if(!(Character.isLetterOrDigit(c) || c == '_' || c == ':' || c == '-' || c == '.')){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Replaces the five XML special characters with entities, so Tom & "J" becomes Tom &amp;
	 * &quot;J&quot;. A null input comes back as null.
	 */
	private static String escapeXml(String text){
		if(text == null){
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for(int i=0; i<text.length(); i++){
			char c = text.charAt(i);
			switch(c){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * 功能说明:调用远程接口
     * @param    queryXml   组装好的请求查询报文
     * @param	 times	第？次请求报文
     * @return   远程接口调用结果
	 */
	private String invokeMethod(String queryXml, int times) throws ServiceException{
		log.debug("进入DicGet-->invokeMethod方法调用远程接口,进行第"+times+"次远程接口调用!");
		try{
			// Every request uses the jwt_tbk_QueryData operation. Any exception from the client,
			// checked or unchecked, is rethrown with the attempt number in its message.
			String retXML = getClient().invokeMethod("jwt_tbk_QueryData",queryXml);
			log.debug("接口返回结果:"+retXML);
			return retXML;
		}
		catch(Exception e){
	    	err = "第"+times+"次远程接口调用错误:DicGet.invokeMethod,调用第三方接口失败"+e.getMessage();
	    	log.error(err);
	    	throw new ServiceException(err);
	    }
	}
	
	/**
	 * 功能说明:组装终端传入的查询条件map，多个条件以@@分隔
	 * @param	cond 查询条件
	 * @return	查询条件列表，内存map
	 */
	private List<HashMap<String, String>> getTransConditionList(String cond) throws ServiceException{
		log.debug("进入DicGet-->getTransConditionList方法组装终端传入的查询条件!");
		try {
			//step1: 检验cond是否为空
			if(HelpFunction.isEmpty(cond)){
				throw new ServiceException("终端传入的查询条件为空!");
			}

			log.debug("终端传入查询条件cond="+cond);
			// For example, "X@@@@Y" splits into "X", "" and "Y", and the empty middle piece is
			// skipped below. Trailing separators produce no pieces at all.
			String[] conditions = cond.split("@@");
			//step2: 检验经@@分割后的conditions数组是否为空
			if(HelpFunction.isEmpty(conditions)){
				throw new ServiceException("终端传入的查询条件经@@分割之后为空!");
			}
			//step3:  遍历
			log.debug("终端传入的查询条件经@@分割之后字符串数组长度为:"+conditions.length);
			List<HashMap<String,String>> paramList = new ArrayList<HashMap<String,String>>();
			for(int i=0;i<conditions.length;i++){
				log.debug("conditions["+i+"]="+conditions[i]);
				if(HelpFunction.isEmpty(conditions[i])){
					//为空，不处理，直接跳过
					continue;
				}
				//条件解析赋值：转成map
				HashMap<String,String> condtionMap = getConditionMap(conditions[i]);
				//条件转换为空，直接轮转下一个条件
				if(HelpFunction.isEmpty(condtionMap)){
					continue;
				}
				paramList.add(condtionMap);
			}
			log.debug("paramList.size()="+paramList.size());
			return paramList;
		} catch (ServiceException e) {
			// Only ServiceException is caught here, including the two thrown above, so their
			// messages gain this prefix. Runtime exceptions from getConditionMap pass through
			// unchanged.
			err = "错误:DicGet.getTransCondition,获取查询条件中字段的值出错，"+e.getMessage();
			log.error(err);
			throw new ServiceException(err);
		}
	}
	
	/**
	 * 功能说明:批量远程查询
	 * @param	condList 查询条件列表
	 * @param	url 接口远程地址
	 * @return	返回Map列表结果
	 */
	private List<HashMap<String, String>> getAddressResult(List<HashMap<String, String>> condList, String url) throws ServiceException{
		log.debug("进入DicGet-->getAddressResult方法!");
		log.debug("url="+url);
		//每个查询条件调用一次远程接口，返回的MAP列表(字段名=>字段值)最后汇总
		log.debug("总共需要"+condList.size()+"次远程调用接口查询!");
		int times = 0;
		List<HashMap<String, String>> totalResultList = new ArrayList<HashMap<String, String>>();
		for(HashMap<String, String> paramMap : condList){
			// times is 1-based and only labels the log and error messages for the n-th condition.
			times++;
			String queryXml = generateXML(paramMap, times);                          //组装请求报文
			String returnXml = invokeMethod(queryXml,times);                         //调用远程接口
			List<HashMap<String, String>> retList = analysizeResult(returnXml, times); //解析返回消息
			totalResultList.addAll(retList);
		}
		//清空
		condList.clear();
		// The clear above empties the list that doQuery passed in. This assignment only drops the
		// local reference.
		condList = null;
		log.debug("返回总的记录大小为totalResultList.size()="+totalResultList.size());
		// The client is closed here only after every condition has been sent without an
		// exception; doQuery closes it on the other paths.
		closeClient();
		return totalResultList;
	}
	
	/**
	 * 功能说明:分析并组装第times次调用的结果集，并累加总记录数
     * @param	 returnXml	返回的xml结果
     * @param	 times	第？次调用
	 * @return	返回Map列表结果
	 */
	private List<HashMap<String, String>> analysizeResult(String returnXml,int times) throws ServiceException{
		log.debug("进入DicGet-->analysizeResult开始分析组装第"+times+"次调用的查询结果!");
		try{
			List<HashMap<String, String>> retList = new ArrayList<HashMap<String, String>>();
			//获取具体返回信息
			if(this.checkQueryResult(returnXml)){
				// RCOUNT comes from row1 and is added to the running total. For example, three
				// responses with RCOUNT 2, no rows and 5 raise the total by 7. A response that
				// fails checkQueryResult adds nothing.
				int rcount = Integer.parseInt(getRootElement().element("body").element("row1").elementTextTrim("RCOUNT")); 
				setTotalCount(getTotalCount()+rcount);
				for(int i=1;i<=getRowCount();i++){
					Element rowEle  = getRootElement().element("body").element("row"+i);
					HashMap<String,String> resultMap = new HashMap<String,String>();
					
					//获取全部子节点
					for(int w=0; w<rowEle.elements().size();w++){
						// Child names are lower-cased so that keys are uniform. A repeated child
						// name keeps its last value.
						String colName = ((Element)rowEle.elements().get(w)).getName();
						colName = colName.toLowerCase();
						String colValue = ((Element)rowEle.elements().get(w)).getTextTrim();
						//内存由Map<字段名=>字段值>不用考虑排序的问题
						resultMap.put(colName, colValue);
					}
					retList.add(resultMap);
				}
			}
			log.debug("第"+times+"次调用分析组装好的结果列表大小为:"+retList.size());
			return retList;
		}
		catch(Exception e){
	    	// Parse errors, such as a missing row element or a non-numeric RCOUNT, are reported
	    	// with the attempt number and stop the whole batch.
	    	err = "第"+times+"次调用错误:DicGet.analysizeResult3,解析返回结果出错,"+e.getMessage();
	    	log.error(err);
	    	throw new ServiceException(err);
	    }
	}
}

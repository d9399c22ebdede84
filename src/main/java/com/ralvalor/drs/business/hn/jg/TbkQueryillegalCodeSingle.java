/*
 * Answers a paged illegal-code query from a remote service in two rounds of calls. doQuery reads
 * wfxw, jllx and wfnr from the worksheet's translated where condition, and getWfdm walks every
 * page of a fuzzy lookup to collect WFXW codes. getResultEle then sends one exact lookup per code
 * and keeps the first row of each reply only when it passes the jllx filter in analysizeResult2.
 * getData cuts the merged list down to the current page and records the full size as the row
 * total. generateXML builds every request and sets the interface id for the request type, so the
 * shared jkid matches the request just built.
 */
package com.ralvalor.drs.business.hn.jg;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.util.StringUtil;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.dom4j.Element;

public class TbkQueryillegalCodeSingle extends AbstractQuery implements WorkFlow {
	

	//违法行为
	private String wfxw;
	
	//记录类型
	private String jllx;

	/**
	 * Content text; when it is non-empty the fuzzy lookup searches by it (request type 0) instead
	 * of by wfxw.
	 */
	private String wfnr;

	
	/**
	 * OrganizeSql runs before doQuery, which reads the worksheet's translated where condition and
	 * output table.
	 */
	@Override
	public void process(WorkSheet worksheet) throws ServiceException {
		log.debug("进入TbkQueryillegalCodeSingle--->process方法，开始处理业务!");

		//获取查询条件
		new OrganizeSql().process(worksheet);
	
	    //开始组装xml报文，并且查询
		doQuery(worksheet);

		log.debug("退出TbkQueryillegalCodeSingle--->process方法，结束处理业务!");
	}
	
	@Override
	public void doQuery(WorkSheet worksheet) throws ServiceException {
		log.debug("进入TbkQueryillegalCodeSingle--->doQuery方法!");

		setPageSize(worksheet.getQueryParameters().getPageSize());
		// A page number of 0 is treated as page 1, so 0 becomes 1 and 3 stays 3.
		setCurrentPage(worksheet.getQueryParameters().getPageNumber() == 0 ? 1 : worksheet.getQueryParameters().getPageNumber());
		log.debug("currentPage="+getCurrentPage());
		log.debug("pageSize="+getPageSize());
		
		//初始化配置文件
		initArgument(worksheet.getCurrOutTable());
		// The finally block closes the client on every exit, including exceptions and the early
		// return when no codes are found.
		try {

		//初始化附加过滤条件
		initOtherInfo(worksheet.getTranslateWhereSql());
		//查询符合条件的违法代码集合
		List<String> wfdmCodeList = getWfdm();
		
		// With no codes, neither the query result nor the row total is set, so the worksheet keeps
		// whatever values it already held.
		if(HelpFunction.isEmpty(wfdmCodeList)){
			return;	
		}
		log.debug("wfdmCodeList.size()="+wfdmCodeList.size());
		//进行依据违法代码查询
		List<HashMap<String, String>> allReturnList = getResultEle(wfdmCodeList);

		//分页操作
		List<HashMap<String, String>> dataList = getData(allReturnList);

		worksheet.setQueryResult(dataList);
		
		// getData set the total count from the whole filtered list, so the row total counts every
		// matching row, not just this page.
		worksheet.setRowTotal(getTotalCount());
		} finally {
			closeClient();
		}
	}
	
	/**
	 * 依据违法内容或违法行为查询符合条件的违法代码集合（获取全部页）
	 * @return
	 * @throws ServiceException 
	 */
	public List<String> getWfdm() throws ServiceException {
		
		log.debug("进入TbkQueryillegalCodeSingle-->getWfdm方法");
			
			//组装请求xml报文字符串
			String requestXml = null;
			
			log.debug("wfnr="+wfnr);
			// An empty wfnr sends wfxw as the code (type 1), otherwise wfnr is sent (type 0); the
			// value argument is unused for both types.
			if(HelpFunction.isEmpty(wfnr)){
				requestXml = generateXML("1","","1");
			}else{
				requestXml = generateXML("0","","1");
			}
			
			log.debug("请求的xml字符串requestXml=" + requestXml);
			
			//远程调用获取xml信息
			String returnXml = this.invokeMethod("jwt_tbk_QueryData",requestXml);
			
			log.debug("远程调用返回的xml字符串为:" + returnXml);
			
			//解析从远程接口返回的xml字符串
			List<String> wfdmCodeList = analysizeResult1(returnXml);
			
			log.debug("获取的第一页数据之后解析得到的违法代码集合为:" + (HelpFunction.isEmpty(wfdmCodeList) ? 0 : wfdmCodeList.size()));
			
			// The first page decides everything: if it yields no codes, the client is closed and
			// null is returned without fetching later pages.
			if(HelpFunction.isEmpty(wfdmCodeList)){
				//关闭客户端
				closeClient();
			
				return null;
			}
			log.debug("准备从第二页获取其他页(除第一页)的违法代码，总共有" + getTotalPages() +"页");
			//如果是多页查询，则依次抓取第二页及之后各页的结果解析
			for(int j=2;j<=getTotalPages();j++){
			
				log.debug("开始获取第" + j +"数据");
				
				log.debug("wfnr="+wfnr);
				if(HelpFunction.isEmpty(wfnr)){
					requestXml = generateXML("1","",""+j);
				}else{
					requestXml = generateXML("0","",""+j);
				}
				
				log.debug("获取第" + j +"页数据的xml请求报文requestXml=" + requestXml);
				
				returnXml =this.invokeMethod("jwt_tbk_QueryData",requestXml);
				
				log.debug("获得的第" + j +"页数据的xml响应报文returnXml=" + returnXml);
				
				List<String> list = analysizeResult1(returnXml);
				
				log.debug("解析获得的第" + j +"页数据的xml响应报文的组装结果集list大小为:" + (HelpFunction.isEmpty(list) ? 0 : list.size()));
				
				if(!HelpFunction.isEmpty(list)){
					wfdmCodeList.addAll(list);
				}
				
			}
			
			log.debug("获取了全部所有页(共" + getTotalPages() +"页)之后的违法代码集合wfdmCodeList大小为:" + wfdmCodeList.size() );
			
		return wfdmCodeList;
	}

	/**
	 * 解析违法代码查询接口返回的结果，获得满足条件的违法代码集合
	 * @param returnXml
	 * @return
	 * @throws ServiceException
	 */
	@SuppressWarnings("unchecked")
	public List<String> analysizeResult1(String returnXml) throws ServiceException{
		
		log.debug("进入TbkQueryillegalCodeSingle-->analysizeResult1开始分析查询结果!");
		
		log.debug("查询结果returnXml=" + returnXml);
		
		try {
			
			//验证调用接口返回的xml字符串是否合法
			if(!checkQueryResult(returnXml)){
				return null;
			}
			
			List<String> wfdmCodeList = new ArrayList<String>();
			
			//初始化总页数
			setTotalPages(Integer.parseInt(getRootElement().element("body").element("row1").elementTextTrim("PAGES")));
			
			Element rowEle = null;

			//获得所有row(默认从row1开始)
			for(int i=1;i<=getRowCount();i++){
				//使用tagName的方式来获取xml信息时，默认的起始值是从1开始知道大小为 0 + getRowCount()
				rowEle = getRootElement().element("body").element("row" + i);
				wfdmCodeList.add(rowEle.elementTextTrim("WFXW"));
			}	
	
			//返回行集
			return wfdmCodeList;				
			
		} catch (Exception e) {
			err = "错误:TbkQueryillegalCodeSingle.analysizeResult1,解析违法代码模糊查询接口返回结果失败," + e.getMessage();
			log.error(err);
			throw new ServiceException(err);
		}
	}
	
	/**
	 * 解析违法代码精确查询接口返回的结果，并依据记录类型进行过滤
	 * @param returnXml
	 * @return
	 * @throws ServiceException
	 */
	@SuppressWarnings("unchecked")
	public List<HashMap<String, String>> analysizeResult2(String returnXml) throws ServiceException{
		
		log.debug("进入TbkQueryillegalCodeSingle-->analysizeResult2方法!");
		
		log.debug("jllx=" + jllx);
		
		try {
			//验证调用接口返回的xml字符串是否合法
			if(!checkQueryResult(returnXml)){
				log.debug("本次查询返回无结果集!");
				
				return null;
			}
			
			List<HashMap<String, String>> returnList = new ArrayList<HashMap<String, String>>();
			
			List<Element> rowEleList = null;
			//仅取第一行数据
			rowEleList = getRootElement().element("body").element("row1").elements();

			//依据记录类型对返回的精确匹配结果进行过滤
			if("1".equals(jllx)){
				//电警组装
				if(Integer.parseInt(StringUtil.nvl(getRootElement().element("body").element("row1").elementTextTrim("FKJE_DUT"),"0")) <= 200){
					HashMap<String, String> rowMap = new HashMap<String, String>();
					for(int j=0;j<rowEleList.size();j++){
						String colName = rowEleList.get(j).getName().toLowerCase();
						String colValue = rowEleList.get(j).getTextTrim();
						rowMap.put(colName, colValue);
					}
					returnList.add(rowMap);	
				}
			}else if("2".equals(jllx)){
				// The code is looked up in the list of allowed codes. A null WFXW matches none.
				if(Arrays.asList("10390","13440","13450").contains(getRootElement().element("body").element("row1").elementTextTrim("WFXW"))){
					HashMap<String, String> rowMap = new HashMap<String, String>();
					for(int j=0;j<rowEleList.size();j++){
						String colName = rowEleList.get(j).getName().toLowerCase();
						String colValue = rowEleList.get(j).getTextTrim();
						rowMap.put(colName, colValue);
					}
					returnList.add(rowMap);	
				}
			}else if("3".equals(jllx)){
				// Types 3 and 4 are complements: 3 keeps rows with a QZCSLX value, and 4 keeps
				// rows without one.
				if(!HelpFunction.isEmpty(getRootElement().element("body").element("row1").elementTextTrim("QZCSLX"))){
					HashMap<String, String> rowMap = new HashMap<String, String>();
					for(int j=0;j<rowEleList.size();j++){
						String colName = rowEleList.get(j).getName().toLowerCase();
						String colValue = rowEleList.get(j).getTextTrim();
						rowMap.put(colName, colValue);
					}
					returnList.add(rowMap);	
				}
			}else if("4".equals(jllx)){
				if(HelpFunction.isEmpty(getRootElement().element("body").element("row1").elementTextTrim("QZCSLX"))){
					HashMap<String, String> rowMap = new HashMap<String, String>();
					for(int j=0;j<rowEleList.size();j++){
						String colName = rowEleList.get(j).getName().toLowerCase();
						String colValue = rowEleList.get(j).getTextTrim();
						rowMap.put(colName, colValue);
					}
					returnList.add(rowMap);
				}
			}else if("5".equals(jllx)){
				HashMap<String, String> rowMap = new HashMap<String, String>();
				for(int j=0;j<rowEleList.size();j++){
					String colName = rowEleList.get(j).getName().toLowerCase();
					String colValue = rowEleList.get(j).getTextTrim();
					rowMap.put(colName, colValue);
				}
				returnList.add(rowMap);
			}else{
				err = "错误：TbkQueryillegalCodeSingle获取固定违法代码信息出错，目前只支持，电警、简易、强措类型的违法代码过滤，请检查记录类型值是否正确！";
				log.error(err);
				throw new ServiceException(err);
			}
			
			return returnList;				
			
		} catch (Exception e) {
			err = "错误：TbkQueryillegalCodeSingle解析精确违法代码代码返回结果出错," + e.getMessage();
			log.error(err);
			throw new ServiceException(err);
		}
	}
	
	/**
	 * Sends one exact lookup per code in list order and concatenates the kept rows in that order;
	 * replies that fail the check return null and add nothing.
	 */
	public List<HashMap<String, String>> getResultEle(List<String> wfdmCodeList) throws ServiceException{
		
		log.debug("进入TbkQueryillegalCodeSingle-->getResultEle方法!");
		
		log.debug("违法代码集合大小wfdmCodeList.size()=" + wfdmCodeList.size());
		
		//记录整体精确查询返回结果
		List<HashMap<String, String>> allReturnList = new ArrayList<HashMap<String, String>>();
		
		String requestXml = "";
		
		String returnXml = "";
		
		for(int i=0;i<wfdmCodeList.size();i++){
			log.debug("i=" + i);
			
			log.debug("开始组装违法代码为" + wfdmCodeList.get(i) +"对应的请求报文");
			
			// The third argument is ignored for type 2, because only types 0 and 1 write a page
			// element.
			requestXml = generateXML("2",wfdmCodeList.get(i),(i+1)+"");
			
			log.debug("requestXml=" + requestXml);
				
			//调用接口精确查询
			returnXml = this.invokeMethod("jwt_tbk_QueryData",requestXml);
				
			log.debug("returnXml=" + returnXml);
		
			//解析精确查询接口返回的实际信息（校验、过滤），无结果时跳过
			List<HashMap<String, String>> resultList = analysizeResult2(returnXml);
			if(resultList != null){
				allReturnList.addAll(resultList);
			}
		}

		//关闭客户端
		closeClient();

		return allReturnList;
		
	}

	/**
	 * 组装请求xml报文
	 * @param type 0:违法内容; 1:违法行为; 2:违法代码
	 * @param value
	 * @param page
	 * @return
	 * @throws ServiceException
	 */
	
	public String generateXML(String type , String value,String page) throws ServiceException {

		log.debug("进入TbkQueryillegalCodeSingle-->generateXML方法组装报文!");

		log.debug("type="+type);
		log.debug("value="+value);
		log.debug("page="+page);
		
		StringBuilder strBu = new StringBuilder();

		try {
			//根据查询类型构造body参数
			if("0".equalsIgnoreCase(type)){
				
				setJkid(getJkid1());
				strBu.append("<wfnr>").append(escapeXml(wfnr)).append("</wfnr>");
				strBu.append("<page>").append(page).append("</page>");
				
			}else if("1".equalsIgnoreCase(type)){
				
				setJkid(getJkid1());
				strBu.append("<wfdm>").append(escapeXml(wfxw)).append("</wfdm>");
				strBu.append("<page>").append(page).append("</page>");

			}

			if("2".equalsIgnoreCase(type)){
			
				setJkid(getJkid2());
				strBu.append("<wfdm>").append(escapeXml(value)).append("</wfdm>");
			}

			// For example, type 1 with wfxw "1234" and page "2" gives the body
			// <wfdm>1234</wfdm><page>2</page>.
			String xmlDoc = strBu.toString();
			log.debug("接口标示jkid："+getJkid());
			log.debug("接口序列号jkxlh："+getJkxlh());
			
			//组装xml请求报文
			StringBuilder strParam = new StringBuilder();
			strParam.append("<ser:Jklx>").append(getJkid()).append("</ser:Jklx>");
			strParam.append("<ser:Jkxh>").append(getJkxlh()).append("</ser:Jkxh>");
			// The value is wrapped in CDATA. escapeXml turns '>' into &gt;, so an escaped value
			// cannot contain "]]>" and close the section early.
			strParam.append("<ser:XmlDoc><![CDATA[").append(xmlDoc).append("]]></ser:XmlDoc>");

			String xmlParam = strParam.toString();
			
			log.debug("拼接的请求报文xmlParam="+xmlParam);
				
			return xmlParam;

		} catch (Exception e) {
			err = "错误:TbkQueryillegalCodeSingle.generateXML,封装违法列表查询参数失败，" + e.getMessage();
			log.error(err);
			throw new ServiceException(err);
		}

	}

	/**
	 * 对报文中的文本值进行XML转义
	 * @param text
	 * @return
	 */
	private static String escapeXml(String text) {
		// A null input passes through, and StringBuilder.append writes a null String as the text
		// "null".
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Five characters are replaced by their entities; for example "a&b<c" becomes
			// "a&amp;b&lt;c".
			switch (c) {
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
	 * 二次筛选，依据页面查看的页数和每页大小把远程调用返回的结果集进行筛选
	 * @param allReturnList
	 * @return
	 * @throws ServiceException 
	 */
	public List<HashMap<String, String>> getData(List<HashMap<String, String>> allReturnList) throws ServiceException{
		
        log.debug("进入TbkQueryillegalCodeSingle-->getData方法!");
		
        if(HelpFunction.isEmpty(allReturnList)){
        	log.debug("结果集allReturnList为空!");
        	return null;
        }
        
		try {
			
			//获得返回的起止记录数
			int start = getStartIndex();
			int end = getEndIndex();
		
			log.debug("start="+start+"  end="+end);
		
			/*
			 *起始行大于总记录数时，返回null
			 */
			setTotalCount(allReturnList.size());
			// A start equal to the list size passes this check and produces an empty list rather
			// than null.
			if(start > allReturnList.size()){
				log.error("起始行大于总的记录数");
				return null;
			}
			
			setTotalCount(allReturnList.size());
			
			log.debug("返回的总记录数为:" + getTotalCount());
			
			//结果集已包含全部页，索引从第一条开始
			int thirdPartStartIndex = 1;
			
			log.debug("当前页查询对应的第三方索引位置为:"+getThirdPartStartIndex());
			
			List<HashMap<String, String>> filterReturnList = new ArrayList<HashMap<String, String>>();
			
			//对allReturnList集合中的元素进行过滤
			for(int j = 0;j<allReturnList.size();j++){
				log.debug("开始处理第" + (j+1) + "行的数据");
				// With thirdPartStartIndex fixed at 1, this test reduces to skipping j < start or
				// j > end.
				if (thirdPartStartIndex + j < start + 1 
						|| thirdPartStartIndex +j > end + 1
						) {
					continue;
				}

				filterReturnList.add(allReturnList.get(j));
			}
			
			log.debug("经过滤之后，第" +  getCurrentPage() + "页返回的数据列表大小为" + filterReturnList.size());
			
			//将原始的结果集合至空，help GC 
			allReturnList.clear();
			allReturnList = null;
			
			return filterReturnList;

		}catch (Exception e) {
			err = "错误:TbkQueryillegalCodeSingle.getData,解析第三方结果失败" + e.getMessage();
			log.error(err);
			throw new ServiceException(err);
		}
	}

	/**
	 * 初始化附加条件
	 * @param condition
	 * @throws ServiceException 
	 */
	public void initOtherInfo(String condition) throws ServiceException {

		log.debug("进入TbkQueryillegalCodeSingle-->initOtherInfo方法!");

		// These three fields are read by getWfdm, generateXML and analysizeResult2, so this method
		// must run before getWfdm.
		HashMap<String, String> condtionMap = getConditionMap(condition);

		wfxw = getConditionByName(condtionMap, "wfxw");

		jllx = getConditionByName(condtionMap, "jllx");
		
		wfnr = getConditionByName(condtionMap, "wfnr");

		log.debug("wfxw="+wfxw);
		log.debug("jllx="+jllx);
		log.debug("wfnr="+wfnr);
		
	}

	
}

/*
 * Resolves a configured list of lbsm codes into dictionary entries through two rounds of remote
 * jwt_tbk_QueryData calls. process builds the where-sql and then doQuery loads the interface
 * settings and the lbsm list. getKeyFromTypeWs turns each lbsm into one or more xtlb#dmlb pairs
 * held in codeList, and getCommonMessage then fetches every page of entries for each pair. The
 * parse methods store page and count totals in inherited query state, and the paging loops read
 * that state right after each parse, so a parse must come before each getTotalPages or
 * getTotalCount check. doQuery's finally block closes the client whether the query succeeds or
 * fails.
 */
package com.ralvalor.drs.business.hn.jg;

import com.ralvalor.drs.util.DicConfig;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.dom4j.Element;

/*
 * 功能名称:系统代码查询工作流处理类，实现工作流接口
 * 功能描述:用于按查询码(lbsm码)获取系统类别(xtlb)、代码类别(dmlb)，再查询对应的代码信息
 */
@SuppressWarnings("unchecked")
public class DicCommonQuery extends AbstractQuery implements WorkFlow{

	//用于存放代码值的列表，格式：系统类别#代码类别
	private List<String> codeList = new ArrayList<String>();
	
	/**
	 * 业务处理方法
	 * @param	sheet 工作单
	 */
	public void process(WorkSheet sheet) throws ServiceException {
		log.debug("进入DicCommonQuery--->process方法，开始处理业务!");
		/* 组装where-sql */
		new OrganizeSql().process(sheet);
		/* 业务查询 */
		doQuery(sheet);
		log.debug("退出DicCommonQuery--->process方法，结束处理业务!");
	}

	/**
	 * 实现业务查询
	 * @param	sheet	工作单
	 * @throws  ServiceException 异常 
	 */
	public void doQuery(WorkSheet sheet) throws ServiceException {
		//获取接口配置列表
		initArgument(sheet.getCurrOutTable());
		try {
		//xmlDoc=<root><body><lbsm>33010100000000000000000018</lbsm><page>1</page></body></root>
		//xmlDoc=<root><body><xtlb>103001</xtlb><dmlb>H</dmlb><page>1</page></body></root>
		//获取配置文件中的lbsm列表
		DicConfig config = new DicConfig();
		// On success getCommonLbsm fills config.lbsms; on failure config.message carries the
		// reason, which becomes the exception text.
		if (!config.getCommonLbsm()) {
			log.error(config.message);
			throw new ServiceException(config.message);
		}
		//获得每一个lbsm对应的代码码值
		getKeyFromTypeWs(config.lbsms);
		//对取得的N个代码值N次远程调用key2接口返回结果
		List<HashMap<String,String>> returnList = getCommonMessage();
		// getCommonMessage has already replaced the total with its sum over all pairs, so the row
		// total covers every pair and not just the last response.
		sheet.setRowTotal(getTotalCount());
		sheet.setQueryResult(returnList);
		} finally {
			closeClient();
		}
	}
	
	/**
	 * 功能说明:对lbsm数组中的类别代码检验，并获得其系统类别及代码类别，存入codeList
	 * @param		value	lbsm字符串数组
	 * @return		无
	 */
	public void getKeyFromTypeWs(String[] value) throws ServiceException{
		log.debug("进入DicCommonQuery--->getKeyFromTypeWs方法!");
		for(int i=0; i<value.length; i++){
			//xmlDoc = <root><body><lbsm>33010100000000000000000200</lbsm><page>1</page></body></root>
			List<String> tempList = new ArrayList<String>();
			// Page 1 of the type-1 lookup goes first because its response supplies PAGES, which
			// bounds the loop over the remaining pages.
			String requestXml = generateXML(value[i],"1","1",getJkid1());
			String returnXml = invokeMethod("jwt_tbk_QueryData",requestXml);
			analysizeResult1(value[i],tempList,returnXml);
			//如果返回记录为0，则使用缺省配置文件中的值
			if(getRowCount()==0){
				// When no rows come back for this lbsm, the configured default pair is used
				// instead and paging is skipped.
				getDefaultValue(value[i]);
				continue; //处理下一个lbsm
			}
			//获取其余页的系统代码及数据类别
			for(int j=2; j<=getTotalPages(); j++){
				// Pages 2 to PAGES are requested only when PAGES is above 1. With PAGES = 3 this
				// sends pages 2 and 3, and each parse may add more pairs for the same lbsm.
				requestXml = generateXML(value[i],""+j,"1",getJkid1());
				returnXml = invokeMethod("jwt_tbk_QueryData",requestXml);
				analysizeResult1(value[i],tempList,returnXml);
			}
			//所有页中都没有匹配的lbsm时，使用缺省值
			if(tempList.isEmpty()){
				// Rows came back, but none had an LBSM equal to the requested value, ignoring
				// case. tempList therefore stayed empty and the default pair is used.
				getDefaultValue(value[i]);
				continue;
			}
		}
	}
	
	/**
	 * 功能说明:分别对codeList中的系统代码及数据类别调用远程接口,并对返回结果进行解析
	 * 以Map字段名=>字段值存放在列表中
	 * @return		返回map列表
	 */
	public List<HashMap<String,String>> getCommonMessage() throws ServiceException{
		log.debug("进入DicCommonQuery--->getCommonMessage方法!");
		int totalNum = 0;
		List<HashMap<String,String>> returnList = new ArrayList<HashMap<String,String>>();
		//获取codeList中信息
		for(int i=0; i<codeList.size(); i++){
			//xmlDoc = <root><body><xtlb>103001</xtlb><dmlb>H</dmlb><page>1</page></body></root>
			String requestXml = generateXML(codeList.get(i),"1","2",getJkid2());
			String returnXml = invokeMethod("jwt_tbk_QueryData",requestXml);
			List<HashMap<String,String>> list = analysizeResult2(returnXml);
			// A pair with no rows adds nothing to the result list or to the total.
			if(getRowCount()==0){
				log.debug("警告:DicCommonQuery.getCommonMessage 系统类别=" + codeList.get(i).split("#")[0]
						+"代码类别="+codeList.get(i).split("#")[1]+"的信息不存在!");
			}else{
				returnList.addAll(list);
				for(int j=2; j<=getTotalPages(); j++){
					requestXml = generateXML(codeList.get(i),""+j,"2",getJkid2());
					returnXml = invokeMethod("jwt_tbk_QueryData",requestXml);
					list = analysizeResult2(returnXml);
					returnList.addAll(list);
				}
				// getTotalCount here is the RCOUNT parsed from this pair's last page. For example,
				// pairs with RCOUNT 30 and 12 give a totalNum of 42.
				totalNum += getTotalCount();
			}
		}
		//最后重设总记录数
		setTotalCount(totalNum);
		// This is reached only when every pair was fetched without an exception; doQuery closes
		// the client on the other paths.
		closeClient();
		return returnList;
	}
	
	/**
	 * 拼装查询条件
	 * @param	jkid	接口标识
	 * @param	type	用于标识是查询1：系统类别下lbsm类别的具体码值 2：是查询xtlb dmlb的字典值
	 * @param	value	当type为1时，为lbsm类别，当type为2时为 xtlb#dmlb
	 * @param	page	页数 
     * @return	String	接口请求参数
	 */
	public String generateXML(String value, String page, String type, String jkid){
		log.debug("进入DicCommonQuery--->generateXML方法!");
		log.debug("jkid：" + jkid);
		log.debug("接口序列号：" + getJkxlh());
		log.debug("type:"+type);
		log.debug("value：" + value);
		log.debug("page：" + page);
        StringBuilder strBu = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        strBu.append("<root><body>");
        // Type "1" wraps the value in an lbsm element. Type "2" needs a value containing '#',
        // which is split into xtlb and dmlb: "100#X" with page "2" yields
        // <xtlb>100</xtlb><dmlb>X</dmlb><page>2</page>. A value without '#' throws
        // ArrayIndexOutOfBoundsException, and any other type yields only the page element.
        if("1".equalsIgnoreCase(type)){
        	strBu.append("<lbsm>").append(value).append("</lbsm>");
        }
        else if("2".equalsIgnoreCase(type)){
        	strBu.append("<xtlb>").append(value.split("#")[0]).append("</xtlb>");
        	strBu.append("<dmlb>").append(value.split("#")[1]).append("</dmlb>");
        }
        strBu.append("<page>").append(page).append("</page>");
        strBu.append("</body></root>");

		String xmlDoc = strBu.toString();
		log.debug("xmlDoc=" + xmlDoc);

		StringBuilder strParam = new StringBuilder();
		strParam.append("<ser:Jklx>").append(jkid).append("</ser:Jklx>");
        strParam.append("<ser:Jkxh>").append(getJkxlh()).append("</ser:Jkxh>");
        // The business document is wrapped in CDATA so that its markup travels as text inside the
        // ser:XmlDoc parameter.
        strParam.append("<ser:XmlDoc><![CDATA[").append(xmlDoc).append("]]></ser:XmlDoc>");

        String xmlParam = strParam.toString();
        log.debug("xmlParam=" + xmlParam);
        
        return xmlParam;
    }
	
	/**
	 * 功能说明:查询第一次解析返回结果，该记录返回系统类别，代码类别，且判断记录是否存在
	 * @param	value	特定代码
	 * @param	tempList 记录代码列表
	 * @param	returnXml
	 */
	public void analysizeResult1(String value, List<String> tempList, String returnXml) throws ServiceException{
		log.debug("进入DicCommonQuery--->analysizeResult1方法!");
		try{
			if(checkQueryResult(returnXml)){
				// PAGES is read from row1 only, so every response with rows must include a row1
				// holding a numeric PAGES. A missing element or a non-number ends up in the catch
				// below.
				setTotalPages(Integer.parseInt(getRootElement().element("body").element("row1").elementTextTrim("PAGES")));
				for(int i=1;i<=getRowCount();i++){
					Element rowEle  = getRootElement().element("body").element("row"+i);
					String lbsm = rowEle.elementTextTrim("LBSM");
					log.debug("lbsm="+lbsm);
					// Only rows whose LBSM matches the requested code, ignoring case, add their
					// XTLB#DMLB pair. tempList records each match so the caller can tell whether
					// any page matched.
					if(value.equalsIgnoreCase(lbsm)){
						codeList.add(rowEle.elementTextTrim("XTLB")+"#"+rowEle.elementTextTrim("DMLB"));
						tempList.add(value);
					}
				}
			}
			else{
				log.debug("本次查询返回无记录");
			}
		}
		catch(Exception e){
			// Any parse failure, including a null row element, is rethrown as ServiceException
			// with the cause's message.
			err = "错误：DicCommonQuery.analysizeResult1，解析系统类型查询接口返回结果失败,"+e.getMessage();
			log.error(err);
			throw new ServiceException(err);
		}
	}
	
	/**
	 * 功能说明: 获取默认的lbsm值，作为采集库数据字段的值
	 * @param	lbsm	特定代码
	 */
	public void getDefaultValue(String lbsm) throws ServiceException{
		log.debug("进入DicCommonQuery--->getDefaultValue方法!");
		log.debug("警告:DicCommonQuery.getDefaultValue，从系统类型查询接口中获取不到lbsm="+lbsm+
				"的信息，将按默认的进行取代码值！");
		DicConfig config = new DicConfig();
		if(config.getCommonLbsmDefault(lbsm)){
			// defaultValue goes into codeList as is. getCommonMessage later splits it on '#', so
			// it must hold both parts.
			codeList.add(config.defaultValue);
		}else{
			log.error(config.message);
			throw new ServiceException(config.message);
		}
	}
	 
	/**
	 * 功能说明:代码类型管理接口返回的结果xml解析
	 * @param	returnXml 调用远程接口返回结果
	 * @return	返回map列表
	 */
	public List<HashMap<String,String>> analysizeResult2(String returnXml) throws ServiceException{
		log.debug("进入DicCommonQuery--->analysizeResult2方法!");
		try{
			//格式为LIST<MAP<字段名称，字段值>>
			List<HashMap<String,String>> returnList = new ArrayList<HashMap<String,String>>();
			//获取具体返回信息
			if(checkQueryResult(returnXml)){
				//总页码、记录数赋值
				setTotalCount(Integer.parseInt(getRootElement().element("body").element("row1").
						elementTextTrim("RCOUNT")));
				// Both totals are overwritten on every page, which is why getCommonMessage keeps
				// its own sum per pair.
				setTotalPages(Integer.parseInt(getRootElement().element("body").element("row1").
						elementTextTrim("PAGES")));
				for(int i=1;i<=getRowCount();i++){
					HashMap<String,String> rowMap = new HashMap<String,String>();
					Element rowEle = getRootElement().element("body").element("row"+i);
					//获取全部子节点
					for(int w=0; w<rowEle.elements().size();w++){
						// Column names are lower-cased. If a row repeats a child name, the later
						// value replaces the earlier one in the map.
						String colName = ((Element)rowEle.elements().get(w)).getName();
						colName = colName.toLowerCase();
						String colValue = ((Element)rowEle.elements().get(w)).getTextTrim();
						//内存由Map<字段名=>字段值>不用考虑排序的问题
						rowMap.put(colName, colValue);
					}
					returnList.add(rowMap);
				}
			}
			// A response that fails checkQueryResult yields an empty list rather than an error.
			return returnList;
		}
		catch(Exception e){
			err = "错误：DicCommonQuery.analysizeResult2,解析系统代码查询接口返回结果出错,"+e.getMessage();
			log.error(err);
			throw new ServiceException(err);
		}
	}
}

/*
 * Resolves address records for an administrative-division code (xzqh) through three chained calls
 * to the remote operation jwt_tbk_QueryData, each with its own interface id. Category descriptions
 * from DicConfig are matched on the type interface (jkid1) to system-type/code-type pairs in
 * typeList, with configured defaults as a fallback. Each pair is queried on the code interface
 * (jkid2), and codes starting with xzqh are kept in codeList. Each code is then queried on the
 * address interface (jkid3), and every reply row becomes a map. Paging values (total pages, total
 * count) go through inherited setters, so each stage reads what the latest reply left behind.
 */
package com.ralvalor.drs.business.hn.jg;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.util.DataOperateType;
import com.ralvalor.drs.util.DicConfig;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.dom4j.Element;

public class DicAddressQuery extends AbstractQuery implements WorkFlow {

	/**
	 * Filled by getKeyFromTypeWs with XTLB#DMLB pairs or configured default values, and read by
	 * getKeyListFromCodeWs.
	 */
	private List<String> typeList = new ArrayList<String>();// 系统类型
	/**
	 * Codes whose DMZ value starts with xzqh, filled by analysizeResult2; getAddressResult queries
	 * each one for addresses.
	 */
	private List<String> codeList = new ArrayList<String>();// 系统代码
	/**
	 * Division prefix that analysizeResult2 compares each code against.
	 */
	private String xzqh;
	@Override
	public void process(WorkSheet sheet) throws ServiceException {
		log.debug("进入DicAddressQuery--->process方法，开始处理业务!");
		OrganizeSql osh = new OrganizeSql();
		osh.process(sheet);

		// Only query operations are handled; any other operation type ends after OrganizeSql.
		if (sheet.getDoType() == DataOperateType.query) {
			doQuery(sheet);
		}
		log.debug("退出DicAddressQuery--->process方法，结束处理业务!");
	}

	public void doQuery(WorkSheet sheet) throws ServiceException {
		log.debug("进入DicAddressQuery--->doQuery方法!");
		setPageSize(sheet.getQueryParameters().getPageSize()); // 每页显示的记录条数
		setCurrentPage(sheet.getQueryParameters().getPageNumber()); // 当前第几页
		
		initArgument(sheet.getCurrOutTable());  //初始化基本参数,公共方法
		try {
		checkOtherInfo();  //校验OWNER中的其他参数jkid1,jkid2,jkid3三个参数用
		//通过条件名称获取xzqh条件值
		xzqh = getConditionByName(getConditionMap(sheet.getTranslateWhereSql()), "xzqh");		
		log.debug("xzqh="+xzqh);
		
		//判断xzqh是否为空，如果为空，接口调用失败，抛入异常
		if(HelpFunction.isEmpty(xzqh)){
			err = "DicAddressQuery.doQuery,地点信息获取失败，行政区划为空!";
			log.error(err);
			throw new ServiceException(err);
		}
		
		//行政区划长度大于4时取前3位
		if(xzqh.trim().length()>4){
			// Values longer than four characters are cut to their first three, so "430700" becomes
			// "430" and matches every code that begins with it; a four-character value such as
			// "4307" is kept as given.
			xzqh = xzqh.trim().substring(0,3);
		}
		
		DicConfig config = new DicConfig();
		// DicConfig must supply the category descriptions (lbsms) that drive the first stage; if
		// it cannot, its message becomes the error.
		if(!config.getXzqhLbsm()){
			err = config.message;
			log.error(err);
			throw new ServiceException(err);
		}
		
		// The three stages must run in this order, since each one reads the list that the previous
		// one filled.
		getKeyFromTypeWs(config.lbsms);//得到系统类型
		getKeyListFromCodeWs();//得到系统代码
		
		List<HashMap<String,String>> totalList = getAddressResult();
		sheet.setQueryResult(totalList); // 本次查询的结果
		// getTotalCount here returns the sum that getAddressResult set after all codes were
		// queried.
		sheet.setRowTotal(getTotalCount()); // 设置查询结果集总记录数
		} finally {
			closeClient(); //任何一步出错都释放客户端
		}
	}

	//校验Owner
	public void checkOtherInfo()throws ServiceException{
		log.debug("进入DicAddressQuery-->initOtherInfo方法校验接口参数jkid1,jkid2,jkid3");
		// Java's split drops trailing empty strings, so "a,b,c" passes while "a,b," yields two
		// parts and is rejected.
		String[] jkid = this.getJkid().split(",");
		if(jkid.length != 3){
			err = "错误:DicAddressQuery.checkOtherInfo校验接口参数jkid1,jkid2,jkid3时owner字段配置不是以两个\",\"进行拼接的，请检查外部对象ower字段配置有误";
			log.error(err);
			throw new ServiceException(err);
		}
	}
	
	//从系统类型查询接口获取系统类型
	public void getKeyFromTypeWs(String[] value) throws ServiceException {
		log.debug("进入DicAddressQuery-->getKeyFromTypeWs方法!");
		for (int i = 0; i < value.length; i++) {
			log.debug("类别描述:" + value[i]);
			List<String> tempList = new ArrayList<String>();// 记录本类别匹配到的结果
			
			//第一步查询第一页
			String requestXml = generateXML(value[i], "1", "1", getJkid1());
			String returnXml = invokeMethod("jwt_tbk_QueryData", requestXml);
			// analysizeResult1 returns true whenever it does not throw, so this branch is taken
			// for every reply it can parse.
			if (analysizeResult1(value[i], tempList, returnXml)) {
				
				//查询记录数0,则查询默认的值
				if(this.getRowCount() == 0){
					getDefaultValue(value[i]);
					continue;
				}
				
				//如果查询的记录是多页，则需遍历
				for(int j = 2;j<=this.getTotalPages();j++){
					requestXml = generateXML(value[i], j+"", "1", getJkid1());
					returnXml = invokeMethod("jwt_tbk_QueryData", requestXml);
					analysizeResult1(value[i], tempList, returnXml);
				}
				
				//如果该分页查询结果为0,也要获取默认值
				if(tempList.isEmpty()){
					getDefaultValue(value[i]);
				}
			}
		}
	}

	//获取系统类型默认值--匹配不到
	//从配置文件获取
	public void getDefaultValue(String lbsm)throws ServiceException{
		log.debug("进入DicAddressQuery-->getDefaultValue方法!");
		log.debug("警告:DicAddressQuery.getDefaultValue,从系统类型查询接口中获取不到lbsm="+lbsm+"的信息，将按默认的进行取代码值！");
		
		DicConfig config = new DicConfig();
		
		// The default goes straight into typeList, which generateXML later splits on # for type
		// "2", so it must contain both parts.
		if(config.getXzqhLbsmDefault(lbsm)){
			typeList.add(config.defaultValue);
		}else{
			err = config.message;
			log.error(err);
			throw new ServiceException(err);
		}

	}
	
	//解析从系统类型查询接口的查询结果
	public boolean analysizeResult1(String value,List<String> tempList,String returnXml)throws ServiceException{
		log.debug("进入DicAddressQuery-->analysizeResult1方法!");
		try{
			//首先校验返回结果
				if(checkQueryResult(returnXml)){
					//获取总页数
					setTotalPages(Integer.parseInt(getRootElement().element("body").element("row1").elementTextTrim("PAGES")));
					
					// Rows are elements named row1, row2 and so on up to the row count. A row
					// whose LBSM equals the description, ignoring case, adds its XTLB and DMLB
					// joined by # (e.g. "A#B") to typeList and marks a match in tempList.
					for(int i = 1;i<=getRowCount();i++){
						
						Element rowEle = getRootElement().element("body").element("row"+i);
						
						String lbsm = rowEle.elementTextTrim("LBSM");	
						
						if(value.equalsIgnoreCase(lbsm)){
							//得到系统代码查询条件
							typeList.add(rowEle.elementTextTrim("XTLB") + "#" + rowEle.elementTextTrim("DMLB"));
							tempList.add(value);
						}
					}
					
				}else{
					log.debug("本次查询无返回记录");
				}
				// An empty reply still returns true; any parse or lookup error, such as a missing
				// row1 or a non-numeric PAGES, becomes a ServiceException.
				return true;
		}catch(Exception e){
			err = "错误:DicAddressQuery.DicAddressQuery,解析系统类型查询接口返回结果失败,"+e.getMessage();
			log.error(err);
			throw new ServiceException(err);
		}
	}

	//从系统代码查询接口获取系统代码
	public void getKeyListFromCodeWs() throws ServiceException {
		log.debug("进入DicAddressQuery-->getKeyListFromCodeWs方法!");
		// Each entry must yield codes, since analysizeResult2 throws when the first reply for an
		// entry is empty.
		for (int i = 0; i < typeList.size(); i++) {
			
			String requestXml = generateXML(typeList.get(i), "1", "2", getJkid2());
			String returnXml = invokeMethod("jwt_tbk_QueryData", requestXml);
			analysizeResult2(typeList.get(i), returnXml);
			
			//存在多页时继续查询后续页
			for(int j = 2;j<=this.getTotalPages();j++){
				requestXml = generateXML(typeList.get(i), j+"", "2", getJkid2());
				returnXml = invokeMethod("jwt_tbk_QueryData", requestXml);
				analysizeResult2(typeList.get(i), returnXml);
			}
		}
	}

	//解析从系统代码查询接口返回结果
	//将匹配行政区划的代码值加入codeList
	public void analysizeResult2(String param,String returnXml)throws ServiceException {
		log.debug("进入DicAddressQuery-->analysizeResult2方法!");
		log.debug("param="+param);
		try {
			if(!checkQueryResult(returnXml)){
				// param is split on # into system type and code type for the message, so it must
				// hold both parts.
				err = "警告:DicAddressQuery.analysizeResult2,从系统代码查询接口中获取不到系统类别="+param.split("#")[0]+"代码类别="+param.split("#")[1]+"对应的代码值！";
				log.error(err);
				throw new ServiceException(err);
			}
			
			Element rowEle = null;
			String code = null;
			
			//获取总数量和总页数
			this.setTotalCount(Integer.parseInt(getRootElement().element("body").element("row1").elementTextTrim("RCOUNT")));
			this.setTotalPages(Integer.parseInt(getRootElement().element("body").element("row1").elementTextTrim("PAGES")));
			
			for (int i = 1; i <= getRowCount(); i++) {
				
				rowEle = getRootElement().element("body").element("row"+i);

				code = rowEle.elementTextTrim("DMZ");
				// Prefix match against the trimmed xzqh: with xzqh "430", a DMZ of "430702" is
				// kept and "431000" is not.
				if (code.trim().startsWith(xzqh.trim())) {
					codeList.add(code);
				}
			}
		} catch (Exception e) {
			err = "错误：DicAddressQuery.analysizeResult2,解析系统代码查询接口返回结果失败,"+e.getMessage();
			log.error(err);
			throw new ServiceException(err);
		}
	}

	//获取最终的结果
	public List<HashMap<String,String>> getAddressResult() throws ServiceException {
		log.debug("进入DicAddressQuery-->getAddressResult方法!");
		int totalCount = 0;
		List<HashMap<String,String>> totalList = new ArrayList<HashMap<String,String>>();
		
		for (int i = 0; i < codeList.size(); i++) {
			// Type "3" puts the code in an xzqh element and asks interface jkid3 for page 1.
			String requestXml = generateXML(codeList.get(i), "1", "3", this.getJkid3());
			String returnXml = invokeMethod("jwt_tbk_QueryData", requestXml);
			List<HashMap<String,String>> list =analysizeResult3(returnXml);
			
			// A row count of zero skips the code with only a debug warning, so it adds nothing to
			// the rows or the total.
			if (this.getRowCount()==0) {
				log.debug("警告:DicAddressQuery.getAddressResult,行政区划="+codeList.get(i)+"的信息不存在!");
			} else {
				totalList.addAll(list);
				
				//如果还有页
				for(int j = 2;j<=this.getTotalPages();j++){
					requestXml = generateXML(codeList.get(i), j+"", "3", getJkid3());
					returnXml = invokeMethod("jwt_tbk_QueryData", requestXml);
					List<HashMap<String,String>> plist =analysizeResult3(returnXml);
					totalList.addAll(plist);
				}
				// Adds the RCOUNT from the latest reply for this code; codes that report 12 and 5
				// records give a total of 17.
				totalCount = totalCount + this.getTotalCount();
			}
		}
		//释放资源
		closeClient();
		// The summed count replaces the per-reply value that analysizeResult3 left behind, so
		// doQuery's row total covers all codes.
		this.setTotalCount(totalCount);
		return totalList;
	}
	
	//生成请求XML
	public String generateXML(String param, String page, String type,
			String jkid) throws ServiceException {
		log.debug("进入DicAddressQuery-->generateXML方法!");
		log.debug("jkid："+jkid);
		log.debug("接口序列号："+getJkxlh());
		log.debug("param："+param);
		log.debug("page："+page);
		log.debug("type："+type);
	
		//XmlDoc标签生成
		StringBuilder strBu = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		strBu.append("<root><body>");
		if("1".equalsIgnoreCase(type)){
			strBu.append("<lbsm>").append(param).append("</lbsm>");
		}
		else if("2".equalsIgnoreCase(type)){
			strBu.append("<xtlb>").append(param.split("#")[0]).append("</xtlb>");
			strBu.append("<dmlb>").append(param.split("#")[1]).append("</dmlb>");
		}
		else{
			strBu.append("<xzqh>").append(param).append("</xzqh>");
		}
		strBu.append("<page>").append(page).append("</page>");

		strBu.append("</body></root>");
		
		String xmlDoc = strBu.toString();
		log.debug("xmlDoc="+xmlDoc);
		//xmlParam标签生成
		StringBuilder strParam=new StringBuilder();
		// The outer parameter carries the interface id, the serial number from getJkxlh and the
		// inner document inside a CDATA section, so its tags pass through as text.
		strParam.append("<ser:Jklx>").append(jkid).append("</ser:Jklx>");
		strParam.append("<ser:Jkxh>").append(getJkxlh()).append("</ser:Jkxh>");
		strParam.append("<ser:XmlDoc><![CDATA[").append(xmlDoc).append("]]></ser:XmlDoc>");
		
		String xmlParam = strParam.toString();
		log.debug("xmlParam="+xmlParam);
		return xmlParam;
	}

	//解析返回结果
	public List<HashMap<String, String>> analysizeResult3(String returnXml)
			throws ServiceException {
		log.debug("进入DicAddressQuery-->analysizeResult3方法!");
		try {
			List<HashMap<String,String>> returnList = new ArrayList<HashMap<String,String>>();
			//校验返回结果
			if(checkQueryResult(returnXml)){
				//获取总页数和总数量
				this.setTotalCount(Integer.parseInt(getRootElement().element("body").element("row1").elementTextTrim("RCOUNT")));
				this.setTotalPages(Integer.parseInt(getRootElement().element("body").element("row1").elementTextTrim("PAGES")));
				
				// Each child element of a row becomes one entry keyed by its lowercased tag name,
				// holding its trimmed text: <DZMC> x </DZMC> gives dzmc -> "x". If a tag repeats,
				// the last value is kept.
				for(int i = 1;i<=this.getRowCount();i++){
					
					Element rowEle = getRootElement().element("body").element("row"+i);
					HashMap<String,String> rowMap = new HashMap<String,String>();
					
					for(int w= 0;w<rowEle.elements().size();w++){
						
						String colName = ((Element) rowEle.elements().get(w)).getName().toLowerCase();
						String colValue = ((Element) rowEle.elements().get(w)).getTextTrim();
						rowMap.put(colName, colValue);
					}					
					
					returnList.add(rowMap);
				}
			
			}	
			// A reply that fails checkQueryResult yields an empty list rather than an error.
			return returnList;
		} catch (Exception e) {
			err = "错误:DicAddressQuery.analysizeResult3,解析返回结果出错," + e.getMessage();
			log.error(err);
			throw new ServiceException(err);
		}
	}
}

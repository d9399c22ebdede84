/*
 * Builds a violation-code dictionary by chaining four paged calls to the "jwt_tbk_QueryData" web
 * service, each stage feeding the next through instance lists. Configured category descriptions
 * are first resolved to "XTLB#DMLB" pairs in typeList, those pairs are expanded to code values in
 * codeList, each code is looked up for WFXW values in wfdmcodeList, and each WFXW is queried
 * exactly for detail rows returned to the sheet. Paging state (total pages, total count, row
 * count) lives in the inherited query object and is overwritten by every parse, so each loop reads
 * the values left by the response it just parsed. The four stages must run in this order because
 * each reads only the list the previous stage filled.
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

/**
 * The three lists are only ever appended to and never cleared, so a second doQuery on the same
 * object would start with the previous run's entries.
 */
public class DicillegalQuery extends AbstractQuery implements WorkFlow{
	private List<String> typeList = new ArrayList<String>();
	private List<String> codeList = new ArrayList<String>();
	private List<String> wfdmcodeList = new ArrayList<String>();
	public void process(WorkSheet sheet) throws ServiceException {
		log.debug("进入DicillegalQuery--->process方法，开始处理业务!");
		new OrganizeSql().process(sheet);
		doQuery(sheet);
		log.debug("退出DicillegalQuery--->process方法，结束处理业务!");
	}

	public void doQuery(WorkSheet sheet) throws ServiceException {
		log.debug("进入DicillegalQuery--->doQuery方法!");
		// initArgument must run first, because the jkid, jkxlh and client used by every later call
		// come from the current output table.
		initArgument(sheet.getCurrOutTable());
		try {
		checkOtherInfo(getJkid());
		DicConfig config = new DicConfig();
		if(!config.getIllegalLbsm()){
			err = config.message;
			log.error(err);
			throw new ServiceException(err);
		}
		getKeyFromTypeWs(config.lbsms);
		getKeyListFromCodeWs();
		getWfdmList();
		List<HashMap<String, String>> returnList = getIllegalMessage();
		sheet.setRowTotal(getTotalCount());
		sheet.setQueryResult(returnList);
		} finally {
			closeClient();
		}
	}

	public void checkOtherInfo(String jkid) throws ServiceException {
		log.debug("进入DicillegalQuery-->checkOtherInfo方法!");
		String[] jkids = jkid.split(",");
		// The jkid value must split into exactly four comma-separated parts, one per query stage;
		// for example "a,b,c" fails here before any remote call is made.
		if(jkids.length!=4){
			err = "错误:DicillegalQuery.checkOtherInfo校验接口字段jkid1,jkid2,jkid3,jkid4是否存在出现异常，请检查外部对象ower字段配置有误";
			log.error(err);
			throw new ServiceException(err);
		}
	}
	
	/**
	 * 调用模糊获取际临表类别获取所有代码值
	 * @param value
	 * @throws ServiceException
	 */
	public void getKeyFromTypeWs(String[] value) throws ServiceException{
		log.debug("进入DicillegalQuery--->getKeyFromTypeWs方法!");
		// Each description gets its own tempList, so a match in one category does not prevent the
		// fallback for another.
		for(int i=0;i<value.length;i++){
			List<String> tempList = new ArrayList<String>();
			log.debug("类别描述:"+value[i]);
			String requestXml = generateXML(value[i],"1","1",getJkid1());
			String returnXml = invokeMethod("jwt_tbk_QueryData",requestXml);
			analysizeResult1(value[i],tempList,returnXml);
			// If the first page returns no rows, pagination is skipped and the configured default
			// for this description is used instead.
			if(getRowCount()==0){
				getDefaultValue(value[i]);
				continue ;
			}
			// Page 1 is fetched above, so only pages 2 to PAGES follow; with PAGES=3 this requests
			// pages 2 and 3, and with PAGES=1 the loop does not run. getTotalPages is re-read on
			// each pass because every parse overwrites it.
			for(int j=2;j<=getTotalPages();j++){
				requestXml = generateXML(value[i],j+"","1",getJkid1());
				returnXml = invokeMethod("jwt_tbk_QueryData",requestXml);
				analysizeResult1(value[i],tempList,returnXml);
			}
			// Rows can come back without any LBSM equal to the description; in that case nothing
			// was added to typeList and the default is used.
			if(tempList.isEmpty()){
				getDefaultValue(value[i]);
				continue ;
			}
		}
	}
	
	/**
	 * 获取默认配置
	 * @param lbsm
	 * @throws ServiceException 
	 */
	public void getDefaultValue(String lbsm) throws ServiceException{
		log.debug("进入DicillegalQuery--->getDefaultValue方法!");
		log.debug("警告:从系统类型查询接口中获取不到lbsm="+lbsm+"的信息，将按默认的进行取代码值！");
		DicConfig config = new DicConfig();
		// The default is appended to typeList just like a matched pair, so it must have the same
		// "XTLB#DMLB" form that stage two splits on '#'.
		if(config.getIllegalLbsmDefault(lbsm)){
			typeList.add(config.defaultValue);
		}else{
			log.error(config.message);
			throw new ServiceException(config.message);
		}
	}
	
	/**
	 * 根据系统类别与代码类别查询所有代码
	 * @throws ServiceException
	 */
	public void getKeyListFromCodeWs() throws ServiceException{
		log.debug("进入DicillegalQuery--->getKeyListFromCodeWs方法!");
		for(int i=0;i<typeList.size();i++){
			// Type "2" makes generateXML split the entry on '#' into the xtlb and dmlb elements,
			// for example "A#B" gives xtlb A and dmlb B.
			String requestXml = generateXML(typeList.get(i),"1","2",getJkid2());
			String returnXml = invokeMethod("jwt_tbk_QueryData",requestXml);
			analysizeResult2(returnXml);
			for(int j=2;j<=getTotalPages();j++){
				requestXml = generateXML(typeList.get(i),j+"","2",getJkid2());
				returnXml = invokeMethod("jwt_tbk_QueryData",requestXml);
				analysizeResult2(returnXml);
			}
		}
	}
	
	/**
	 * 模糊查询获取所有代码对应的大类
	 * @throws ServiceException 
	 */
	public void getWfdmList() throws ServiceException{
		log.debug("进入DicillegalQuery--->getWfdmList方法!");
		for(int i=0;i<codeList.size();i++){
			String requestXml = generateXML(codeList.get(i),"1","3",getJkid3());
			String returnXml = invokeMethod("jwt_tbk_QueryData",requestXml);
			analysizeResult3(codeList.get(i),returnXml);
			for(int j=2;j<=getTotalPages();j++){
				requestXml = generateXML(codeList.get(i),j+"","3",getJkid3());
				returnXml = invokeMethod("jwt_tbk_QueryData",requestXml);
				analysizeResult3(codeList.get(i),returnXml);
			}
		}
		// Checked once every code has been queried, so it fails only when no code returned
		// WFXW values.
		if(wfdmcodeList.isEmpty()){
			err = "错误:模糊获取所有违法代码值失败!";
			log.error(err);
			throw new ServiceException(err);
		}
	}
	
	/**
	 * 精确查询获取对应大类下的所有代码及详细描述
	 * @return
	 * @throws ServiceException
	 */
	public List<HashMap<String, String>> getIllegalMessage() throws ServiceException{
		log.debug("进入DicillegalQuery--->getWfdmList方法!");
		int totalCount = 0;
		List<HashMap<String, String>> returnList = new ArrayList<HashMap<String,String>>();
		for(int i=0;i<wfdmcodeList.size();i++){
			String requestXml = generateXML(wfdmcodeList.get(i),"1","4",getJkid4());
			String returnXml = invokeMethod("jwt_tbk_QueryData",requestXml);
			List<HashMap<String, String>> list = analysizeResult4(returnXml);
			// A code with no rows is only logged; it adds nothing to the result or to the running
			// total.
			if(getRowCount()==0){
				log.debug("警告:违法代码="+wfdmcodeList.get(i)+"的违法信息不存在!");
			}else{
				returnList.addAll(list);
				for(int j=2;j<=getTotalPages();j++){
					requestXml = generateXML(wfdmcodeList.get(i),j+"","4",getJkid4());
					returnXml = invokeMethod("jwt_tbk_QueryData",requestXml);
					list = analysizeResult4(returnXml);
					returnList.addAll(list);
				}
				// getTotalCount here holds the RCOUNT from the last page parsed for this code, and
				// it is summed across codes; for example, counts of 12 and 5 give 17. The sum is
				// stored by setTotalCount and later copied to the sheet by doQuery.
				totalCount =totalCount + getTotalCount();
			}
		}
		setTotalCount(totalCount);
		closeClient();
		return returnList;
	}
	
	/**
	 * 生成xml串
	 * @param value
	 * @return
	 */
	public String generateXML(String value,String page,String type,String jkid) throws ServiceException{
		log.debug("进入DicillegalQuery--->generateXML方法!");
		log.debug("jkid="+jkid);
		log.debug("接口序列号："+getJkxlh());
		log.debug("value="+value);
		log.debug("page="+page);
		log.debug("type:="+type);
		StringBuilder strBu = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		strBu.append("<root><body>");
		// The type argument chooses the body element: "1" gives lbsm, "2" gives xtlb and dmlb, "3"
		// gives wfdl, and any other value, including "4", gives wfdm.
		if("1".equalsIgnoreCase(type)){
			strBu.append("<lbsm>").append(value).append("</lbsm>");
		}else if("2".equalsIgnoreCase(type)){
			strBu.append("<xtlb>").append(value.split("#")[0]).append("</xtlb>");
			strBu.append("<dmlb>").append(value.split("#")[1]).append("</dmlb>");
		}else if("3".equalsIgnoreCase(type)){
			strBu.append("<wfdl>").append(value).append("</wfdl>");
		}else{
			strBu.append("<wfdm>").append(value).append("</wfdm>");
		}
		strBu.append("<page>").append(page).append("</page>");
		strBu.append("</body></root>");
		String xmlDoc = strBu.toString();
		log.debug("xmlDoc="+xmlDoc);
		StringBuilder strParam  = new StringBuilder();
		// The inner document goes into a CDATA section, so its tags reach the service as text
		// inside XmlDoc, next to the interface id and serial number.
		strParam.append("<ser:Jklx>").append(jkid).append("</ser:Jklx>");
		strParam.append("<ser:Jkxh>").append(getJkxlh()).append("</ser:Jkxh>");
		strParam.append("<ser:XmlDoc><![CDATA[").append(xmlDoc).append("]]></ser:XmlDoc>");
		String xmlParam = strParam.toString();
		log.debug("xmlParam="+xmlParam);
		return xmlParam;
	}
	
	/**
	 * 解析模糊查询包括lbsm的系统类型、系统类别代码
	 * @param value
	 * @param tempList
	 * @param returnXml
	 * @throws ServiceException
	 */
	public void analysizeResult1(String value,List<String> tempList,String returnXml) throws ServiceException{
		log.debug("进入DicillegalQuery--->analysizeResult1方法!");
		log.debug("value="+value);
		log.debug("returnXml="+returnXml);
		try{
			if(checkQueryResult(returnXml)){
				// Only PAGES is read at this stage; RCOUNT is not stored, so getTotalCount still
				// holds whatever value an earlier parse left.
				setTotalPages(Integer.parseInt(getRootElement().element("body").element("row1").elementTextTrim("PAGES")));
				for(int i=1;i<=getRowCount();i++){
					Element rowEle = getRootElement().element("body").element("row"+i);
					String lbsm = rowEle.elementTextTrim("LBSM");
					// Only rows whose LBSM equals the description, ignoring case, are kept;
					// tempList records one entry per match so the caller can detect an empty
					// result.
					if(value.equalsIgnoreCase(lbsm)){
						typeList.add(rowEle.elementTextTrim("XTLB")+"#"+rowEle.elementTextTrim("DMLB"));
						tempList.add(value);
					}
				}
			}else{
				log.debug("查询无记录");
			}
		}catch(Exception e){
			err ="错误：解析系统类型查询接口返回结果失败,"+e.getMessage();
			log.error(err);
			throw new ServiceException(err);
		}
	}
	
	/**
	 * 解析系统代码接口
	 * @param returnXml
	 * @throws ServiceException
	 */
	public void analysizeResult2(String returnXml) throws ServiceException{
		log.debug("进入DicillegalQuery--->analysizeResult2方法!");
		log.debug("returnXml="+returnXml);
		try{
			if(checkQueryResult(returnXml)){
				 Element rowEle = null;
				 String code = null;
				 setTotalCount(Integer.parseInt(getRootElement().element("body").element("row1").elementTextTrim("RCOUNT")));
				 setTotalPages(Integer.parseInt(getRootElement().element("body").element("row1").elementTextTrim("PAGES")));
				 for(int i=1;i<=getRowCount();i++){
					 rowEle = getRootElement().element("body").element("row"+i);
					 code = rowEle.elementTextTrim("DMZ");
					 codeList.add(code);
				 }
			}else{
				// An empty result is an error at this stage, unlike stages one and three. The
				// ServiceException thrown here is caught by the catch below and thrown again with
				// the parse-error prefix.
				err = "警告:从系统代码查询接口中获取不到违法信息对应的系统类别及代码类别";
				log.error(err);
				throw new ServiceException(err);
			}
		}catch(Exception e){
			err = "错误："+"解析系统代码查询接口返回结果失败,"+e.getMessage();
			log.error(err);
			throw new ServiceException(err);
		}
	}
	
	/**
	 * 解析模糊查询违法代码接口
	 * @param wfdlss
	 * @param returnXml
	 * @throws ServiceException
	 */
	public void analysizeResult3(String wfdlss,String returnXml) throws ServiceException{
		log.debug("进入DicillegalQuery--->analysizeResult3方法!");
		log.debug("returnXml="+returnXml);
		log.debug("wfdlss="+wfdlss);
		try{
			if(checkQueryResult(returnXml)){
				setTotalCount(Integer.parseInt(getRootElement().element("body").element("row1").elementTextTrim("RCOUNT")));
				setTotalPages(Integer.parseInt(getRootElement().element("body").element("row1").elementTextTrim("PAGES")));
				// Rows are addressed as row1 to rowN under body, with N taken from getRowCount.
				for(int i=1;i<=getRowCount();i++){
					Element rowEle = getRootElement().element("body").element("row"+i);
					wfdmcodeList.add(rowEle.elementTextTrim("WFXW"));
				}
			}else{
				log.debug("警告:违法大类="+wfdlss+"的违法信息不存在!");
			}
		}catch(Exception e){
			err= "错误：解析模糊查询违法代码返回结果出错,"+e.getMessage();
			log.error(err);
			throw new ServiceException(err);
		}
	}
	
	/**
	 * 根据违法代码精确查询违法代码详细信息。
	 * @param returnXml
	 * @throws ServiceException
	 */
	public List<HashMap<String, String>> analysizeResult4(String returnXml) throws ServiceException{
		log.debug("进入DicillegalQuery--->analysizeResult4方法!");
		log.debug("returnXml="+returnXml);
		try{
			List<HashMap<String, String>> returnList = new ArrayList<HashMap<String,String>>();
			if(checkQueryResult(returnXml)){
				setTotalCount(Integer.parseInt(getRootElement().element("body").element("row1").elementTextTrim("RCOUNT")));
				setTotalPages(Integer.parseInt(getRootElement().element("body").element("row1").elementTextTrim("PAGES")));
				for(int i=1;i<=getRowCount();i++){
					Element rowEle = getRootElement().element("body").element("row"+i);
					HashMap<String, String> rowMap = new HashMap<String, String>();
					// Every child element of a row becomes a map entry keyed by its lower-cased
					// tag name, for example WFXW becomes "wfxw". If a row repeats a tag, the later
					// value replaces the earlier one.
					for(int w=0;w<rowEle.elements().size();w++){
						String colName = ((Element)rowEle.elements().get(w)).getName();
						String colValue = ((Element)rowEle.elements().get(w)).getTextTrim();
						rowMap.put(colName.toLowerCase(), colValue);
					}
					returnList.add(rowMap);
				}
			}
			// When checkQueryResult fails, the list is returned empty and the totals are left
			// unchanged, so the caller decides by getRowCount whether to page further.
			return returnList;
		}catch(Exception e){
			err= "错误：解析精确违法代码代码返回结果出错,"+e.getMessage();
			log.error(err);
			throw new ServiceException(err);
		}
	}
}

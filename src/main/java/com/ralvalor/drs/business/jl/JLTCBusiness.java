/*
 * Connects a WorkSheet to a remote SOAP service in two modes: a query, and a report that carries
 * inserts, updates and deletes. When the class loads, a properties file is read into
 * codeAddressMap, which maps a six- or four-character prefix of the unit code to a WSDL address,
 * and the Report envelope TCREPORTXML is built. For a query, process runs OrganizeSql, pulls the
 * unit code from the translated where clause, picks the endpoint, builds the query XML and copies
 * the ROW reply into the sheet. For every other operation type, it appends one Row per input row
 * to the report envelope, sends it to the address picked from the first row's code, and checks the
 * reply's Error flag.
 */
package com.ralvalor.drs.business.jl;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.basecode.xml.XmlHelper;
import com.ralvalor.drs.service.impl.Column;
import com.ralvalor.drs.service.impl.Row;
import com.ralvalor.drs.service.impl.Table;
import com.ralvalor.drs.util.Const;
import com.ralvalor.drs.util.DataOperateType;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.util.TcServiceErrorDesc;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;
import com.ralvalor.drs.wsclient.jl.ServiceImpl;
import com.ralvalor.drs.wsclient.jl.ServiceImplService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.namespace.QName;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A WorkFlow step whose static fields are shared by every instance; the query path writes them
 * only while holding the lock on JLTCBusiness.class.
 */
public class JLTCBusiness implements WorkFlow{
	private static final Logger log = LoggerFactory.getLogger(JLTCBusiness.class);
	/**
	 * Starting values only: before each query request, REQUESTERID, DSPT and SQDM are overwritten
	 * from the comma-separated owner string of the current output table.
	 */
	private static String REQUESTERID = "C-YDJWPT-001";//请求单位代码
	private static String QUERYMETHODNAME = "query";
	private static String DSPT = "DSjwzhxt";//库编号
	private static String SQDM = "";//授权代码
	/**
	 * Filled once by the static block; keys are unit-code prefixes and values are endpoint
	 * addresses. If the file cannot be read, the map stays empty and every lookup ends in the
	 * empty-address ServiceException.
	 */
	private static Map<String,String> codeAddressMap = new HashMap<String,String>();
	/**
	 * Replaced on each query by the endpoint looked up for that request; requestTcWebServer reads
	 * it, which is why the lookup and the call share one synchronized block.
	 */
	private static String WSDLLOCATION = "http://203.0.113.10:81/tcwebservice/services/ServiceImpl?wsdl";
	/**
	 * Service name passed together with each WSDL URL whenever a ServiceImplService is built.
	 */
	private static QName qName = new QName("http://server.tcwebservice.tc.com", "ServiceImplService");
	
	/**
	 * Built once in the static block, using the REQUESTERID and DSPT values that hold at class
	 * load; each report parses a fresh Document from it.
	 */
	private static String TCREPORTXML;
	
	static{
		//读取配置文件
		FileInputStream fileInputStream = null;
		Properties properties = null;
		try{
			// The path is resolved under Const.APP_WORK_PATH, not from the classpath, so the file
			// must exist at that location on disk.
			String configFilePath = Const.APP_WORK_PATH + File.separator + "WEB-INF/classes/com/ralvalor/drs/business/jl/config.properties";
			log.debug("吉林天成接口，行政区划对应的配置文件地址：" + configFilePath);
			File file = new File(configFilePath);
			fileInputStream = new FileInputStream(file);
			properties = new Properties();
			properties.load(fileInputStream);
			Set<Object> set = properties.keySet();
			if(set != null && set.size() > 0){
				for(Object key:set){
					codeAddressMap.put(String.valueOf(key),properties.getProperty(String.valueOf(key)));
				}
			}
		}catch(Exception e){
			log.error(e.getMessage(),e);
		}finally{
			if(fileInputStream != null){
				try {
					fileInputStream.close();
				} catch (IOException e) {
					log.error(e.getMessage(),e);
				}
			}
		}
		
		// The Recorders item's Value is left empty; process appends one Row element to it for each
		// input row.
		TCREPORTXML = "<?xml version=\"1.0\" encoding=\"GB2312\"?>\n"
			+"<RBSPMessage>\n"
		    	+"<RequesterID>" + REQUESTERID + "</RequesterID>\n"
				+"  <Method>\n"
			    	+"    <Name>Report</Name>\n"
					+"    <Security>\n"
			        	+"      <Signature/>\n"
			        	+"      <Encrypt Algorithm=\"\"/>\n"
			      	+"    </Security>\n"
			      	+"    <Items>\n"
			        	+"      <Item>\n"
			          	+"        <Name>SysAlias</Name>\n"
			         	+"        <Value Type=\"string\">\n"
			            	+"          <Data>" + DSPT + "</Data>\n"
			          	+"        </Value>\n"
			       	+"      </Item>\n"
			       	+"      <Item>\n"
			         	+"        <Name>Recorders</Name>\n"
			         	+"        <Value Type=\"arrayOfArrayOf_string\">"
			        	+"</Value>\n"
			       +"      </Item>\n"
			      +"    </Items>\n"
			    +"  </Method>\n"
			+"</RBSPMessage>";
	}
	
	@Override
	public void process(WorkSheet sheet) throws ServiceException {
		log.debug("进入吉林天成警综对接业务。。。");
		// Only the query type takes this branch; every other DataOperateType is sent as a report.
		if(sheet.getDoType() == DataOperateType.query){
			log.debug("进入吉林天成查询业务。。。");
			//转换sql查询条件
			OrganizeSql organizeSql = new OrganizeSql();
			// OrganizeSql fills the translated where clause, which both the unit-code lookup and
			// buidQuerySendXml read.
			organizeSql.process(sheet);
			
			//校验xdjadwdm字段是否存在
			log.debug("处理完成的sql " +sheet.getTranslateWhereSql());
			String xdjaDwdm = null;
			String curroutTableId = sheet.getCurrOutTable().getId();
			log.debug("curroutTableId:"+curroutTableId);
			// For this table a fixed code is the fallback when the where clause carries none; a
			// code found in the where clause still replaces it in the loop below.
			if("DS-00000036..t_yhb".equalsIgnoreCase(curroutTableId)){//用户表特殊处理
				xdjaDwdm = "2200000000";
			}
			Map<String,String> map = getXdjaDwdmColumnValueMap(sheet.getTranslateWhereSql());
			if(xdjaDwdm == null && (map == null || map.size() <= 0)){
				throw new ServiceException("缺少xdjaDwdm查询条件！");
			}
			
			// getXdjaDwdmColumnValueMap puts in at most one entry, so this loop just takes that
			// entry's value.
			for(Map.Entry<String,String> entry : map.entrySet()){
				xdjaDwdm = entry.getValue();
			}
			
			if(xdjaDwdm == null ){
				throw new ServiceException("缺少xdjaDwdm查询条件！");
			}
			xdjaDwdm = xdjaDwdm.trim();
			log.debug("查询xdjadwdm:" + xdjaDwdm);
			// E.g. a raw value " '123456789'" is trimmed to "'123456789'" and then stripped of
			// quotes, giving "123456789".
			xdjaDwdm = xdjaDwdm.replaceAll("\"","").replaceAll("'","");
			sheet.setXdjadwdm(xdjaDwdm);
			
			//获取行政区划
			String xzqhdm = xdjaDwdm.substring(0,6);
			log.debug("行政区划代码为：" + xzqhdm);
			String owner = sheet.getCurrOutTable().getOwner();
			String returnResult;
			// The lock covers every write to the shared static fields and the request that reads
			// them, so two concurrent queries cannot mix one sheet's owner parts or endpoint with
			// another's.
			synchronized (JLTCBusiness.class) {
			// The owner string needs at least three comma-separated parts: requester ID, DSPT and
			// SQDM, in that order; fewer parts throws ArrayIndexOutOfBoundsException.
			String[] strs = owner.split(",");
			REQUESTERID = strs[0];
			log.debug("REQUESTERID:" + REQUESTERID);
			DSPT = strs[1];
			log.debug("DSPT:" + DSPT);
			SQDM = strs[2];
			log.debug("SQDM:" + SQDM);
			// The six-character prefix is tried first, then the four-character one; e.g.
			// "123456789" looks up "123456", then "1234".
			WSDLLOCATION = codeAddressMap.get(xzqhdm);
			if(StringUtils.isBlank(WSDLLOCATION)){
				xzqhdm = xdjaDwdm.substring(0,4);
				WSDLLOCATION = codeAddressMap.get(xzqhdm);
			}
			log.debug("WSDLLOCATION:" + WSDLLOCATION);
			if(StringUtils.isBlank(WSDLLOCATION)){
				throw new ServiceException("请求警综ip地址为空！");
			}
			
			//组织查询的xml
			String sendXml = this.buidQuerySendXml(sheet);
			log.debug("查询请求参数为：" + sendXml);
			//请求数据
			returnResult = this.requestTcWebServer(sendXml);
			}
			//对返回结果进行解析处理
			log.debug("返回的数据为：" + returnResult);
			// Parsing runs outside the lock because it uses only the reply string and the sheet.
			this.processQueryResult(returnResult,sheet);
		}else{
			log.debug("TcWebservice business process ...");
			String url = null;
			
			//解析sql语句
			OrganizeSql normalDb = new OrganizeSql();
			normalDb.process(sheet);
			
			//解析输入
			log.debug("Report Operation ...");
			ArrayList<Table> tableList = sheet.getIdup().getTables();
			Document doc = XmlHelper.getDoc(TCREPORTXML);
			Element root = doc.getRootElement();
			List<Element> itemList = root.selectNodes("Method/Items/Item");
			// Index 1 is the Recorders item of the template, whose Value collects the Row
			// elements.
			Element valueItem = itemList.get(1).element("Value");
			String czdw = null;
			for(Table table : tableList){
				for(Row row : table.getRows()){
					log.debug("录入授权代码："+table.getOutTable().getOwner().split(",")[2]);
					// The code and URL come from the first row only, and every row of every table
					// is sent to that one URL. Every row drops its unit-code column.
					String rowCzdw = this.getCzDw(row);
					if(czdw == null){
						czdw = rowCzdw;
						log.debug("czdw:" + czdw);
						if(StringUtils.isBlank(czdw)){
							throw new ServiceException("缺少xdjadwdm字段");
						}
						//获取行政区划
						String xzqhdm = czdw.substring(0,6);
						log.debug("行政区划代码为：" + xzqhdm);
						url = codeAddressMap.get(xzqhdm);
						if(StringUtils.isBlank(url)){
							xzqhdm = czdw.substring(0,4);
							url = codeAddressMap.get(xzqhdm);
						}
						if(StringUtils.isBlank(url)){
							throw new ServiceException("请求警综ip地址为空！");
						}
						log.debug("url地址为："+url);
					}
					
					//获取录入数据字符串
					Element element = valueItem.addElement("Row");
					// getCzDw has already removed c_xdjadwdm from this row, so it is not written
					// out as a Data attribute; the third owner part becomes the Row's tablename.
					getOneRecord(element,table.getOutTable().getOwner().split(",")[2],row);
				}

			}
			// Reached only when no table had any row, since a blank code on the first row already
			// threw inside the loop.
			if(StringUtils.isBlank(czdw)){
				throw new ServiceException("缺少xdjadwdm字段");
			}
			//天成接口录入
			try {
				String retStr = invokeTcService(url, doc.asXML());
				log.debug("天成接口录入返回数据：" + retStr);
				checkResult(retStr);
			} catch (MalformedURLException e) {
				throw new ServiceException("接口调用失败: " + e.getMessage());
			}catch (ServiceException ex){
				throw new ServiceException(ex.getMessage());
			}
			// This status string is set only after checkResult has accepted the reply.
			sheet.setReturnResult("0||ok");
		}
	}
	
	/**
	 * 获取操作单位字段
	 * @param row
	 * @return
	 */
	private String getCzDw(Row row){
		// Finds the first column whose name equals c_xdjadwdm ignoring case, takes its value and
		// removes that column from the row. The loop stops right after the removal, so the
		// for-each never steps over the changed list. Returns null when no column matches.
		String czdw = null;
		List<Column> columns = row.getColumns();
		for (Column column : columns) {
			log.debug("columnName:"+ column.getName());
			if("c_xdjadwdm".equalsIgnoreCase(column.getName())){
				czdw = column.getValue();
				row.getColumns().remove(column);
				break;
			}
		}
		return czdw;
	}
	
	/**
	 * 获取xdjadwdm查询条件
	 * @param translateWhereSql
	 * @return
	 */
	private Map<String,String> getXdjaDwdmColumnValueMap(String translateWhereSql){
		// Splits on the literal "and" and keeps only the last piece. If the text before that
		// piece's first '=' contains xdjadwdm, it is mapped to the text after that '='. E.g. "a =
		// 1 and c_xdjadwdm = '9'" gives the key " c_xdjadwdm " and the value " '9'". Otherwise the
		// map is empty.
		Map<String,String> map = new HashMap<String, String>();
		if(StringUtils.isNotBlank(translateWhereSql)){
			String[] strings = translateWhereSql.split("and");
			if( strings != null && strings.length > 0 ){
				String xdjaDwdm = strings[strings.length -1];
				if(xdjaDwdm.split("=")[0] != null && xdjaDwdm.split("=")[0].contains("xdjadwdm")){
					map.put(xdjaDwdm.split("=")[0],xdjaDwdm.split("=")[1]);
				}
			}
		}
		return map;
	}


	
	/**
	 * 对返回结果解析处理作业
	 * @param returnResult
	 * @throws ServiceException
	 */
	private void processQueryResult(String returnResult,WorkSheet sheet)throws ServiceException{
		// Expects RBSPMessage/Method/Items/Item, holding an Error child (Flag, ErrID, Msg) and a
		// Value child made of ROW elements. The first ROW lists the column names, and each later
		// ROW lists values in the same order.
		Document document = XmlHelper.getDoc(returnResult);
		if(document == null){
			throw new ServiceException("解析返回文档内容失败！document 为 null");
		}
		try {
			Element methodDocument = (Element)document.selectSingleNode("RBSPMessage/Method");
			Element itemDocument = (Element)methodDocument.selectSingleNode("Items/Item");
			Element errorDocument = (Element)itemDocument.selectSingleNode("Error");
			String flag = errorDocument.selectSingleNode("Flag").getText();
			String errorId = errorDocument.selectSingleNode("ErrID").getText();
			String msg = errorDocument.selectSingleNode("Msg").getText();
			// A Flag of exactly "true" marks a service-side error; any other value goes on to
			// parsing.
			if("true".equals(flag)){
				throw new ServiceException(errorId + ":" + msg);
			}
			
			Element valueDocument = (Element)itemDocument.selectSingleNode("Value");
			List<Node> nodeList = valueDocument.selectNodes("ROW");
			// No ROW, or only the header ROW, means no records, so the total is set to zero and
			// the result list is left unchanged.
			if(nodeList==null ||nodeList.size() <=1){
				sheet.setRowTotal(0L);
				return;
			}
			List<Node> cols = nodeList.get(0).selectNodes("Data");
			for(int i = 1;i < nodeList.size();i++){
				List<Node> data = nodeList.get(i).selectNodes("Data");
				HashMap<String, String> kvMaps = new HashMap<String,String>();
				for(int j = 0;j < cols.size();j++){
					// Keys are the header names in lower case and values are matched by position;
					// a data ROW with fewer Data elements than the header throws, and the catch
					// below wraps that.
					kvMaps.put(cols.get(j).getText().toLowerCase(), data.get(j).getText());
				}
				sheet.getQueryResultList().add(kvMaps);
			}
			// The header ROW is not a record.
			sheet.setRowTotal(nodeList.size() - 1);
		}catch (Exception e) {
			log.error(e.getMessage(),e);
			// A ServiceException keeps its message, while any other failure, such as a missing
			// node, gets the parse-failure prefix.
			if(e instanceof ServiceException){
				throw new ServiceException(e.getMessage());
			}
			throw new ServiceException("解析返回文档内容失败！" + e.getMessage());
		}
	}
	
	/**
	 * Reads the shared WSDLLOCATION, so it must run after process has set that field, under the
	 * same class lock. Only MalformedURLException is caught and turned into a ServiceException.
	 */
	private String requestTcWebServer(String sendXml)throws ServiceException{
		String result = "";
		try{
			ServiceImplService service = new ServiceImplService(new URL(WSDLLOCATION),qName);
			ServiceImpl serviceImpl = service.getServiceImpl();
			result = serviceImpl.queryService(sendXml);
		}catch(MalformedURLException e){
			result = e.getMessage();
			log.error(e.getMessage(),e);
			throw new ServiceException(result);
		}
		return result;
	}
	
	/**
	 * 组织查询的xml
	 * @param sheet
	 * @return
	 */
	private String buidQuerySendXml(WorkSheet sheet){
		String translateWhereSql = sheet.getTranslateWhereSql();
		String querySql = translateWhereSql;
		// Everything from the first xdjadwdm onward is cut off and a trailing "and" is dropped,
		// because the unit-code condition is expected to come last. E.g. "a = 1 and xdjadwdm =
		// '9'" becomes "a = 1 and", then "a = 1 ".
		if(translateWhereSql.indexOf("xdjadwdm") != -1){
			querySql = translateWhereSql.substring(0,translateWhereSql.indexOf("xdjadwdm")).trim();
			if(querySql.endsWith("and")){
				querySql = querySql.substring(0,querySql.lastIndexOf("and"));
			}
		}
		log.debug("去掉xdjadwdm后的查询条件是："+querySql);
		StringBuffer stringBuffer = new StringBuffer("<?xml version='1.0' encoding='GB2312'?>");
		stringBuffer.append("<RBSPMessage>");
		stringBuffer.append("<RequesterID>");
		stringBuffer.append(REQUESTERID);//请求单位代码
		stringBuffer.append("</RequesterID>");
		stringBuffer.append("<Method>");
		stringBuffer.append("<Name>");
		stringBuffer.append(QUERYMETHODNAME);//方法名称
		stringBuffer.append("</Name>");
		stringBuffer.append("<Security>");
			stringBuffer.append("<Signature>");
			stringBuffer.append("</Signature>");
			stringBuffer.append("<Encrypt Algorithm=''>");
			stringBuffer.append("</Encrypt>");
		stringBuffer.append("</Security>");
		stringBuffer.append("<Items>");
			stringBuffer.append("<Item>");
				stringBuffer.append("<Name>");
				stringBuffer.append("SysAlias");
				stringBuffer.append("</Name>");
				stringBuffer.append("<Value Type='string'>");
					stringBuffer.append("<Data>");
					stringBuffer.append(DSPT);//库编号
					stringBuffer.append("</Data>");
				stringBuffer.append("</Value>");
			stringBuffer.append("</Item>");
			stringBuffer.append("<Item>");
				stringBuffer.append("<Name>");
				stringBuffer.append("DataObjectCode");
				stringBuffer.append("</Name>");
				stringBuffer.append("<Value Type='string'>");
					stringBuffer.append("<Data>");
					stringBuffer.append(SQDM);//授权代码
					stringBuffer.append("</Data>");
				stringBuffer.append("</Value>");
			stringBuffer.append("</Item>");
			stringBuffer.append("<Item>");
				stringBuffer.append("<Name>");
				stringBuffer.append("Condition");
				stringBuffer.append("</Name>");
				stringBuffer.append("<Value Type='string'>");
					stringBuffer.append("<Data>");
					stringBuffer.append("<![CDATA[");
					// Each "]]>" inside the condition is split across two CDATA sections, so the
					// condition text cannot end the section early.
					stringBuffer.append(querySql.replace("]]>", "]]]]><![CDATA[>")).append("]]>");//查询条件
					stringBuffer.append("</Data></Value></Item>");
				
				stringBuffer.append("<Item>");
				stringBuffer.append("<Name>Pager</Name><Value Type='string'><Row><Data>");
				int pageno = sheet.getQueryParameters().getPageNumber();
				// Page 0 is sent as page 1; any other number is sent unchanged.
				int pageNumber =  pageno == 0 ? (pageno + 1) : pageno;
				stringBuffer.append(pageNumber);//分页查询第几页
				stringBuffer.append("</Data><Data>");
				stringBuffer.append(sheet.getQueryParameters().getPageSize());//分页查询每页显示多少条
				stringBuffer.append("</Data></Row></Value></Item>");
				stringBuffer.append("<Item><Name>RequiredItems</Name><Value Type='arrayOf_string'><Row>");
				LinkedHashMap<String,String> maps = sheet.getLocalOutMapFields();
				// A dictionary query sends the local field list as a single escaped Data element,
				// using its String.valueOf form.
				if(sheet.isQueryDict()){
					log.debug("查询字典请求，查询字段为" + sheet.getQueryParameters().getLocalFields());
					log.debug("查询字典请求，查询条件为" + sheet.getTranslateWhereSql());
					stringBuffer.append("<Data>").append(StringEscapeUtils.escapeXml(String.valueOf(sheet.getQueryParameters().getLocalFields())));
					stringBuffer.append("</Data>");
				}else{
					if(maps != null && maps.size() > 0){
						for(Map.Entry<String, String> entry:maps.entrySet()){
							// The unit-code column is never requested from the service, since it
							// exists only on the local side.
							if("c_xdjadwdm".equalsIgnoreCase(entry.getKey())){//筛掉操作单位字段
								continue;
							}
							stringBuffer.append("<Data>").append(StringEscapeUtils.escapeXml(entry.getValue()));
							stringBuffer.append("</Data>");
						}
					}
				}
				
				stringBuffer.append("</Row></Value></Item>");
		stringBuffer.append("</Items>");
		stringBuffer.append("</Method>");
		stringBuffer.append("</RBSPMessage>");
		return stringBuffer.toString();
	}
	
	/**
	 * An insert writes one Data element with one upper-cased attribute per column. An update
	 * writes the same plus a SqlWhere, and a delete writes only a SqlWhere. Any other type gets
	 * only the tablename attribute.
	 */
	private void getOneRecord(Element rowEle, String tcTabName, Row row){
		rowEle.addAttribute("tablename", tcTabName.toUpperCase());
		List<Column> columnList = row.getColumns();

		if (row.getType() == DataOperateType.insert){
			rowEle.addAttribute("state", "i");
			Element dataEle = rowEle.addElement("Data");
			for (Column col : columnList){
				dataEle.addAttribute(col.getOutColumn().getFieldEnName().toUpperCase(), col.getValue());
			}
		}else if (row.getType() == DataOperateType.update){
			rowEle.addAttribute("state", "u");
			Element dataEle = rowEle.addElement("Data");
			for (Column col : columnList){
				dataEle.addAttribute(col.getOutColumn().getFieldEnName().toUpperCase(), col.getValue());
			}
			// The offset 6 skips "where" and the one character after it; e.g. "update t set x=1
			// where id=5" yields "id=5".
			rowEle.addElement("SqlWhere").addText(row.getTranslateCondition().substring(row.getTranslateCondition().indexOf("where") + 6));
		}else if (row.getType() == DataOperateType.delete){
			rowEle.addAttribute("state", "d");
			rowEle.addElement("SqlWhere").addText(row.getTranslateCondition().substring(row.getTranslateCondition().indexOf("where") + 6));
		}
	}
	
	private String invokeTcService(String wsdl, String reportXml) throws MalformedURLException{
		log.debug("调用接口: " + wsdl);
		// replaceAll rewrites every "UTF-8" in the serialized text, including any encoding in the
		// XML declaration, so the report declares GB2312 as the query message does.
		String newReportXml = reportXml.replaceAll("UTF-8", "GB2312");
		log.debug("接口参数: " + newReportXml);
		ServiceImplService service = new ServiceImplService(new URL(wsdl), qName);
		ServiceImpl serviceImpl = service.getServiceImpl();
		return serviceImpl.reportService(newReportXml);
	}
	
	/**
	 * Any Flag other than "false" (case ignored, trimmed) counts as a failure, which is stricter
	 * than processQueryResult, where only "true" fails. The ErrID is then mapped to text by
	 * TcServiceErrorDesc.
	 */
	private void checkResult(String retStr) throws ServiceException{
		Document retDoc = XmlHelper.getDoc(retStr);
		if (null == retDoc) {
			throw new ServiceException("天成接口返回XML格式无效");
		}
		Element root = retDoc.getRootElement();
		Element errEle = (Element)root.selectSingleNode("Method/Items/Item/Error");
		if(!"false".equalsIgnoreCase(errEle.element("Flag").getTextTrim())){
			throw new ServiceException(getErrorDesc(errEle.elementTextTrim("ErrID")));
		}
	}
	
	private String getErrorDesc(String code){
		// A blank ErrID gets a fixed message and is never looked up.
		if(HelpFunction.isEmpty(code)) return "未知错误代码";
		return TcServiceErrorDesc.getInstance().getDesc(code);
	}
	
	public static void main(String[] args) {
	}

	
}

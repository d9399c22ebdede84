/*
 * Queries an external HTTP interface for one outside table and loads the reply into the work sheet
 * as one page of results. process runs OrganizeSql on the sheet, looks up the table's data source,
 * builds a flat string map of user, device, filter and column fields, posts it as JSON to the data
 * source URL, then unpacks the JSON reply. The reply's resultData holds XML whose Row elements are
 * two header rows followed by data rows. Only the requested page of data rows is copied into the
 * sheet, together with the total data row count.
 */
package com.ralvalor.drs.business.jl;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.basecode.xml.XmlHelper;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.util.HttpClientNewUtil;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.dom4j.Document;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The one Jackson mapper is reused both to serialize the request map and to parse the reply.
 */
public class JlArBusiness implements WorkFlow {

	private static final Logger log = LoggerFactory.getLogger(JlArBusiness.class);
	private ObjectMapper mapper = new ObjectMapper();
	
	public JlArBusiness() {
		super();
	}

	@Override
	public void process(WorkSheet sheet) throws ServiceException {
		log.debug("JlArBusiness process");

		// Runs before the request is built, because the request then reads the sheet's translated
		// where clause and output field map.
		new OrganizeSql().process(sheet);

		OutsideTable ot = sheet.getCurrOutTable();// 当前外表
		OutsideDataSource ds = DaoService.getDataSourceDao().getDS(ot.getOutdsId());
		Map<String, String> auth = initReqArgument(sheet, ds);

		String retJsonStr = invokeInterface(ds.getUrl(), auth);
		processRes(sheet, retJsonStr);

	}

	/**
	 * Every request field is a string, keyed by the parameter name the remote interface receives.
	 * A translated where clause that is empty or just 1=1 raises ServiceException, so an
	 * unfiltered query is never posted.
	 */
	private Map<String, String> initReqArgument(WorkSheet sheet,
			OutsideDataSource outsideDataSource) throws ServiceException {
		log.debug("initReqArgument...");
		OutsideTable ot = sheet.getCurrOutTable();// 当前外表
		Map<String, String> auth = new HashMap<String, String>();
		// The data source's username field is reused as the thirdBS value.
		String thirdBS = outsideDataSource.getUsername();
		String userName = sheet.getQueryParameters().getUuInfo()
				.getPoliceName(); //用户姓名
		String userCode = sheet.getQueryParameters().getUuInfo()
				.getPoliceSfzh();//用户身份证号
		String userDepart = sheet.getQueryParameters().getUuInfo()
				.getUnitName();//用户归属单位
		String staffCode = sheet.getQueryParameters().getUserId();//用户标识
		String appCode = sheet.getQueryParameters().getAppKey();//应用标识
		String devId = sheet.getQueryParameters().getUuInfo()
				.getZdbs(); //设备标识
		// An empty device id falls back to the fixed value f1, so the request always carries a
		// device id.
		if(HelpFunction.isEmpty(devId)){
			devId = "f1";
		}
		String devAddress = ot.getOwner();  //外设归属 传默认值（表owner属性）


		log.debug("userName:" + userName);
		log.debug("userCode:" + userCode);
		log.debug("userDepart:" + userDepart);
		log.debug("staffCode:" + staffCode);
		log.debug("appCode:" + appCode);
		log.debug("devId:" + devId);
		log.debug("devAddress:" + devAddress);
		log.debug("thirdBS:" + thirdBS);


		auth.put("userName", userName);
		auth.put("userCode", userCode);
		auth.put("userDepart", userDepart);
		auth.put("staffCode", staffCode);
		auth.put("appCode", appCode);
		auth.put("devId", devId);
		auth.put("devAddress", devAddress);
		auth.put("thirdBS", thirdBS);

		// 构建条件表达式
		String condition = sheet.getTranslateWhereSql();
		log.debug("condition=" + condition);
		if (HelpFunction.isEmpty(condition) || "1=1".equals(condition)) {
			throw new ServiceException("查询条件不能为空");
		}
		// Example: a translated clause NAME='X' with table condition STATE=1 gives 1=1 and
		// NAME='X' and STATE=1. Without a table condition the last part is left off.
		StringBuffer sb = new StringBuffer();
		sb.append("1=1 and ").append(condition);
		if (!HelpFunction.isEmpty(ot.getCondition())) {
			// 外表条件
			sb.append(" and ").append(ot.getCondition());
		}
		condition = sb.toString();
		auth.put("CONDITION", condition);// 过滤条件

		// Column list built from the field map keys: keys xm and gmsfhm give [xm, gmsfhm] from
		// toString, then xm, gmsfhm once the brackets are cut, then XM,GMSFHM after upper-casing
		// and removing spaces. With no mapped fields an empty string is sent.
		String fields = "";
		LinkedHashMap<String, String> fieldMaps = sheet.getOutLocalMapFields();
		if (!HelpFunction.isEmpty(fieldMaps)) {
			fields = fieldMaps.keySet().toString();
			fields = fields.substring(1, fields.length() - 1);
			fields = fields.toUpperCase();
			fields = fields.replaceAll(" ", "");
		}
		auth.put("COLUMNS", fields);// 查询字段

		return auth;
	}

	/**
	 * Any serialization or transport failure is logged and rethrown as ServiceException carrying
	 * the original message, so callers only see that one exception type.
	 */
	private String invokeInterface(String url, Map<String, String> reqArgument)
			throws ServiceException {
		log.debug("invokeInterface...");
		String retJsonStr = "";
		try {
			String postData = mapper.writeValueAsString(reqArgument);
			log.debug("请求的json字符串为:\n" + postData);

			log.debug("url:" + url);
			retJsonStr = HttpClientNewUtil.httpsPostJson(url, postData);
			log.debug("返回的json字符串为:\n" + retJsonStr);
		} catch (Exception e) {
			log.error("请求接口出错:\n" + e.getMessage());
			throw new ServiceException("请求接口出错:" + e.getMessage());
		}
		return retJsonStr;
	}

	/**
	 * resultCode must be a string holding a number. 10000 means success, and any other code is
	 * raised with resultMsg. Every failure inside, including the ServiceExceptions thrown here and
	 * by fetchXmlResult, is rethrown as a new ServiceException with the same message.
	 */
	private void processRes(WorkSheet sheet, String retJsonStr)
			throws ServiceException {
		log.debug("processRes...");
		if (HelpFunction.isEmpty(retJsonStr)) {
			throw new ServiceException("查询接口返回空!");
		}
		try {
			Map<String, Object> map = mapper.readValue(retJsonStr, Map.class);
			int retCode = Integer.parseInt((String) map.get("resultCode")); //判断执行状态
			log.debug("retCode=" + retCode);
			if (retCode != 10000) {//非10000为调用错误
				log.error("接口调用返回错误信息:" + map.get("resultMsg"));
				throw new ServiceException("接口返回错误消息:" + map.get("resultMsg"));
			}
			String xmlStr = (String) map.get("resultData");//真实的数据报文xml
			log.debug("xmlStr:\n" + xmlStr);
			
			fetchXmlResult(sheet, xmlStr);//解析xml获取报文
		} catch (Exception e) {
			log.error("解析结果出现异常:" + e.getMessage());
			throw new ServiceException(e.getMessage());
		} 

	}

	/**
	 * Row 0 and row 1 under Method/Items/Item/Value are header rows. The trimmed texts of row 1's
	 * children become the keys, and every later row is one record whose children map to those keys
	 * by position.
	 */
	@SuppressWarnings("unchecked")
	private void fetchXmlResult(WorkSheet sheet, String xmlStr)
			throws ServiceException {
		log.debug("fetchXmlResult...");
		
		Document retDoc = XmlHelper.getDoc(xmlStr);//获取xml
		if (null == retDoc) {
			throw new ServiceException("接口返回XML格式异常");
		}
		Element method = retDoc.getRootElement().element("Method");//方法元素
		List<Element> rowList = method.selectNodes("Items/Item/Value/Row"); //获取所有记录
		// Zero or one Row means no records, and the sheet is left untouched. Exactly two rows set
		// a total of 0 and store an empty list.
		if (!HelpFunction.isEmpty(rowList) && rowList.size() != 1) {
			List<Element> cols = rowList.get(1).elements(); // 字段
			
			// 设置记录总数
			int rowTotal = rowList.size() - 2;  //去掉2行字段标识行数和字段名称行数
			sheet.setRowTotal(rowTotal);
			log.debug("记录总数：" + sheet.getRowTotal());

			ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			int pageNumber = sheet.getQueryParameters().getPageNumber();
			int pageSize = sheet.getQueryParameters().getPageSize();

			log.debug("pageNumber="+pageNumber);
			log.debug("pageSize="+pageSize);
			// Rows are 0-based after two header rows, so a page starts at (pageNumber - 1) x
			// pageSize + 2. Example: page 3 with size 10 starts at 30 - 10 + 2 = 22 and ends at
			// 31. Page 1 uses 2, which the formula also gives.
			int startIndex = 2;
			if(pageNumber>1){
				//起始记录 = (页码 - 1) x 每页记录数 + 2行表头
				startIndex = pageNumber * pageSize - pageSize + 1 + 1;				
			}
			int endIndex = startIndex + pageSize - 1;
			log.debug("startIndex="+startIndex);
			log.debug("endIndex="+endIndex);
			// Stops after endIndex, which is inclusive, or at the last row, so a final partial
			// page returns fewer than pageSize records.
			for (int x = startIndex; x < rowList.size(); x++) {
				List<Element> dataRows = rowList.get(x).elements(); // 记录值
				HashMap<String, String> row = new HashMap<String, String>();
				// A record with fewer children than the header row leaves the missing columns out
				// of its map. Values keep their untrimmed text.
				for (int y = 0; y < dataRows.size(); y++) {
					row.put(cols.get(y).getTextTrim(), dataRows.get(y)
							.getText());
				}
				rows.add(row);
				if (x == endIndex) {
					// 已到本页最后一条
					break;
				}
			}
			sheet.setQueryResult(rows);
		}else{
			log.debug("调用第三方接口查询无记录!");
		}

	}

	private String getTestString() {
		String xml = "<?xml version=\\\"1.0\\\" encoding=\\\"UTF-8\\\"?><RBSPMessage><Version/><ServiceID>C00-00000013</ServiceID><TimeStamp/><Validity/><Security><Signature Algorithm=\\\"\\\"/><CheckCode CheckCode=\\\"\\\"/><Encrypt/></Security><Method><Name>QueryToXml</Name><Items><Item><Value Type=\\\"arrayOfArrayOf_string\\\"><Row><Data>000</Data><Data>1</Data><Data/><Data/><Data/><Data/><Data/><Data/><Data/><Data/><Data/><Data/><Data/><Data/><Data/><Data/><Data/><Data/><Data/><Data/><Data/><Data/><Data/><Data/><Data/><Data/><Data/><Data/><Data/><Data/><Data/><Data/></Row><Row><Data>BDSJ</Data><Data>ZY</Data><Data>ZXSJ</Data><Data>YHZGXDM</Data><Data>XM</Data><Data>XLDM</Data><Data>XBDM</Data><Data>SWRQ</Data><Data>SSXQ</Data><Data>SSPCS</Data><Data>SJJZDZXZ</Data><Data>SJJZDZSSX</Data><Data>SJGSDWMC</Data><Data>SG</Data><Data>RKGLZXLBDM</Data><Data>RKGLSWYYDM</Data><Data>QYD_SSPCSMC</Data><Data>QHNXXDZ</Data><Data>MZDM</Data><Data>LKBSQK_QWD_QHNXXDZ</Data><Data>LBSQK_QLRRQ</Data><Data>LBSQK_LZD_SSXQDM</Data><Data>LBSQK_LZD_QHNXXDZ</Data><Data>HYZKDM</Data><Data>HLXDM</Data><Data>HH</Data><Data>GMSFHM</Data><Data>FWCS</Data><Data>DZMC</Data><Data>DQM</Data><Data>CYM</Data><Data>CSRQ</Data></Row><Row><Data>20160620094500</Data><Data></Data><Data></Data><Data>22</Data><Data>张三</Data><Data>20</Data><Data>1</Data><Data></Data><Data>220105</Data><Data>220105501</Data><Data></Data><Data></Data><Data>长春市和顺街派出所</Data><Data>172</Data><Data></Data><Data></Data><Data></Data><Data></Data><Data>01</Data><Data></Data><Data></Data><Data></Data><Data></Data><Data>10</Data><Data>10</Data><Data>000000001</Data><Data>11010119900101001X</Data><Data></Data><Data>示例街道示例小区1组</Data><Data>220100</Data><Data></Data><Data>19900101</Data></Row></Value></Item></Items></Method></RBSPMessage>";
		String json = "{\"resultCode\":10001,";
		json += "\"resultData\":\"" +xml+ "\",";
		json += "\"resultMsg\":\"出错了!!!!\"}";
		return json;
	}
}

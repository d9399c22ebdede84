/*
 * Runs a query step against an external SOAP web service and writes the returned records onto the
 * work sheet. For a query-type sheet, doQuery first runs OrganizeSql on the sheet. It then turns
 * the query request, the user's unit info, the returned field names, the translated WHERE text and
 * the paging values into a GBK request document. invokeMethod wraps that document in a SOAP
 * envelope and posts it. The reply holds a second XML document as escaped text, which is parsed
 * again and must carry a success status at two levels. fatchQueryResult turns each data record
 * into a name-to-text map and stores the maps and the row total on the sheet.
 */
package com.ralvalor.drs.business.xz;

import com.alibaba.fastjson.JSON;
import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.basecode.xml.XmlHelper;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.httpClient.bean.HttpResult;
import com.ralvalor.drs.httpClient.iface.HttpClientOperate;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.service.QueryRequest;
import com.ralvalor.drs.service.UserUnitInfo;
import com.ralvalor.drs.util.BeanUtils;
import com.ralvalor.drs.util.DataOperateType;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * Only query operations do any work. The serviceUrl field is written by initParam on every query
 * and read later in the same doQuery, so it is per-instance state shared between those two steps.
 */
public class InSearchXZ implements WorkFlow {

	private static final Logger logger = LoggerFactory.getLogger(InSearchXZ.class);

	/**
	 * Request skeleton whose empty elements initParam fills in. It is parsed into a new Document
	 * on each call, so the string itself is never changed. The sort element is always sent empty,
	 * and condition stays empty when processCondition yields nothing.
	 */
	String paramXmlTemplet = "<?xml version=\"1.0\" encoding=\"GBK\"?><request>\n" +
			"\t<token>\n" +
			"\t\t<userName></userName>\n" +
			"\t\t<userIDCard></userIDCard>\n" +
			"\t\t<userDept></userDept>\n" +
			"\t</token>\n" +
			"\t<params>\n" +
			"\t\t<table></table>\n" +
			"\t\t<condition></condition>\n" +
			"\t\t<pageStart></pageStart>\n" +
			"\t\t<pageSize></pageSize>\n" +
			"\t\t<sort></sort>\n" +
			"\t\t<returnFields></returnFields>\n" +
			"\t</params>\n" +
			"</request>\n";

	//webService 请求报文模板，@@ 处替换为查询参数
	private static final String queryXmlTemplet = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:web=\"http://webservice.eagle.dragonsoft.com\">\n" +
			"   <soapenv:Header/>\n" +
			"   <soapenv:Body>\n" +
			"      <web:searchSingleResource soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n" +
			"         <xml xsi:type=\"soapenc:string\" xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\"><![CDATA[@@]]></xml>\n" +
			"      </web:searchSingleResource>\n" +
			"   </soapenv:Body>\n" +
			"</soapenv:Envelope>";

	/**
	 * Both the response status attribute and the head status text must equal this value. Any other
	 * value raises a ServiceException whose message is the matching desc from the reply.
	 */
	private static final String SUCCESS_STATUS = "000";

	private String serviceUrl;

	/**
	 * Resolved once, when the class is initialised, and shared by every instance. If the lookup
	 * throws, the class fails to initialise.
	 */
	private static final HttpClientOperate httpClientOperate = BeanUtils.getBean(HttpClientOperate.class);

	@Override
	public void process(WorkSheet sheet) throws ServiceException {
		logger.debug("↓↓↓↓↓↓↓↓↓↓ start InSearchXZ ↓↓↓↓↓↓↓↓↓↓");
		//记录开始时间
		Long startTime = System.currentTimeMillis();

		// Other operation types skip the query entirely and only reach the timing log below.
		if( sheet.getDoType() == DataOperateType.query ){
			//查询
			//1、组装SQL
			//2、提交到后台WebService
			//3、解析结果集
			doQuery(sheet);
		}

		// The elapsed milliseconds cover SQL organising, the HTTP round trip and result parsing
		// together.
		Long businessTime = System.currentTimeMillis() - startTime;
		logger.debug("↑↑↑↑↑↑↑↑↑↑ end InSearchXZ ↑↑↑↑↑↑↑↑↑↑共耗时:" + businessTime + "ms");
	}

	/**
	 * The steps must run in this order. OrganizeSql processes the sheet before initParam reads its
	 * translated WHERE text. initParam sets serviceUrl before invokeMethod uses it.
	 * fatchQueryResult only runs after invokeMethod has passed both status checks. A
	 * ServiceException from any step leaves the sheet without a result or row total from this
	 * call.
	 */
	public void doQuery(WorkSheet sheet) throws ServiceException {
		logger.debug("@start query Business>>>>>>>>>>>>>>>>>>>>>");

		//解析组织SQL
		new OrganizeSql().process(sheet);

		//初始化传输参数
		String param = initParam(sheet);
		logger.debug("@传输参数信息：" + param);

		//调用服务
		Document document = invokeMethod(serviceUrl,param);

		//解析处理结果集
		fatchQueryResult(sheet, document);

		logger.debug("@end query Business<<<<<<<<<<<<<<<<<<<<<<<<");
	}

	/**
	 * 初始化传输参数
	 */
	private String initParam(WorkSheet sheet){
		//查询原始参数
		QueryRequest queryRequest = sheet.getQueryParameters();
		// The current outside table supplies both the data source id (used to find the service
		// URL) and the owner value sent as the table parameter.
		OutsideTable ot = sheet.getCurrOutTable();

		OutsideDataSource  ds = DaoService.getDataSourceDao().getDS(ot.getOutdsId());
		// serviceUrl is a field of this instance that is only assigned here. initParam therefore
		// has to run before invokeMethod, which reads it in doQuery.
		serviceUrl = ds.getUrl();
		//查询条件
		Document document = XmlHelper.getDoc(paramXmlTemplet);

		Element rootElem = document.getRootElement();

		//token
		UserUnitInfo unitInfo = queryRequest.getUuInfo();
		// The token block identifies the requesting user. It is filled with the police name, the
		// ID card number and the unit code taken from the request's user unit info.
		Element userNameElem = rootElem.element("token").element("userName");
		userNameElem.setText(unitInfo.getPoliceName());
		Element userIDCardElem = rootElem.element("token").element("userIDCard");
		userIDCardElem.setText(unitInfo.getPoliceSfzh());
		Element userDeptElem = rootElem.element("token").element("userDept");
		userDeptElem.setText(unitInfo.getUnitCode());

		//内容
		String table = ot.getOwner();
		// The table element receives the outside table's owner value.
		Element tableElem = rootElem.element("params").element("table");
		tableElem.setText(table);
		//获取需要返回的字段
		Set<String> fieldSet = sheet.getOutLocalMapFields().keySet();
		// Joins the keys of the out-to-local field map with commas, in the key set's iteration
		// order. For example, keys XM and ZJHM give "XM,ZJHM," before the trim below.
		StringBuffer strBuffer = new StringBuffer();
		for(String field : fieldSet){
			strBuffer.append(field).append(",");
		}
		String fields = "";
		// The trailing comma is cut only when at least one field was appended. An empty key set
		// leaves returnFields as an empty string.
		if(!StringUtils.isEmpty(strBuffer.toString())){
			fields = strBuffer.substring(0,strBuffer.length()-1);
		}
		Element fieldsElem = rootElem.element("params").element("returnFields");
		fieldsElem.setText(fields);
		//查询条件
		String condition = processCondition(sheet.getTranslateWhereSql());
		// A null or empty result from processCondition leaves the condition element empty rather
		// than writing text into it.
		if( !StringUtils.isEmpty(condition) ) {
			Element conditionElem = rootElem.element("params").element("condition");
			conditionElem.setText(condition);
		}

		//分页参数
		int pageNo = queryRequest.getPageNumber() == 0 ? 1 : queryRequest.getPageNumber();
		int pageSize = queryRequest.getPageSize() == 0 ? 10 : queryRequest.getPageSize();
		// pageStart is a zero-based record offset. Page number 0 is first treated as 1 and page
		// size 0 as 10. Page 1 (or 0, or any negative page) gives offset 0, while page 3 with size
		// 10 gives (3-1)*10 = 20.
		int pageStart = 0;
		if( pageNo > 1 ){
			pageStart = (pageNo - 1) * pageSize;
		}

		Element pageStartElem = rootElem.element("params").element("pageStart");
		// Paging values are written as plain decimal text.
		pageStartElem.setText(pageStart + "");
		Element pageSizeElem = rootElem.element("params").element("pageSize");
		pageSizeElem.setText(pageSize + "");

		//排序没有处理
		return document.asXML();
	}

	/**
	 * 以soap协议调用webservice并校验返回状态
	 *
	 * @param serviceUrl webservice的URL地址
	 * @param param 查询参数报文
	 * @return 解析后的返回结果文档
	 * @throws ServiceException 调用失败、返回为空或状态非成功时抛出
	 */
	private Document invokeMethod(String serviceUrl,String param) throws ServiceException {

		logger.debug("@start 调用webService接口..............................");
		String resultStr = null;

		// The whole request document, including its XML declaration, replaces every "@@" in the
		// envelope, which puts it inside the CDATA section as the service's single string
		// argument.
		String queryStr =queryXmlTemplet.replace("@@",param);
		logger.debug("@传输soup协议：" + queryStr);

		HttpResult  httpResult = httpClientOperate.doPostXML(serviceUrl,queryStr);

		// A transport failure and an empty body are reported separately, as different
		// ServiceException messages.
		if(!httpResult.isSucc()){
			throw new ServiceException("西藏webService-http接口调用失败!");
		}

		resultStr = httpResult.getContent();
		if(StringUtils.isEmpty(resultStr)){
		      throw new ServiceException("返回结果为空!");
		}

		Document document = XmlHelper.getDoc(resultStr);

		// The element names carry no namespace prefixes. The chain walks from the envelope root
		// through the body and the response wrapper to the element whose text is the inner reply.
		Element returnElem = document.getRootElement().element("Body").element("searchSingleResourceResponse").element("searchSingleResourceReturn");
		// getText returns the unescaped inner XML, which is parsed into its own document. All
		// later checks and fatchQueryResult work on that inner document, not on the envelope.
		String returnStr = returnElem.getText();
		Document rootDom = XmlHelper.getDoc(returnStr);
		Element resElem = rootDom.getRootElement().element("response");
		String responseStatus =	resElem.attributeValue("status");
		String responseDesc  = resElem.attributeValue("desc");
		// Two separate success checks apply. The status attribute on response is checked first,
		// then the status element under result/head. Each failure throws with its own desc text as
		// the message.
		if(!SUCCESS_STATUS.equals(responseStatus)){
			throw new ServiceException(responseDesc);
		}

		String headStatus 	=	resElem.element("result")
				.element("head")
				.element("status")
				.getText();
		String headDesc 	=	resElem.element("result").element("head").element("desc").getText();
		if(!SUCCESS_STATUS.equals(headStatus)){
			throw new ServiceException(headDesc);
		}

		logger.debug("@end 调用webService接口..............................");
		// Returns the inner reply document. fatchQueryResult navigates response/result from its
		// root.
		return rootDom;
	}


	//处理查询结果
	private void fatchQueryResult(WorkSheet sheet, Document document){
		logger.debug("@Start 转换查询结果..................................");
		//转换的结果集
		List<HashMap<String, String>> mapList = new ArrayList<>();

		//服务端返回的结果集
		Element rootElem = document.getRootElement();
		//总记录数
		String count   = rootElem.element("response").element("result").element("head").element("count" ).getText();
		// The count text from result/head becomes the row total, and an empty count gives 0. This
		// is the server's total across all pages, not the number of data records in this reply.
		sheet.setRowTotal( StringUtils.isEmpty(count) ? 0L : Integer.parseInt(count) );

		// The relative XPath "data" selects only the direct data children of body.
		List<Element> elems = rootElem.element("response").element("result").element("body").selectNodes("data");

		for(Element dataElem : elems ){

			HashMap<String,String> map = new HashMap<>();
			// Each child element of a data record becomes one map entry from element name to text.
			// Attributes such as key and displayName are dropped, an empty element maps to "", and
			// a repeated child name keeps the last value.
			List<Element> fieldElems = dataElem.elements();
			for(Element elem : fieldElems){
				map.put(elem.getName(),elem.getText());
			}
			mapList.add(map);
		}

		logger.debug("本次查询结果:" + JSON.toJSONString(mapList));
		// The sheet receives the records in the order the server returned them.
		sheet.setQueryResult(mapList);
		logger.debug("@End 转换查询结果....................................");
	}



	/**
	 * Reduces a WHERE clause to the condition values alone, separated by spaces. For example, "1=1
	 * and XM = 'abc' and ZJHM like 'G1'" gives "abc G1": "1=1" is skipped, "XM = 'abc'" splits on
	 * "=" to the value abc, and "ZJHM like 'G1'" splits on like to G1. A null or empty input
	 * returns null.
	 */
	private String processCondition(String conditionStr) {
		String condition = null;
		if( StringUtils.isEmpty(conditionStr) ){
			return condition;
		}
		// Pieces are separated only by a lowercase "and" surrounded by whitespace. Uppercase AND
		// does not split the clause.
		String[] conds = conditionStr.split("\\s+and\\s+");
		StringBuffer sb = new StringBuffer();
		if( !HelpFunction.isEmpty(conds) ){
			for( String s : conds){
				// This is a regex alternation. Two-character operators are tried before single ones,
				// so the whole operator is removed; like and in must stand apart as words.
				String[] array = s.split("!=|<>|>=|<=|=|>|<|\\s+like\\s+|\\s+in(?=\\s*\\()");

				// A piece with no recognised operator splits into fewer than two parts and is
				// dropped, as is any piece whose left side is 1. Only the first right-hand part is
				// kept, so for "x in ('a','b')" the value stays "('a','b')" because it neither
				// starts nor ends with a quote.
				if( array.length < 2 || "1".equals(array[0].trim()) ){
					//跳过 1=1 恒等条件
					continue;
				}

				//只取条件值，字段名不参与
				String key = array[0].trim();
				String value = array[1].trim();
				// At most one quote is removed from each end. Quotes inside the value are left
				// unchanged.
				if ( value.startsWith("'") ) {
					value = value.substring(1);
				}
				if( value.endsWith("'")  ){
					value = value.substring(0,value.length()-1);
				}
				sb.append(value).append(" ");
			}
		}
		condition = sb.toString();
		// Drops the single trailing space. If every piece was skipped, the result is "" rather
		// than null, and initParam then leaves condition empty.
		if( condition.length() > 0 ) {
			condition = condition.substring(0, condition.length() - 1);
		}

		return condition;
	}

	/**
	 * Parses a fixed sample SOAP reply through the same two-step unwrapping that invokeMethod
	 * performs, without any HTTP call or status checks.
	 */
	public static void main(String[] args) throws ServiceException {

		String resultMsgxml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soapenv:Body><ns1:searchSingleResourceResponse soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns1=\"http://webservice.eagle.dragonsoft.com\"><searchSingleResourceReturn xsi:type=\"soapenc:string\" xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\">&lt;?xml version=&quot;1.0&quot; encoding=&quot;UTF-8&quot;?&gt;\n" +
				"&lt;return&gt;\n" +
				"  &lt;request&gt;\n" +
				"    &lt;condition&gt;李明&lt;/condition&gt;\n" +
				"    &lt;pageStart&gt;0&lt;/pageStart&gt;\n" +
				"    &lt;pageSize&gt;5&lt;/pageSize&gt;\n" +
				"    &lt;table&gt;8a3c7abb661fc9ef01662a79f07a7e44&lt;/table&gt;\n" +
				"    &lt;sort&gt;&lt;/sort&gt;\n" +
				"    &lt;returnFields&gt;WHCD,ZZDW_XZQHDM,BZLBDM,SLDW_XZQHDM,JLRKSJ,QFJG_GAJGJGDM,BZ,SSPCS_GAJGMC,SSPCS_GAJGJGDM,XM,SJLYSD,QFRQ,CJSYDM,XMHYPY,XBDM,HKSZD_XZQHDM,SFGJGZRY_PDBZ,XCZJ_ZJHM,ZP,MZDM,ZYMBH,XCZJ_CYZJDM,ZZMMDM,ZJ_YXQJZRQ,RQX_GJHDQDM,CYZJDM,SLSJ,XXZJBH,FWCS,SFDM,GMSFHM,LXDH,XZZ_DZMC,XLDM,ZJHM,CSRQ,JLGXSJ,YDDH,CSD_GJHDQDM&lt;/returnFields&gt;\n" +
				"  &lt;/request&gt;\n" +
				"  &lt;response status=&quot;000&quot; desc=&quot;正常&quot; totalCount=&quot;2&quot;&gt;\n" +
				"    &lt;result&gt;\n" +
				"      &lt;head&gt;\n" +
				"        &lt;status&gt;000&lt;/status&gt;\n" +
				"        &lt;desc&gt;正常&lt;/desc&gt;\n" +
				"        &lt;table&gt;8a3c7abb661fc9ef01662a79f07a7e44&lt;/table&gt;\n" +
				"        &lt;name&gt;人员-护照办理信息&lt;/name&gt;\n" +
				"        &lt;qTime&gt;0&lt;/qTime&gt;\n" +
				"        &lt;totleTime&gt;22&lt;/totleTime&gt;\n" +
				"        &lt;count&gt;2&lt;/count&gt;\n" +
				"      &lt;/head&gt;\n" +
				"      &lt;body&gt;\n" +
				"        &lt;data key=&quot;540000LA0021606&quot;&gt;\n" +
				"          &lt;WHCD displayName=&quot;文化程度&quot;&gt;中专&lt;/WHCD&gt;\n" +
				"          &lt;ZZDW_XZQHDM displayName=&quot;制证单位区划&quot;&gt;5400&lt;/ZZDW_XZQHDM&gt;\n" +
				"          &lt;BZLBDM displayName=&quot;办证类别代码&quot;&gt;普通护照&lt;/BZLBDM&gt;\n" +
				"          &lt;SLDW_XZQHDM displayName=&quot;受理单位区划&quot;&gt;540000&lt;/SLDW_XZQHDM&gt;\n" +
				"          &lt;JLRKSJ displayName=&quot;记录入库时间（首次入库时间）&quot;&gt;20170623122935&lt;/JLRKSJ&gt;\n" +
				"          &lt;QFJG_GAJGJGDM displayName=&quot;签发机关代码签发机关代码&quot;&gt;540000&lt;/QFJG_GAJGJGDM&gt;\n" +
				"          &lt;BZ displayName=&quot;备注&quot;&gt;&lt;/BZ&gt;\n" +
				"          &lt;SSPCS_GAJGMC displayName=&quot;所属派出所名称&quot;&gt;八廓街&lt;/SSPCS_GAJGMC&gt;\n" +
				"          &lt;SSPCS_GAJGJGDM displayName=&quot;所属派出所代码&quot;&gt;&lt;/SSPCS_GAJGJGDM&gt;\n" +
				"          &lt;XM displayName=&quot;姓名&quot;&gt;李明华&lt;/XM&gt;\n" +
				"          &lt;SJLYSD displayName=&quot;数据来源属地（6位行政区划代码）&quot;&gt;&lt;/SJLYSD&gt;\n" +
				"          &lt;QFRQ displayName=&quot;签发日期&quot;&gt;20030812&lt;/QFRQ&gt;\n" +
				"          &lt;CJSYDM displayName=&quot;出境事由代码&quot;&gt;商务&lt;/CJSYDM&gt;\n" +
				"          &lt;XMHYPY displayName=&quot;姓名汉语拼音&quot;&gt;LIMINGHUA&lt;/XMHYPY&gt;\n" +
				"          &lt;XBDM displayName=&quot;性别代码&quot;&gt;男&lt;/XBDM&gt;\n" +
				"          &lt;HKSZD_XZQHDM displayName=&quot;户口所在地区划&quot;&gt;540000&lt;/HKSZD_XZQHDM&gt;\n" +
				"          &lt;SFGJGZRY_PDBZ displayName=&quot;是否国家工作人员&quot;&gt;&lt;/SFGJGZRY_PDBZ&gt;\n" +
				"          &lt;XCZJ_ZJHM displayName=&quot;现持证件_证件号码&quot;&gt;&lt;/XCZJ_ZJHM&gt;\n" +
				"          &lt;ZP displayName=&quot;照片&quot;&gt;&lt;/ZP&gt;\n" +
				"          &lt;MZDM displayName=&quot;民族代码&quot;&gt;&lt;/MZDM&gt;\n" +
				"          &lt;ZYMBH displayName=&quot;转印膜编号&quot;&gt;&lt;/ZYMBH&gt;\n" +
				"          &lt;XCZJ_CYZJDM displayName=&quot;现持证件_常用证件代码&quot;&gt;&lt;/XCZJ_CYZJDM&gt;\n" +
				"          &lt;ZZMMDM displayName=&quot;政治面貌代码&quot;&gt;中国共产党党员&lt;/ZZMMDM&gt;\n" +
				"          &lt;ZJ_YXQJZRQ displayName=&quot;证件_有效期截止日期&quot;&gt;20080811&lt;/ZJ_YXQJZRQ&gt;\n" +
				"          &lt;RQX_GJHDQDM displayName=&quot;人去向_国家和地区&quot;&gt;尼泊尔&lt;/RQX_GJHDQDM&gt;\n" +
				"          &lt;CYZJDM displayName=&quot;常用证件代码&quot;&gt;&lt;/CYZJDM&gt;\n" +
				"          &lt;SLSJ displayName=&quot;受理时间&quot;&gt;20030811&lt;/SLSJ&gt;\n" +
				"          &lt;XXZJBH displayName=&quot;信息主键编号&quot;&gt;540000LA0021606&lt;/XXZJBH&gt;\n" +
				"          &lt;FWCS displayName=&quot;工作单位&quot;&gt;示例贸易公司&lt;/FWCS&gt;\n" +
				"          &lt;SFDM displayName=&quot;身份代码&quot;&gt;董事长、监事长、总经理、厂长、经理、书记&lt;/SFDM&gt;\n" +
				"          &lt;GMSFHM displayName=&quot;公民身份号码&quot;&gt;000000700101001&lt;/GMSFHM&gt;\n" +
				"          &lt;LXDH displayName=&quot;联系电话&quot;&gt;0000000&lt;/LXDH&gt;\n" +
				"          &lt;XZZ_DZMC displayName=&quot;现住址_地址名称&quot;&gt;示例市示例路1号&lt;/XZZ_DZMC&gt;\n" +
				"          &lt;XLDM displayName=&quot;学历代码&quot;&gt;4&lt;/XLDM&gt;\n" +
				"          &lt;ZJHM displayName=&quot;证件号码&quot;&gt;G00000001&lt;/ZJHM&gt;\n" +
				"          &lt;CSRQ displayName=&quot;出生日期&quot;&gt;19700101&lt;/CSRQ&gt;\n" +
				"          &lt;JLGXSJ displayName=&quot;记录更新时间（每次操作时间）&quot;&gt;20170623122935&lt;/JLGXSJ&gt;\n" +
				"          &lt;YDDH displayName=&quot;移动电话&quot;&gt;&lt;/YDDH&gt;\n" +
				"          &lt;CSD_GJHDQDM displayName=&quot;出生地&quot;&gt;西藏&lt;/CSD_GJHDQDM&gt;\n" +
				"        &lt;/data&gt;\n" +
				"        &lt;data key=&quot;540000L00012529&quot;&gt;\n" +
				"          &lt;WHCD displayName=&quot;文化程度&quot;&gt;&lt;/WHCD&gt;\n" +
				"          &lt;ZZDW_XZQHDM displayName=&quot;制证单位区划&quot;&gt;5400&lt;/ZZDW_XZQHDM&gt;\n" +
				"          &lt;BZLBDM displayName=&quot;办证类别代码&quot;&gt;普通护照&lt;/BZLBDM&gt;\n" +
				"          &lt;SLDW_XZQHDM displayName=&quot;受理单位区划&quot;&gt;540000&lt;/SLDW_XZQHDM&gt;\n" +
				"          &lt;JLRKSJ displayName=&quot;记录入库时间（首次入库时间）&quot;&gt;20170623123103&lt;/JLRKSJ&gt;\n" +
				"          &lt;QFJG_GAJGJGDM displayName=&quot;签发机关代码签发机关代码&quot;&gt;540000&lt;/QFJG_GAJGJGDM&gt;\n" +
				"          &lt;BZ displayName=&quot;备注&quot;&gt;&lt;/BZ&gt;\n" +
				"          &lt;SSPCS_GAJGMC displayName=&quot;所属派出所名称&quot;&gt;公德林派出所&lt;/SSPCS_GAJGMC&gt;\n" +
				"          &lt;SSPCS_GAJGJGDM displayName=&quot;所属派出所代码&quot;&gt;540102230000&lt;/SSPCS_GAJGJGDM&gt;\n" +
				"          &lt;XM displayName=&quot;姓名&quot;&gt;李明远&lt;/XM&gt;\n" +
				"          &lt;SJLYSD displayName=&quot;数据来源属地（6位行政区划代码）&quot;&gt;&lt;/SJLYSD&gt;\n" +
				"          &lt;QFRQ displayName=&quot;签发日期&quot;&gt;20130608&lt;/QFRQ&gt;\n" +
				"          &lt;CJSYDM displayName=&quot;出境事由代码&quot;&gt;商务&lt;/CJSYDM&gt;\n" +
				"          &lt;XMHYPY displayName=&quot;姓名汉语拼音&quot;&gt;LIMINGYUAN&lt;/XMHYPY&gt;\n" +
				"          &lt;XBDM displayName=&quot;性别代码&quot;&gt;男&lt;/XBDM&gt;\n" +
				"          &lt;HKSZD_XZQHDM displayName=&quot;户口所在地区划&quot;&gt;540100&lt;/HKSZD_XZQHDM&gt;\n" +
				"          &lt;SFGJGZRY_PDBZ displayName=&quot;是否国家工作人员&quot;&gt;&lt;/SFGJGZRY_PDBZ&gt;\n" +
				"          &lt;XCZJ_ZJHM displayName=&quot;现持证件_证件号码&quot;&gt;&lt;/XCZJ_ZJHM&gt;\n" +
				"          &lt;ZP displayName=&quot;照片&quot;&gt;&lt;/ZP&gt;\n" +
				"          &lt;MZDM displayName=&quot;民族代码&quot;&gt;汉族&lt;/MZDM&gt;\n" +
				"          &lt;ZYMBH displayName=&quot;转印膜编号&quot;&gt;0000000001&lt;/ZYMBH&gt;\n" +
				"          &lt;XCZJ_CYZJDM displayName=&quot;现持证件_常用证件代码&quot;&gt;&lt;/XCZJ_CYZJDM&gt;\n" +
				"          &lt;ZZMMDM displayName=&quot;政治面貌代码&quot;&gt;&lt;/ZZMMDM&gt;\n" +
				"          &lt;ZJ_YXQJZRQ displayName=&quot;证件_有效期截止日期&quot;&gt;20230607&lt;/ZJ_YXQJZRQ&gt;\n" +
				"          &lt;RQX_GJHDQDM displayName=&quot;人去向_国家和地区&quot;&gt;尼泊尔&lt;/RQX_GJHDQDM&gt;\n" +
				"          &lt;CYZJDM displayName=&quot;常用证件代码&quot;&gt;&lt;/CYZJDM&gt;\n" +
				"          &lt;SLSJ displayName=&quot;受理时间&quot;&gt;20130524113406&lt;/SLSJ&gt;\n" +
				"          &lt;XXZJBH displayName=&quot;信息主键编号&quot;&gt;540000L00012529&lt;/XXZJBH&gt;\n" +
				"          &lt;FWCS displayName=&quot;工作单位&quot;&gt;示例单位&lt;/FWCS&gt;\n" +
				"          &lt;SFDM displayName=&quot;身份代码&quot;&gt;&lt;/SFDM&gt;\n" +
				"          &lt;GMSFHM displayName=&quot;公民身份号码&quot;&gt;000000197001020002&lt;/GMSFHM&gt;\n" +
				"          &lt;LXDH displayName=&quot;联系电话&quot;&gt;13800000000&lt;/LXDH&gt;\n" +
				"          &lt;XZZ_DZMC displayName=&quot;现住址_地址名称&quot;&gt;示例市示例路2号&lt;/XZZ_DZMC&gt;\n" +
				"          &lt;XLDM displayName=&quot;学历代码&quot;&gt;&lt;/XLDM&gt;\n" +
				"          &lt;ZJHM displayName=&quot;证件号码&quot;&gt;E00000002&lt;/ZJHM&gt;\n" +
				"          &lt;CSRQ displayName=&quot;出生日期&quot;&gt;19700102&lt;/CSRQ&gt;\n" +
				"          &lt;JLGXSJ displayName=&quot;记录更新时间（每次操作时间）&quot;&gt;20170623123103&lt;/JLGXSJ&gt;\n" +
				"          &lt;YDDH displayName=&quot;移动电话&quot;&gt;&lt;/YDDH&gt;\n" +
				"          &lt;CSD_GJHDQDM displayName=&quot;出生地&quot;&gt;山东&lt;/CSD_GJHDQDM&gt;\n" +
				"        &lt;/data&gt;\n" +
				"      &lt;/body&gt;\n" +
				"    &lt;/result&gt;\n" +
				"  &lt;/response&gt;\n" +
				"&lt;/return&gt;</searchSingleResourceReturn></ns1:searchSingleResourceResponse></soapenv:Body></soapenv:Envelope> ";

		// Wraps the sample text as if it were a successful HTTP result, so the empty-content check
		// below runs just as it does in invokeMethod.
		HttpResult httpResult  = new HttpResult(true,resultMsgxml,2);

		String resultStr = httpResult.getContent();
		if(StringUtils.isEmpty(resultStr)){
			throw new ServiceException("返回结果为空!");
		}
		Document document = XmlHelper.getDoc(resultStr);
		logger.debug(document.asXML());
		Element returnElem = document.getRootElement().element("Body").element("searchSingleResourceResponse").element("searchSingleResourceReturn");
		String returnStr = returnElem.getText();
		// The parsed inner document is not used further. Only the outer document is logged.
		XmlHelper.getDoc(returnStr);
	}
}

/*
 * Sends a query built from a JSON condition to an outside web service and puts the parsed rows on
 * the work sheet. process gets the service URL from the current outside table's data source and
 * the method name from the table owner. It then calls generateXML, doQuery and fatchQueryResult in
 * turn, and these share the method name, the request XML and the raw reply through instance
 * fields. The buffer and datequery methods build the same request through queryXmlStr. Any text
 * that starts with "-1" ends as an error QueryResult; any other reply is also stored raw as the
 * return result.
 */
package com.ralvalor.drs.business.xian.jg.dt;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.business.xian.jg.WSClient;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.service.QueryResult;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DtQuery implements WorkFlow {
	
	private static final Logger log = LoggerFactory.getLogger(DtQuery.class);
	/**
	 * Holds either the raw reply or a local error text; a leading "-1" marks an error, and process
	 * tests for it at its end.
	 */
	private String retStr;
	private String operateStr;
	private String methodName;

	@Override
	public void process(WorkSheet sheet) throws ServiceException {
		log.debug("准备调用西安交管-周围服务资源查询...");
		
		// 1、字段组织
		new OrganizeSql().process(sheet);

		OutsideTable ot = sheet.getCurrOutTable();
		OutsideDataSource ods = DaoService.getDataSourceDao().getDS(ot.getOutdsId());
		String url = ods.getUrl();
		
		if (HelpFunction.isEmpty(url)) {
			retStr = "-1西安交管-周围服务资源查询地址为空";
		} else {
			// 2、生成methodName(接口方法名)
			String owner = ot.getOwner();

			if (!HelpFunction.isEmpty(owner)) {
				methodName = owner;

				log.debug("methodName:" + methodName + ".");

				// 3、生成operateStr(待传递xml)
				generateXML(sheet);

				// 4、调用外部接口
				doQuery(sheet, url);

				// 5、回填结果
				fatchQueryResult(sheet, retStr);
			} else {
				retStr = "-1西安交管-周围服务资源查询 授权为空";
			}
		}
		// substring(2) drops only the "-1" marker; on the doQuery failure path this replaces the
		// parse error that fatchQueryResult recorded with the stripped reply text.
		if (retStr.startsWith("-1")) {
			processErrorResult(retStr.length() > 2 ? retStr.substring(2) : retStr, sheet);
		} else {
			// On success the raw reply XML is also returned as the result, with a row total of 1
			// written after the count set by fatchQueryResult.
			sheet.setRowTotal(1L);
			sheet.setReturnResult(retStr);
		}
	}

	private void generateXML(WorkSheet sheet) {
		log.debug("准备生成传递xml...");
		
		StringBuilder strBu = new StringBuilder();

		// The condition must be JSON object text; JSONObject.fromObject throws otherwise, and
		// since nothing here catches it, the exception leaves process.
		String condition = sheet.getQueryParameters().getCondition().trim();
		log.debug("condition：" + condition);

		// buffer and datequery, matched case-insensitively, share one request layout; any other
		// method name leaves operateStr as it was, which on a new instance is null.
		if ("buffer".equalsIgnoreCase(methodName)) {
			log.debug("准备处理-周围服务资源查询...");

			JSONObject jsonObjectCondition = JSONObject.fromObject(condition);

			queryXmlStr(jsonObjectCondition, strBu);

			operateStr = strBu.toString();
			log.debug("待传递xml：" + operateStr + ".");
			return;
		} else if ("datequery".equalsIgnoreCase(methodName)) {
			log.debug("准备处理-视频监控、卡口、信号、流量查询...");

			JSONObject jsonObjectCondition = JSONObject.fromObject(condition);

			queryXmlStr(jsonObjectCondition, strBu);

			operateStr = strBu.toString();
			log.debug("待传递xml：" + operateStr + ".");
		}
	}
	
	/**
	 * 调用外部接口
	 */
	public String doQuery(WorkSheet sheet, String url) {
		log.debug("准备调用接口...");
		log.debug("待传递xml：" + operateStr + ".");

		try {
			WSClient client = new WSClient(url);
			// destroy runs in finally, so the client is released whether invokeMethod returns or
			// throws.
			try {
				retStr = client.invokeMethod(methodName, operateStr);
			} finally {
				client.destroy();
			}

			log.debug("接口返回原始结果：" + retStr);
		} catch (Exception e) {
			log.debug("调用接口出现异常：" + e.getMessage() + ".");
			// A failure becomes a "-1" text instead of an exception, so process still runs
			// fatchQueryResult and then reports this text as the error.
			retStr = "-1||错误:TjxxQuery调用第三方接口失败" + e.getMessage() + "||0||";
			return retStr;
		}
		return retStr;
	}

	private void processErrorResult(String errMsg, WorkSheet sheet) {
		QueryResult qr = new QueryResult();
		qr.setState(1);
		qr.setErrMsg(errMsg);
		sheet.setQueryResult(qr);
	}

	private void fatchQueryResult(WorkSheet sheet, String retStr) throws ServiceException {
		List<HashMap<String, String>> maps = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map = null;

		int pageNumber = 1;
		int pageSize = 999;

		int rcount = 0;
		int startRow = (pageNumber - 1) * pageSize;

		try {
			Document doc = null;
			Element root = null;

			SAXBuilder saxb = new SAXBuilder();
			// 禁止DOCTYPE，防止外部实体注入
			saxb.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			StringReader sr = new StringReader(retStr);
			doc = saxb.build(sr);

			root = doc.getRootElement(); // 获取根元素
			// getChild returns null when dataBuffer, appCode or resultList is missing, so the call
			// throws and the catch records the message.
			log.debug("dataBuffer：" + root.getChild("dataBuffer").getTextTrim());

			if (!"0".equals(root.getChild("appCode").getTextTrim())) {
				processErrorResult("FAIL", sheet);
			} else {
				// 仅有一个resultList
				rcount = root.getChild("resultList").getChildren().size();
				log.debug("rcount：" + rcount);

				if (rcount == 0) {
					log.debug("查询无记录.");
					
					// 查询无记录，结果集中返回各字段空值
					LinkedHashMap<String, String> localOutMapFields = sheet.getLocalOutMapFields();
					
					map = new HashMap<String, String>();

					for (Map.Entry<String, String> entry : localOutMapFields.entrySet()) {
						map.put(entry.getKey(), "");
					}
					
					maps.add(map);
				} else {
					log.debug("查询有记录.");

					// outTable对应的out_fields及相应的mapfields_rule
					LinkedHashMap<String, String> outLocalMapFields = sheet.getOutLocalMapFields();

					// 结果集 数据 对应 字段
					for (int i = 0; i < rcount; i++) {
						map = new HashMap<String, String>();

						// 获取resultList节点
						List<Element> list = root.getChild("resultList").getChildren();
						Element fieldsele = list.get(i);

						List<Element> entitys = fieldsele.getChildren();

						for (Element entity : entitys) {
							String key = entity.getName().toLowerCase();
							String value = "";

							// Names are lowercased before lookup; unmapped elements are logged and
							// dropped, and kept values are untrimmed text.
							if (outLocalMapFields.containsKey(key)) {
								value = entity.getText();
								map.put(key, value);
							} else {
								log.debug("未对应 out colName：" + key);
							}
						}
						maps.add(map);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// String.valueOf turns a null exception message into the text "null".
			processErrorResult(String.valueOf(e.getMessage()), sheet);
		}
		// Row count and rows are written on every path, including after an error; rcount stays 0
		// unless the appCode check passed.
		sheet.setRowTotal(rcount);
		sheet.setQueryResult(maps);
	}
	
	/**
	 * 拼出传递xmlStr
	 */
	private StringBuilder queryXmlStr(JSONObject jsonObjectCondition, StringBuilder strBu) {
		// Keys are appended only when present and always in the order session, type, longitude,
		// latitude, distance, whatever their order in the JSON; e.g. {"distance":"500","type":"1"}
		// yields <type>1</type><distance>500</distance>.
		if (jsonObjectCondition.containsKey("session")) {
			String session = jsonObjectCondition.getString("session");
			strBu.append("<session>" + escapeXml(session) + "</session>");
		}
		
		if (jsonObjectCondition.containsKey("type")) {
			String type = jsonObjectCondition.getString("type");
			strBu.append("<type>" + escapeXml(type) + "</type>");
		}
		
		if (jsonObjectCondition.containsKey("longitude")) {
			String longitude = jsonObjectCondition.getString("longitude");
			strBu.append("<longitude>" + escapeXml(longitude) + "</longitude>");
		}
		
		if (jsonObjectCondition.containsKey("latitude")) {
			String latitude = jsonObjectCondition.getString("latitude");
			strBu.append("<latitude>" + escapeXml(latitude) + "</latitude>");
		}
		
		if (jsonObjectCondition.containsKey("distance")) {
			String distance = jsonObjectCondition.getString("distance");
			strBu.append("<distance>" + escapeXml(distance) + "</distance>");
		}
		
		// Returns the same builder it was given, so the caller's strBu already holds the request.
		return strBu;
	}

	/**
	 * 转义xml特殊字符
	 */
	private static String escapeXml(String value) {
		// A null passes through unchanged; concatenated into a tag it appears as the text null.
		if (value == null) {
			return null;
		}
		// "&" is replaced first so the entities added next are not escaped twice, e.g. a<b&c
		// becomes a&lt;b&amp;c.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
	
}

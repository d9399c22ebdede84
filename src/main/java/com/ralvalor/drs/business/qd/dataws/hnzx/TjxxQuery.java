/*
 * Asks a statistics web service for the figures of one department code and turns the XML reply
 * into a single result map on the work sheet. process runs OrganizeSql, reads the outside data
 * source's URL and calls doQuery, which builds the request from the query condition and stores the
 * raw reply in retStr. fatchQueryResult then parses that reply, and on failure it overwrites
 * retStr with a text starting "-1". process reads that prefix to choose between an error
 * QueryResult and a return result. The fields retStr, jh and operateStr carry state between these
 * calls, so calls on one instance must not overlap.
 */
package com.ralvalor.drs.business.qd.dataws.hnzx;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.business.qd.util.WSClient;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.model.OutsideDataSource;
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

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TjxxQuery implements WorkFlow{
	private static final Logger log = LoggerFactory.getLogger(TjxxQuery.class);
	private String retStr;
	private String jh;
	private String operateStr;
	@Override
	public void process(WorkSheet sheet) throws ServiceException {
		log.debug("准备调用华南资讯接口...");
		
		new OrganizeSql().process(sheet);
		
		OutsideDataSource ods=DaoService.getDataSourceDao().getDS(sheet.getCurrOutTable().getOutdsId());
		//获取接口地址
		String url=ods.getUrl();
		// An empty URL skips the call, and the "-1" prefix sends control to the error branch
		// below, which strips the first two characters to get the message.
		if(HelpFunction.isEmpty(url)){
			retStr ="-1华南资讯接口地址为空";
		}else{
			//调用WSDL并给出返回值
			doQuery(sheet,url);
			// The field is passed in, but fatchQueryResult assigns this.retStr on failure, so the
			// prefix check below sees its "-1" text rather than the reply.
			fatchQueryResult(sheet,retStr);
		}
		//返回工作单并添加错误信息
		if(retStr.startsWith("-1")){
			//异常，规范内容，以便显示到DataSet中的ExceptionMessage节点
			processErrorResult(retStr.length()>2 ? retStr.substring(2) : retStr,sheet);
		}else{
			// On success this resets the row total from the count set by fatchQueryResult to 1,
			// since all records are merged into one map.
			sheet.setRowTotal(1L);
			// The return result is the raw reply XML; the parsed values were already stored by
			// fatchQueryResult.
			sheet.setReturnResult(retStr);
		}
		
	}
	public String doQuery(WorkSheet sheet,String url){
		String condition = sheet.getQueryParameters().getCondition().trim();
		log.debug("condition："+condition);
		// 取条件中等号后引号内的值
		jh = condition.substring(condition.indexOf("=")+2,condition.length()-1);
		// The condition must have the form name='value' with no space after "="; for
		// DEPTCODE='4401' the start is the index of "=" plus 2 and the end drops the closing
		// quote, giving 4401.
		log.debug("jh："+jh);
		StringBuilder strBu = new StringBuilder();
		// The code is escaped because it is sent as element text.
		strBu.append("<act:deptcode>").append(escapeXml(jh)).append("</act:deptcode>");
		operateStr = strBu.toString();
		
		try {
			WSClient client = new WSClient(url);
			try {
				// The operation name and the XML fragment are passed as the call's arguments; the
				// finally block destroys the client whether or not the call throws.
				retStr = client.invokeMethod("getStatisticsResult", operateStr);
			} finally {
				client.destroy();
			}
			log.debug("retStr："+retStr);
		} catch (Exception e) {
			// Keeps the "-1" prefix that process checks.
			retStr = "-1||错误:TjxxQuery调用第三方接口失败"+e.getMessage()+"||0||";
			return retStr;
		}
		return retStr;	
		
	}
	/**
	 * '&' is replaced first so the entities added afterwards are not escaped again.
	 */
	private static String escapeXml(String s) {
		if (s == null) {
			return null;
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	private void processErrorResult(String errMsg, WorkSheet sheet) {
		QueryResult qr = new QueryResult();
		//接口错误标示
		qr.setState(1);
		//保存错误返回结果
		qr.setErrMsg(errMsg);
		sheet.setQueryResult(qr);
	}
	private void fatchQueryResult(WorkSheet sheet, String retStr) throws ServiceException {
		List<HashMap<String,String>> maps = new ArrayList<HashMap<String,String>>();
		HashMap<String,String> map = new HashMap<String,String>();
		int pageNumber = sheet.getQueryParameters().getPageNumber();
		int pageSize = sheet.getQueryParameters().getPageSize();
		
		//初始化针对本表返回的总条数
		int rcount = 0;
		//记录开始读取记录的位置
		int startRow = (pageNumber - 1) * pageSize;
		
		try{
			Document doc=null;  
			Element root=null;  
			SAXBuilder saxb=new SAXBuilder();
			// 禁止解析外部实体
			saxb.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxb.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			StringReader sr = new StringReader(retStr);
			doc = saxb.build(sr);
			root = doc.getRootElement();
			log.debug("OPERATINGSTATUS："+root.getChild("OPERATINGSTATUS").getTextTrim());
			// If OPERATINGSTATUS is missing, this throws and the catch reports the exception
			// message.
			if("FAIL".equalsIgnoreCase(root.getChild("OPERATINGSTATUS").getTextTrim())){
				processErrorResult("FAIL",sheet);
				// Sets the field, not the parameter, so process writes a second error result with
				// the message FAIL.
				this.retStr = "-1FAIL";
				return;
			}else{
				//获取当前表数据的本地字段和映射表字段名参数名称
				LinkedHashMap<String, String> localOutMapFields = sheet.getLocalOutMapFields();
				//返回总记录数
				rcount = root.getChildren("RESULTINFO").size();
				log.debug("rcount："+rcount);
				// A single empty RESULTINFO means no records: every mapped field is filled
				// with "0" under its mapped (outside) name.
				if((rcount == 1) && (root.getChild("RESULTINFO").getChildren().size() == 0)){
					log.debug("查询无记录.");
					for (Map.Entry<String, String> entry : localOutMapFields.entrySet()) {
						map.put(entry.getValue(),"0");
					}
				}else{
					log.debug("查询有记录.");
					//所有记录的字段写入同一个HashMap
					for (int i=0 ; i<rcount ; i++) {
						// Records share one map, so for a key present in two RESULTINFO elements
						// the later record's value wins; with values 3 and 5 the map keeps 5.
						List<Element> list = root.getChildren("RESULTINFO");
						Element fieldsele = list.get(i);
						for ( Map.Entry<String, String> entry : localOutMapFields.entrySet()) {
							log.debug("entry.getValue()："+entry.getValue().toUpperCase());
							String key = entry.getValue();
							String value = "";
							// Child elements are looked up by the upper-cased mapped name. A
							// missing child gives "0".
							if(fieldsele.getChild(entry.getValue().toUpperCase()) != null){
								log.debug("已经匹配栏位名称："+entry.getValue().toUpperCase());
								log.debug("已经匹配栏位的值："+fieldsele.getChild(entry.getValue().toUpperCase()).getTextTrim());
								value = fieldsele.getChild(entry.getValue().toUpperCase()).getTextTrim();
							}else{
								log.debug("未匹配栏位名称："+entry.getValue().toUpperCase());
								value = "0";
							}
							log.debug("key："+key+"，value："+value);
							map.put(key, value);
						}
					}
					
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			// Some exceptions have no message, so toString supplies the text.
			String errMsg = e.getMessage() != null ? e.getMessage() : e.toString();
			processErrorResult(errMsg,sheet);
			this.retStr = "-1" + errMsg;
			return;
		}
		// The map is added only when no error occurred, so a successful result holds exactly one map.
		maps.add(map);
		// process later overwrites this count with 1 on success.
		sheet.setRowTotal(rcount);
		sheet.setQueryResult(maps);
	}
	
	
}

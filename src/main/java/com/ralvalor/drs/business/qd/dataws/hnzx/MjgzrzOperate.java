/*
 * Sends a single-record insert, update or delete of police work-log data to an external web
 * service and writes the outcome back onto the worksheet. process organizes the SQL, looks up the
 * service address from the outside data source, and rejects an empty address or any change
 * spanning more than one table or row. generateXML then builds the operation name and the XML
 * parameter, doOperate calls the service, and fatchQueryResult turns the reply into a return
 * result or an error query result. The instance fields carry state between these steps, so they
 * must run in that order.
 */
package com.ralvalor.drs.business.qd.dataws.hnzx;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.business.qd.dataws.zcmp.RyClMp;
import com.ralvalor.drs.business.qd.util.WSClient;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.service.QueryResult;
import com.ralvalor.drs.service.impl.Column;
import com.ralvalor.drs.service.impl.Row;
import com.ralvalor.drs.service.impl.Table;
import com.ralvalor.drs.sql.SqlUtils;
import com.ralvalor.drs.util.DataOperateType;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 通用入库接口(增、删、改)-民警工作日志
 */
public class MjgzrzOperate implements WorkFlow {

	/**
	 * The logger is created for RyClMp's class, so this class's output appears under that name.
	 */
	private static final Logger log = LoggerFactory.getLogger(RyClMp.class);
	/**
	 * Each entry has the form "localName#value#fieldType#outFieldName", filled by generateXML and
	 * parsed by generateFields.
	 */
	private String[] operateFileds;
	/**
	 * This is the service method name, set by operation type to getInsertResult, getUpdateResult
	 * or getDeleteResult.
	 */
	private String jkName;
	/**
	 * generateFields first writes the bare ROOT document here, then generateXML replaces it with
	 * the wrapped parameter.
	 */
	private String operateString;
	private String systemId;
	/**
	 * Holds the raw service reply, or an error text that starts with "-1".
	 */
	private String retStr;

	/**
	 * @param sheet 工作单
	 * @throws ServiceException
	 * @see com.ralvalor.drs.workflow.WorkFlow#process(com.ralvalor.drs.workflow.WorkSheet)
	 */
	@Override
	public void process(WorkSheet sheet) throws ServiceException {
		log.debug("准备调用华南资讯-民警工作日志录入接口...");
		// 组织sql
		new OrganizeSql().process(sheet);
		OutsideDataSource ods = DaoService.getDataSourceDao().getDS(sheet.getCurrOutTable().getOutdsId());
		// 获取接口地址
		String url = ods.getUrl();
		if (HelpFunction.isEmpty(url)) {
			// With no address no call is made; the error is written to the sheet as a query
			// result.
			retStr = "-1接口地址为空";
			processErrorResult("接口地址为空", sheet);
		}else if (sheet.getIdup().getTables().size() > 1 || sheet.getIdup().getTables().get(0).getRows().size() > 1) {
			//接口每次调用只录入一条记录，多条时不调用，以免只录入最后一条却返回成功
			processErrorResult("每次只能操作一条记录", sheet);
		}else {
			//拼接参数
			generateXML(sheet);
			// The string is empty when generateFields failed for an insert or update, because the
			// wrapper builder then stays empty.
			if (HelpFunction.isEmpty(operateString)) {
				processErrorResult("封装参数失败", sheet);
			} else {
				doOperate(url);
				// An error text from doOperate, such as "-1||...", is not XML, so the sheet gets
				// the parse error.
				fatchQueryResult(sheet, retStr);
			}
		}
	}

	/**
	 * 接口参数xml拼接
	 * @param sheet 
	 */
	private void generateXML(WorkSheet sheet) {
		//获取工作单表集合
		ArrayList<Table> tables = sheet.getIdup().getTables();
		//遍历表
		for (Table table : tables) {
			//获取表名
			String bm = table.getName();
			log.debug("表名："+bm);
			//获取表操作类型
			DataOperateType dataOperateType = table.getRows().get(0).getType();
			log.debug("操作："+dataOperateType);
			//改、删的记录标识取自条件中的SYSTEMID
			if(!dataOperateType.equals(DataOperateType.insert)){
				// The row's source condition is parsed into a map, and the key is matched
				// case-insensitively. If several keys match, the last one wins.
				for (Map.Entry<String, String> condition : SqlUtils.fetchQueryCondition(table.getRows().get(0).getSrcCondition()).entrySet()) {
					if("SYSTEMID".equalsIgnoreCase(condition.getKey())){
						systemId = condition.getValue();
					}
				}
			}
			
			//表名为照片数据的操作
			if("b_za_kedtp".equalsIgnoreCase(bm)){
				//通用入库接口操作(增、删、改)不涉及照片数据
				log.debug("处理照片数据");
				// The photo table sends no fields, so an insert carries only the generated
				// SYSTEMID inside ROOT.
				operateFileds = new String[0];
			}else{
				//表操作 增、删、改
				log.debug("处理普通数据...");
				List<Row> rows = table.getRows();
				//遍历操作行
				for (Row row : rows) {
					//增、改
					if(dataOperateType.equals(DataOperateType.insert) || dataOperateType.equals(DataOperateType.update)){
						//删不涉及到操作字段
						List<Column> columns = row.getColumns();
						log.debug("操作的字段个数为："+columns.size());
						// The array is rebuilt for each row; process refuses a change of more than
						// one row, so it holds that row's fields.
						operateFileds = new String[columns.size()];
						//遍历操作字段
						int i= 0;
						for (Column column : columns) {
							//本地字段名称
							String localColumnName = column.getName();
							log.debug("localColumnName："+localColumnName);
							//本地字段操作值
							String localColumnValue = column.getValue();
							log.debug("localColumnValue："+localColumnValue);
							//映射表字段类型
							String outColumnType = column.getOutColumn().getFieldType();
							// A null column value becomes the text "null" when the entry is joined
							// below.
							log.debug("outColumnType："+outColumnType);
							//映射表字段名
							String outColumnFieldEnName = column.getOutColumn().getFieldEnName();
							log.debug("outColumnFieldEnName："+outColumnFieldEnName);
							//保存操作字段
							operateFileds[i] = localColumnName+"#"+localColumnValue+"#"+outColumnType+"#"+outColumnFieldEnName;
							i++;
						}
					}
				}
			}
			//增
			if(dataOperateType.equals(DataOperateType.insert)){
				jkName = "getInsertResult";
				//封装参数
				StringBuilder strParam = new StringBuilder();
				// generateFields sets operateString itself; on false nothing is appended, and the
				// empty result is caught in process.
				if(generateFields(bm, dataOperateType,operateFileds)){
					strParam.append("<act:insertString><![CDATA[").append(operateString).append("]]></act:insertString>");
				}
				operateString = strParam.toString();
			}else if(dataOperateType.equals(DataOperateType.update)){//改
				jkName = "getUpdateResult";
				StringBuilder strParam = new StringBuilder();
				//封装参数
				if(generateFields(bm, dataOperateType,operateFileds)){
					// Only insert builds a new id, in generateFields. Update and delete send the
					// SYSTEMID of the condition.
					strParam.append("<act:systemid>").append(systemId).append("</act:systemid>");
					// For an update the parameter looks like
					// <act:systemid>ID</act:systemid><act:updateString><![CDATA[<ROOT>...</ROOT>]]></act:updateString>.
					strParam.append("<act:updateString><![CDATA[").append(operateString).append("]]></act:updateString>");
				}
				operateString = strParam.toString();
			}else if(dataOperateType.equals(DataOperateType.delete)){//删
				jkName = "getDeleteResult";
				StringBuilder strParam = new StringBuilder();
				//封装参数
				strParam.append("<act:systemid>").append(systemId).append("</act:systemid>");
				// A delete sends only the record id and no field values.
				operateString = strParam.toString();
			}
			log.debug("operateString："+operateString);
		}
	}

	/**
	 * 封装字段参数
	 * @param bm 表名
	 * @param dataOperateType 操作类型
	 * @param fields 操作字段（本地字段名#值#映射字段类型#映射字段名）
	 * @return 布尔值，成功：true，失败：false
	 */
	public boolean generateFields(String bm, DataOperateType dataOperateType,String[] fields){
		try {
			StringBuilder strBu = new StringBuilder();
			strBu.append("<ROOT>");
			//如果操作类型是添加操作，则添加systemId
			if(dataOperateType.equals(DataOperateType.insert)){
				strBu.append("<SYSTEMID>").append(getId("1")).append("</SYSTEMID>");
			}
			for (int i = 0; i < fields.length; i++) {
				String field = fields[i];
				// The name ends at the first '#', and the type and output name follow the last
				// two, so a '#' inside the value survives. For "XM#a#b#varchar#NAME", the value is
				// "a#b" and the type is "varchar".
				int firstHash = field.indexOf('#');
				int lastHash = field.lastIndexOf('#');
				int typeHash = field.lastIndexOf('#', lastHash - 1);
				String[] temp = {field.substring(0, firstHash), field.substring(firstHash + 1, typeHash), field.substring(typeHash + 1, lastHash), field.substring(lastHash + 1)};
				//字段英文名称
				String outColumnFieldEnName = temp[3];
				//字段类型
				if("date".equals(temp[2].toLowerCase())){
					//日期类型字段
					strBu.append("<").append(outColumnFieldEnName.toUpperCase()).append(">")
					.append("TO_DATE('");
					//格式日期
					strBu.append(escapeXml(temp[1].replace("'", "''"))).append("','YYYY-MM-DD HH24:MI:SS')");
					// A date value is sent as the text TO_DATE('value','YYYY-MM-DD HH24:MI:SS'),
					// with single quotes doubled so O'X becomes O''X inside the literal.
					strBu.append("</").append(outColumnFieldEnName.toUpperCase()).append(">");
				}else{
					//其它字段
					strBu.append("<").append(outColumnFieldEnName.toUpperCase()).append(">");
					// Other values are only XML-escaped and are sent without further change.
					strBu.append(escapeXml(temp[1]));
					strBu.append("</").append(outColumnFieldEnName.toUpperCase()).append(">");
				}
				
			}
			strBu.append("</ROOT>");
			//封装的字段参数XML串
			operateString = strBu.toString();
			log.debug("封装的字段XML串为："+operateString);
			return true;
		} catch (Exception e) {
			// Any exception, such as substring failing on an entry without three '#' separators,
			// makes this return false without setting operateString.
			e.printStackTrace();
			log.debug("-1|封装参数失败");
			return false;
		}
	}
	
	/**
	 * Only &, < and > are replaced, and & goes first so the entities produced afterwards are not
	 * escaped twice. Quotes are left as they are.
	 */
	private static String escapeXml(String s) {
		if (s == null) {
			return null;
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	/**
	 * 生成系统ID
	 * @param lx 类型：1、2、3，其它类型返回空串
	 * @return 返回字符串
	 */
	public static String getId(String lx){
		String id ="";
		// 前缀+系统时间+补零+随机数
		if("1".equals(lx)){
			// The id is the prefix, the current millisecond time, 25 zeros and a random number
			// from 0 to 100000000, so its length varies with the random digits.
			id = "YDJW"+System.currentTimeMillis()+"0000000000000000000000000"+ Math.round(Math.random() * 100000000);
		}if("2".equals(lx)){
			// The tests are not chained with else, but lx can equal only one literal. Any other
			// value returns "".
			id = "R"+System.currentTimeMillis()+"0"+Math.round(Math.random() * 100000000);
		}if("3".equals(lx)){
			id = "W"+System.currentTimeMillis()+"000"+Math.round(Math.random() * 100000000);
		}
		return id;
	}
	
	/**
	 * 获取当前时分秒
	 * @return 格式yyyy-MM-dd HH:mm:ss
	 */
	public static String getDate(){
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.format(new Date());
	}
	
	/**
	 * 执行第三方接口操作
	 * @param url wsdl地址
	 * @return 返回接口调用结果
	 */
	public String doOperate(String url){
		try {
			//接口调用
			WSClient client = new WSClient(url);
			// wsdl，操作方法（类型：String）
			try {
				retStr = client.invokeMethod(jkName, operateString);
			} finally {
				// The client is destroyed even when invokeMethod throws, and the outer catch then
				// records the failure.
				client.destroy();
			}
			log.debug("通用录入接口返回结果:"+retStr);
		} catch (Exception e) {
			e.printStackTrace();
			// The error text keeps the exception message after a "-1||" prefix.
			retStr = "-1||错误:RyClMp调用第三方接口失败"+e.getMessage();
		}
		return retStr;
	}
	
	/**
	 * 处理异常返回结果
	 * @param errMsg
	 * @param sheet
	 */
	private void processErrorResult(String errMsg, WorkSheet sheet) {
		QueryResult qr = new QueryResult();
		//接口错误标示
		qr.setState(1);
		//保存错误返回结果
		qr.setErrMsg(errMsg);
		// This replaces any earlier query result on the sheet, and state 1 marks the error.
		sheet.setQueryResult(qr);
	}

	/**
	 * 获取调用第三方接口返回结果
	 * @param sheet 工作单
	 * @param retStr 第三方接口返回结果
	 * @throws ServiceException
	 */
	@SuppressWarnings("unused")
	private void fatchQueryResult(WorkSheet sheet, String retStr) throws ServiceException {
		Document doc = null;
		Element root = null;
		SAXBuilder saxb = new SAXBuilder();
		// 禁止解析外部实体
		saxb.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		saxb.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		StringReader sr ;
		try {
			// A null reply makes the StringReader constructor throw, which is caught and reported
			// as a parse error.
			sr = new StringReader(retStr);
			doc = saxb.build(sr);
			root = doc.getRootElement();
		} catch (Exception e) {
			processErrorResult("解析接口返回结果错误",sheet);
			return;
		}
		//判断是否有返回操作数据返回值
		if(root.getChildren("OPERATINGSTATUS").size() == 0){
			// Only the first OPERATINGSTATUS child is read below.
			processErrorResult("接口返回XML格式不正确",sheet);
			return;
		}
		//判断是否添加成功,成功：SUCCESS,失败：FAIL
		if("SUCCESS".equals(root.getChild("OPERATINGSTATUS").getTextTrim())){
			// On success only the return result is set, and no query result is written.
			sheet.setReturnResult("0||ok");
			return;
		}else{
			// FAIL or any other status is reported with the same message as a missing status
			// element.
			processErrorResult("接口返回XML格式不正确",sheet);
			return;
		}
	}
	
}

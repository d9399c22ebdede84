/*
 * Serves data requests: queries and insert/update/delete requests arrive either as typed objects
 * or as JSON text, are checked, and are then passed to a DrsBsProcess built from the shared
 * SysInfo. The JSON entry points parse their input into a QueryRequest or IDURequest and call
 * query or executeIDU. Any exception they catch becomes a state 1 result, which is then serialized
 * back to JSON. query runs its steps in order: an optional appkey, table-power and sensitive-word
 * check, an optional source authentication, the business query, and a sensitive-content filter on
 * the reply. SysInfo is loaded lazily from the servlet context and kept in a static field that all
 * instances share, and two static counters number the requests for the logs.
 */
package com.ralvalor.drs.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.init.AuthInit;
import com.ralvalor.drs.init.SysInfo;
import com.ralvalor.drs.model.AppTablePower;
import com.ralvalor.drs.service.AgentAppKeyPowerCheck;
import com.ralvalor.drs.service.CheckThirdPartyAppInfoService;
import com.ralvalor.drs.service.DataRequestNew;
import com.ralvalor.drs.service.DrsCacheService;
import com.ralvalor.drs.service.IDURequest;
import com.ralvalor.drs.service.IDUResult;
import com.ralvalor.drs.service.IfaceColumn;
import com.ralvalor.drs.service.IfaceRow;
import com.ralvalor.drs.service.IfaceTable;
import com.ralvalor.drs.service.QueryRequest;
import com.ralvalor.drs.service.QueryResult;
import com.ralvalor.drs.util.Const;
import com.ralvalor.drs.util.DataOperateType;
import com.ralvalor.drs.util.SensitiveProcess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.xml.ws.WebServiceContext;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.cxf.message.Message;
import org.apache.cxf.phase.PhaseInterceptorChain;
import org.apache.cxf.transport.http.AbstractHTTPDestination;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 数据访问服务
 */
public class DataRequestNewImpl implements DataRequestNew {

	/**
	 * 日志
	 */
	private static final Logger log = LoggerFactory.getLogger(DataRequestNewImpl.class);

	/**
	 * 敏感词返回结果
	 */
	private static final String SENSITIVE_ERROR = "查询条件包含敏感内容，禁止查询。";
	/**
	 * 没权限返回结果
	 */
	private static final String NOPOWER_ERROR = "权限被拒绝!";
	
	/**
	 * Returned when the table-power check finds no AppTablePower for the appkey and local table.
	 */
	private static final String APPKEY_NOPOWER_ERROR = "应用权限被拒绝!";
	
	/**
	 * 是否校验应用标识(1:校验)
	 */
	private static final String IF_CHECK_APPKEY1 = "1";
	/**
	 * 是否校验应用访问权限(1:校验)
	 */
	private static final String IF_CHECK_APPKEY_POWER1 = "1";
	
	/**
	 * Fetched again from the Spring context on each checkAppKeyPowrAndSensitive call that passes
	 * the appkey step, then kept here.
	 */
	private static DrsCacheService DRS_CACHE_SERVICE = null;

	/**
	 * Next query request number; starts at 1 and only advances through the synchronized
	 * getQueryTimes.
	 */
	private static long queryReqTimes = 1L;

	/**
	 * Next IDU request number, advanced only through the synchronized getLrTimes.
	 */
	private static long lrReqTimes = 1L;

	/**
	 * Used by initSysInfo to reach the servlet context through the current message context.
	 */
	@Resource
	private static WebServiceContext wctx;

	/**
	 * Null until the first initSysInfo call, then reused by every later request.
	 */
	private static SysInfo sysInfo = null;

	/**
	 * Makes sure sysInfo is loaded, then returns whatever DrsBsProcess reports for the table name.
	 */
	public String getDS(String localTableName) {

		// 初始化系统配置信息
		initSysInfo();

		// 处理业务逻辑
		DrsBsProcess drsBsProcess = new DrsBsProcess(sysInfo);

		return drsBsProcess.getDS(localTableName);
	}

	public QueryResult query(QueryRequest queryParam) {

		long times = getQueryTimes();
		if (log.isInfoEnabled()) {
			log.info("收到第【{}】次查询请求", times);
		}

		// The remote address and port of this HTTP request feed the authentication step further
		// down.
		HttpServletRequest requestServlet = getRequest();
		// 初始化系统配置信息
		initSysInfo();
		
		//判断是否需要校验appkey权限
		AgentAppKeyPowerCheck agentAppKeyPowerCheck = new AgentAppKeyPowerCheck(sysInfo,queryParam.getLocalTable());
		
		
		// Stays null when the appkey check is skipped or passes; a non-null value is an early
		// rejection that is returned as is.
		QueryResult queryResult = null;
		boolean b = agentAppKeyPowerCheck.ifCheck();
		if(b){
			queryResult = checkAppKeyPowrAndSensitive(queryParam);
		}
		if(queryResult!=null){
			return queryResult;
		}
		
		

		// 处理业务逻辑
		DrsBsProcess drsBsProcess = new DrsBsProcess(sysInfo);
		/*
		 * 授权校验，如果校验失败，直接return
		 */
		if (sysInfo.getAuthenticateSwitch() == Const.SWITCH_ON && AuthInit.flag) {
			/*
			 * flag:true，验证通过
			 * flag:false,验证失败
			 */
			boolean flag = drsBsProcess.queryAuthenticate(requestServlet.getRemoteAddr(),
					requestServlet.getRemotePort(), queryParam);
			// Reached only when the authenticate switch is on and AuthInit.flag is true; a false
			// result stops the query before DrsBsProcess.query runs.
			if (!flag) {
				// 验证失败:返回
				return withOutQueryPower("无权的查询请求: " + queryParam.getLocalTable());
			}
		}

		QueryResult queryResult2 = drsBsProcess.query(queryParam);
		// Only successful results (state 0) are scanned. The whole toString text is filtered
		// against the table's rules, and a non-null message replaces the result with a fresh state
		// 1 result that carries only that message.
		if (queryResult2.getState() == 0) {
			String errMsg = SensitiveProcess.getInstance().filterResponseContent(queryResult2.toString(),
					queryResult2.getLocalTable());
			if (errMsg != null) {// 若返回结果包含敏感信息，则拒绝返回
				queryResult2 = new QueryResult();
				queryResult2.setState(1);
				queryResult2.setErrMsg(errMsg);
				return queryResult2;
			}
		}

		// Logs the full result on success, or only the error message when one is set.
		if (queryResult2.getErrMsg() == null) {
			if (log.isInfoEnabled()) {
				log.info("第【{}】次请求回复：{}", times, queryResult2.toString());
			}
		} else {
			if (log.isInfoEnabled()) {
				log.info("第【{}】次请求回复：{}", times, queryResult2.getErrMsg());
			}
		}

		return queryResult2;
	}

	public IDUResult executeIDU(IDURequest iduRequest) {

		long times = getLrTimes();
		if (log.isInfoEnabled()) {
			log.info("收到第【{}】次录入请求", times);
		}

		HttpServletRequest requestServlet = getRequest();
		// 初始化系统配置信息
		initSysInfo();

		// 处理业务逻辑
		DrsBsProcess drsBsProcess = new DrsBsProcess(sysInfo);

		// Unlike query, this path also requires the network area to equal
		// Const.NETWORK_AREA_SWITCH before authenticating, and it has no appkey or sensitive-word
		// check.
		if (sysInfo.getAuthenticateSwitch() == Const.SWITCH_ON && AuthInit.flag && sysInfo.getNetworkArea() == Const.NETWORK_AREA_SWITCH) {
			/*
			 * flag:true，验证通过
			 * flag:false,验证失败
			 */
			boolean flag = drsBsProcess.iduAuthenticate(requestServlet.getRemoteAddr(), requestServlet.getRemotePort(),
					iduRequest);
			if (!flag) {
				// 验证失败:返回
				return withOutIduPower("录入操作存在无权数据源资源");
			}
		}
		IDUResult result = drsBsProcess.executeIDU(iduRequest);

		if (log.isInfoEnabled()) {
			log.info("第【{}】次录入请求回复：{},{}", times, result.getState(), result.getErrMsg());
		}

		return result;
	}

	/**
	 * 初始化系统配置信息
	 */
	private void initSysInfo() {
		// Loaded only once, so later calls keep the first SysInfo even if the servlet context
		// attribute changes.
		if (sysInfo == null) {
			ServletContext sct = (ServletContext) wctx.getMessageContext().get(AbstractHTTPDestination.HTTP_CONTEXT);
			sysInfo = (SysInfo) sct.getAttribute("SysInfo");
		}
	}

	/**
	 * 
	 * 获取查询请求的次数
	 * 
	 * @return 次数
	 */
	public static synchronized long getQueryTimes() {
		// Post-increment returns the current value, so the first call gives 1 and the next gives
		// 2. Being synchronized stops two concurrent requests from getting the same number.
		return queryReqTimes++;
	}

	/**
	 * 
	 * 获取录入接口请求次数
	 * 
	 * @return 次数
	 */
	public static synchronized long getLrTimes() {
		return lrReqTimes++;
	}

	/**
	 * State 1 marks failure, as in every error result this class builds.
	 */
	private QueryResult withOutQueryPower(String msg) {
		QueryResult qr = new QueryResult();
		qr.setState(1);
		qr.setErrMsg(msg);
		return qr;
	}

	private IDUResult withOutIduPower(String msg) {
		IDUResult idur = new IDUResult();
		idur.setState(1);
		idur.setErrMsg(msg);
		return idur;
	}

	/**
	 * Reads the message bound to the current thread by the CXF interceptor chain, so it only works
	 * while that thread is handling a CXF HTTP request.
	 */
	private HttpServletRequest getRequest() {
		Message message = PhaseInterceptorChain.getCurrentMessage();
		HttpServletRequest requestServlet = (HttpServletRequest) message.get(AbstractHTTPDestination.HTTP_REQUEST);
		return requestServlet;
	}

	@Override
	public String queryByJson(String inputJson) {
		if (log.isDebugEnabled()) {
			log.debug("inputJson:{}", inputJson);
		}
		QueryResult queryResult = new QueryResult();
		try {
			// fastjson builds the QueryRequest. Parse errors and any exception from query fall
			// into the catch, which reports the exception message with state 1.
			QueryRequest queryRequest = JSON.parseObject(inputJson,new TypeReference<QueryRequest>(){});
			if (log.isDebugEnabled()) {
				log.debug("queryRequest:{}", JSONObject.fromObject(queryRequest).toString());
			}
			queryResult = query(queryRequest);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			queryResult.setState(1);
			queryResult.setErrMsg(e.getMessage());
		}

		return convertQueryResultToJson(queryResult);
	}

	private String convertQueryResultToJson(QueryResult queryResult) {
		// Holds seven keys, which matches the initial capacity.
		Map<String, Object> map = new HashMap<String, Object>(7);
		map.put("state", queryResult.getState());
		map.put("rowTotal", queryResult.getRowTotal());// 总行数
		map.put("currRows", queryResult.getCurrRows());// 当前页行数
		map.put("localTable", queryResult.getLocalTable());// 表名
		map.put("localFields", queryResult.getLocalFields());// 字段
		map.put("rows", queryResult.getRows());// 数据值
		map.put("errMsg", queryResult.getErrMsg());// 错误信息
		
		// Only these seven fields are emitted; exeIDUByJson serializes its whole result bean
		// instead.
		return JSONObject.fromObject(map).toString();
	}

	@Override
	public String exeIDUByJson(String inputJson) {
		IDUResult iDUResult = new IDUResult();
		try {
			IDURequest iduRequest = new IDURequest();
			// The keys version, userId, transactionType, iduXml and table are read with json-lib
			// getters; a failing read throws, and the catch turns that into a state 1 result.
			JSONObject jSONObject = JSONObject.fromObject(inputJson);
			// 1.解析版本号和用户id
			String version = jSONObject.getString("version");
			String userId = jSONObject.getString("userId");
			// 2. 解析transactionType
			int transactionType = jSONObject.getInt("transactionType");
			// 3.解析iduXml
			String iduXml = jSONObject.getString("iduXml");
			// 4.解析table
			JSONArray jSONArray = jSONObject.getJSONArray("table");
			// 组装IDURequest
			iduRequest.setIduXml(iduXml);
			iduRequest.setTransactionType(transactionType);
			iduRequest.setUserId(userId);
			iduRequest.setVersion(version);
			ArrayList<IfaceTable> arrayList = new ArrayList<IfaceTable>();
			// .1 组装IfaceTable
			if (jSONArray != null && jSONArray.size() > 0) {
				for (int i = 0; i < jSONArray.size(); i++) {
					IfaceTable ifaceTable = new IfaceTable();
					JSONObject object = jSONArray.getJSONObject(i);
					String name = object.getString("name");
					// Each table entry also needs name, mainTable and row, read the same way as
					// the top-level keys.
					boolean mainTable = object.getBoolean("mainTable");
					ifaceTable.setMainTable(mainTable);
					ifaceTable.setName(name);
					// .2组装IfaceRow
					JSONArray rowArray = object.getJSONArray("row");
					List<IfaceRow> rows = new ArrayList<IfaceRow>();
					if (rowArray != null && rowArray.size() > 0) {
						for (int j = 0; j < rowArray.size(); j++) {
							JSONObject rowObject = (JSONObject) rowArray.get(j);
							IfaceRow ifaceRow = new IfaceRow();
							ifaceRow.setSrcCondition(HelpFunction.nvl(rowObject.getString("srcCondition"), ""));
							// Matching is exact and case-sensitive, so "Insert" or any unknown
							// value sets the row type to null.
							String type = rowObject.getString("type");
							// 操作类型(query,insert,update,delete)
							ifaceRow.setType("query".equals(type) ? DataOperateType.query
									: "insert".equals(type) ? DataOperateType.insert
											: "update".equals(type) ? DataOperateType.update
													: "delete".equals(type) ? DataOperateType.delete : null);
							// .3组装IfaceColumn
							List<IfaceColumn> column = JSONArray.toList(rowObject.getJSONArray("column"),
									IfaceColumn.class);
							// json-lib converts the column array into IfaceColumn beans by their
							// property names.
							ifaceRow.setColumn(column);
							rows.add(ifaceRow);
						}

					}
					ifaceTable.setRow(rows);
					arrayList.add(ifaceTable);
				}
			}
			iduRequest.setTable(arrayList);

			// Runs the same path as a typed executeIDU call, including numbering, logging and
			// authentication.
			iDUResult = executeIDU(iduRequest);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			iDUResult.setState(1);
			iDUResult.setErrMsg(e.getMessage());
		}
		// Serializes the whole IDUResult bean, whether it came from executeIDU or from the catch.
		return JSONObject.fromObject(iDUResult).toString();
	}
	
	
	/**
	 * 
	 * 根据appkey标识判断,目标表是否有权限以及敏感词判断
	 * @param queryParam 查询请求
	 * @return 校验不通过时的结果，通过时为null
	 */
	public QueryResult checkAppKeyPowrAndSensitive(QueryRequest queryParam){
		// Beans are looked up from the root web application context on every call.
		WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
		CheckThirdPartyAppInfoService checkThirdPartyAppInfoService = (CheckThirdPartyAppInfoService) wac
				.getBean("checkThirdPartyAppInfoService");
		// One result object serves whichever check fails first; the checks run in order: appkey,
		// table power, then sensitive words.
		QueryResult queryResult = new QueryResult();
		// 1:根据appkey验证是否通过
		if (IF_CHECK_APPKEY1.equals(sysInfo.getIfCheckAppKey()) && !checkThirdPartyAppInfoService
				.checkHavePowerInvoke(queryParam.getAppKey() == null ? "" : queryParam.getAppKey())) {
			log.error("根据appkey验证权限没通过");
			queryResult.setState(1);
			queryResult.setErrMsg(NOPOWER_ERROR);
			return queryResult;
		}

		// 2：根据appkey+本地表名，验证是否通过
		DRS_CACHE_SERVICE = wac.getBean(DrsCacheService.class);
		String localTableName = queryParam.getLocalTable();
		if (log.isInfoEnabled()) {
			log.info("localTableName:{}", localTableName);
		}
		// A null appKey is looked up as "". The lookup always runs, but it only rejects the
		// request when the power switch is "1" and no entry is found.
		AppTablePower appTablePower = DRS_CACHE_SERVICE
				.getByTableNameAndAppKey(localTableName,
						queryParam.getAppKey() == null ? "" : queryParam.getAppKey());
		if (IF_CHECK_APPKEY_POWER1.equals(sysInfo.getIfCheckAppKeyPower()) && appTablePower == null) {
			log.error(APPKEY_NOPOWER_ERROR);
			queryResult.setState(1);
			queryResult.setErrMsg(APPKEY_NOPOWER_ERROR);
			return queryResult;
		}

		// DRS中的敏感词查询
		boolean flag = SensitiveProcess.getInstance().filterRequestContent(queryParam.getCondition(),
				queryParam.getLocalTable());
		// True means the query condition hit a sensitive word for this table.
		if (flag) {
			if (log.isInfoEnabled()) {
				log.info("敏感词过滤命中");
			}
			queryResult.setState(1);
			queryResult.setErrMsg(SENSITIVE_ERROR);
			return queryResult;
		}
		// Null tells query that every check passed and it should continue.
		return null;
	}

}

/*
 * Serves data query and data-entry (IDU) web-service calls. Each call passes through optional
 * appkey, table-power and sensitive-content checks and an address-based authentication gate, then
 * runs through a DrsBsProcess built from a lazily loaded SysInfo. In query, a non-null result from
 * the appkey and sensitive step skips business processing, and a successful business result is
 * then screened for sensitive response content. The JSON entry points parse input into request
 * objects, delegate to query or executeIDU, and turn any exception into a state-1 result. SysInfo,
 * the cache service and both request counters are static, so every instance and thread shares
 * them.
 */
package com.ralvalor.drs.service.impl;

import com.alibaba.fastjson.JSON;
import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.init.AuthInit;
import com.ralvalor.drs.init.SysInfo;
import com.ralvalor.drs.model.AppTablePower;
import com.ralvalor.drs.service.AgentAppKeyPowerCheck;
import com.ralvalor.drs.service.CheckThirdPartyAppInfoService;
import com.ralvalor.drs.service.DataRequest;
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
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Resource;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.xml.ws.WebServiceContext;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.apache.cxf.message.Message;
import org.apache.cxf.phase.PhaseInterceptorChain;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StopWatch;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

public class DataRequestImpl implements DataRequest {
	
	private static final Logger log = LoggerFactory.getLogger(DataRequestImpl.class);
	
	private static final String SENSITIVE_ERROR = "查询条件包含敏感内容，禁止查询。";
	private static final String NOPOWER_ERROR = "权限被拒绝!";
	private static final String APPKEY_NOPOWER_ERROR = "应用权限被拒绝!";
	// appkey验证开关开启的取值
	private static final String IF_CHECK_APPKEY1 = "1";
	// appkey权限验证开关开启的取值
	private static final String IF_CHECK_APPKEY_POWER1 = "1";
	/**
	 * Reassigned from the Spring context on each appkey check, so it holds whatever bean the
	 * latest lookup returned.
	 */
	private static DrsCacheService DRS_CACHE_SERVICE = null;
    // 查询请求次数
    private static AtomicLong queryReqTimes = new AtomicLong(1);
    // 录入请求次数
    private static AtomicLong lrReqTimes = new AtomicLong(1);
    
    @Resource
    private static WebServiceContext wctx;
    /**
     * Filled once from the servlet context attribute "SysInfo" by initSysInfo, and each public
     * entry calls initSysInfo before reading it.
     */
    private static SysInfo sysInfo = null;
    
    @Override
    public String getDS(String localTableName) {
        // sysInfo must be loaded before DrsBsProcess is built from it.
        initSysInfo();
        return new DrsBsProcess(sysInfo).getDS(localTableName);
    }
    
	@Override
	public QueryResult query(QueryRequest queryParam) {
		StopWatch stopWatch = new StopWatch();
		stopWatch.start("代理AppKeyPowerCheck");
		// The number labels both the request and reply log lines so they can be paired.
		long times = getQueryTimes();
		if (log.isDebugEnabled()) {
			log.debug("第【{}】次查询请求>>>,QueryRequest：【{}】", times, JSON.toJSONString(queryParam));
        }
    	initSysInfo();
    	AgentAppKeyPowerCheck agentAppKeyPowerCheck = new AgentAppKeyPowerCheck(sysInfo, queryParam.getLocalTable());
    	QueryResult queryResult = null;
    	// When ifCheck is false, queryResult stays null and the query goes straight to business
    	// processing.
    	if (agentAppKeyPowerCheck.ifCheck()) {
    		queryResult = checkAppKeyPowrAndSensitive(queryParam);
    	}
    	stopWatch.stop();
    	// A null result here means the checks were either skipped or all passed, because
    	// checkAppKeyPowrAndSensitive returns null only when nothing rejected the request.
    	if (queryResult == null) {
    		stopWatch.start("业务处理");
    		DrsBsProcess drsBsProcess = new DrsBsProcess(sysInfo);
        	HttpServletRequest request = getRequest();
        	// The remote address and port check applies only when the switch equals
        	// Const.SWITCH_ON and AuthInit.flag is true; otherwise the query runs unchecked.
        	if(sysInfo.getAuthenticateSwitch() == Const.SWITCH_ON && 
					AuthInit.flag){
        		if (!drsBsProcess.queryAuthenticate(request.getRemoteAddr(), request.getRemotePort(), queryParam)) {
            		log.error("鉴权判断未通过,无权的查询请求：{}", queryParam.getLocalTable());
        			queryResult = QueryResult.failQueryResult("无权的查询请求: "+ queryParam.getLocalTable());
        		} else {
        			queryResult = drsBsProcess.query(queryParam);
        		}
        	} else {
        		queryResult = drsBsProcess.query(queryParam);
        	}
    		stopWatch.stop();
    		stopWatch.start("过滤响应结果");
        	// Only state 0 results are screened, using the whole result's string form; a non-blank
        	// message from the filter replaces the result with a failure carrying that message.
        	if (queryResult.getState() == 0 ) {
                String errMsg = SensitiveProcess.getInstance().
                		filterResponseContent(queryResult.toString(), queryResult.getLocalTable());
                
                if (StringUtils.isNoneBlank(errMsg)) {
                	queryResult = QueryResult.failQueryResult(errMsg);
                }
               }
        	stopWatch.stop();
    	}
    	// Ensures the caller never receives null: any null left at this point becomes a generic
    	// failure.
    	queryResult = null != queryResult ? queryResult : QueryResult.failQueryResult("操作失败");
    	if (log.isDebugEnabled()) {
    		log.info("第【{}】次请求回复<<<QueryResult：【{}】", times, JSON.toJSONString(queryResult));
    		// The stopwatch holds up to three timed tasks: the power check, business processing
    		// and response filtering.
    		log.debug(stopWatch.prettyPrint());
    	}
        return queryResult;
	}

	@Override
	public IDUResult executeIDU(IDURequest iduRequest) {
		long times = getLrTimes();
		if (log.isInfoEnabled()) {
			log.info("收到第【{}】次录入请求", times);
		}
		// 获取源客户端ip,port
		HttpServletRequest request = getRequest();
        initSysInfo();
        DrsBsProcess drsBsProcess = new DrsBsProcess(sysInfo);
        //数据录入鉴权。只有在鉴权开关开启且networkArea为2时,才进行录入权限行列鉴权
		if(sysInfo.getAuthenticateSwitch() == Const.SWITCH_ON && 
				AuthInit.flag &&
				sysInfo.getNetworkArea() == Const.NETWORK_AREA_SWITCH){
			if (!drsBsProcess.iduAuthenticate(request.getRemoteAddr(), request.getRemotePort(), iduRequest)) {
				return withOutIduPower("录入操作存在无权数据源资源");
			}
		}
		if(log.isInfoEnabled()){
			log.info("userid:{}",iduRequest.getUserId());
		}
		IDUResult iduResult = drsBsProcess.executeIDU(iduRequest);
		if (log.isInfoEnabled()) {
			log.info("第【{}】次录入请求回复：{},{}", times, iduResult.getState(), iduResult.getErrMsg());
		}
		return iduResult;
	}
	
	/**
	 * Only the first call reads the context attribute; later calls reuse the static value, so a
	 * SysInfo replaced in the servlet context afterwards is not picked up.
	 */
	private void initSysInfo(){
		if(sysInfo == null){
			// The web-service message context stores the servlet context under "HTTP.CONTEXT".
			ServletContext sct = (ServletContext)wctx.getMessageContext().get("HTTP.CONTEXT");
			sysInfo = (SysInfo) sct.getAttribute("SysInfo");
		}
	}
	
	/**
	 * Both counters start at 1 and getAndIncrement returns the value before incrementing, so the
	 * first request is numbered 1 and the second 2.
	 */
	public static long getQueryTimes(){
		return queryReqTimes.getAndIncrement();
	}
	
	public static long getLrTimes(){
		return lrReqTimes.getAndIncrement();
	}

	private QueryResult withOutQueryPower(String msg){
		QueryResult qr = new QueryResult();
		qr.setState(1);
		qr.setErrMsg(msg);
		return qr;
	}
	
	/**
	 * State 1 marks failure, the same code the JSON entry points set on exceptions.
	 */
	private IDUResult withOutIduPower(String msg){
		IDUResult idur = new IDUResult();
		idur.setState(1);
		idur.setErrMsg(msg);
		return idur;
	}

	/**
	 * 得到当前请求,用于获取source端的ip地址
	 * 
	 * @return 当前的HttpServletRequest
	 */
	private HttpServletRequest getRequest() {

		// The request comes from the CXF message being processed on the current thread, so this
		// works only during a service call.
		Message message = PhaseInterceptorChain.getCurrentMessage();
		return (HttpServletRequest) message.get("HTTP.REQUEST");
	}

	@Override
	public String queryByJson(String inputJson) {
		QueryResult queryResult = new QueryResult();
		try {
			// json-lib maps the top-level JSON properties onto QueryRequest by name; any parse or
			// mapping error reaches the catch and becomes state 1 with the exception message.
			QueryRequest queryRequest= (QueryRequest)JSONObject.toBean(JSONObject.fromObject(inputJson), QueryRequest.class);
			queryResult = query(queryRequest);
		}catch(Exception e){
			log.error(e.getMessage(), e);
			queryResult.setState(1);
			queryResult.setErrMsg(e.getMessage());
		}
		return convertQueryResultToJson(queryResult);
	}
	
	
	private String convertQueryResultToJson(QueryResult queryResult){
		// Capacity 7 matches the seven keys put below.
		Map<String,Object> map = new HashMap<String,Object>(7);
		map.put("state", queryResult.getState());
		map.put("rowTotal", queryResult.getRowTotal());
		map.put("currRows", queryResult.getCurrRows());
		map.put("localTable", queryResult.getLocalTable());
		map.put("localFields", queryResult.getLocalFields());
		map.put("rows", (queryResult.getRows()));
		map.put("errMsg", queryResult.getErrMsg());
		return JSONObject.fromObject(map).toString();
	}
	

	@Override
	public String exeIDUByJson(String inputJson) {
		IDUResult iDUResult = new IDUResult();
		try {
			IDURequest iduRequest = new IDURequest();
			JSONObject jSONObject = JSONObject.fromObject(inputJson);
			// All five top-level values are read before the request is built; any read failure is
			// reported through the catch as state 1.
			String version = jSONObject.getString("version");
			String userId = jSONObject.getString("userId");
			int transactionType = jSONObject.getInt("transactionType");
			String iduXml = jSONObject.getString("iduXml");
			JSONArray jSONArray = jSONObject.getJSONArray("table");
			iduRequest.setIduXml(iduXml);
			iduRequest.setTransactionType(transactionType);
			iduRequest.setUserId(userId);
			iduRequest.setVersion(version);
			ArrayList<IfaceTable> arrayList = new ArrayList<IfaceTable>();
			// An empty table array yields an empty table list rather than an error.
			if(jSONArray != null && jSONArray.size() > 0){
				for(int i = 0 ; i < jSONArray.size() ; i++){
					IfaceTable ifaceTable = new IfaceTable();
					JSONObject object = jSONArray.getJSONObject(i);
					String name = object.getString("name");
					boolean mainTable = object.getBoolean("mainTable");
					ifaceTable.setMainTable(mainTable);
					ifaceTable.setName(name);
					JSONArray rowArray = object.getJSONArray("row");
					IfaceRow ifaceRow = null;
					List<IfaceRow> rows = new ArrayList<IfaceRow>();
					if(rowArray != null && rowArray.size() > 0){
						for(int j = 0 ; j < rowArray.size() ; j++){
							JSONObject rowObject = (JSONObject) rowArray.get(j);
							ifaceRow = new IfaceRow();
							ifaceRow.setSrcCondition(HelpFunction.nvl(rowObject.getString("srcCondition"), ""));
							String type = rowObject.getString("type");
							// Maps the type text to DataOperateType. The match is case-sensitive,
							// and any other value, such as "Insert" or "upsert", leaves the row
							// type null.
							ifaceRow.setType(
									"query".equals(type) ? DataOperateType.query:
									("insert".equals(type) ? DataOperateType.insert:
									("update".equals(type) ? DataOperateType.update:
									("delete".equals(type) ? DataOperateType.delete : null)
											)));
							// json-lib converts each column element to an IfaceColumn by
							// bean-property mapping.
							List<IfaceColumn> column = JSONArray.toList(rowObject.getJSONArray("column"),IfaceColumn.class);
							ifaceRow.setColumn(column);
							rows.add(ifaceRow);
						}
					}
					ifaceTable.setRow(rows);
					arrayList.add(ifaceTable);
				}
			}
			iduRequest.setTable(arrayList);
			// Delegating to executeIDU gives JSON input the same authentication and logging as
			// direct calls.
			iDUResult = executeIDU(iduRequest);
		}catch(Exception e){
			log.error(e.getMessage(), e);
			iDUResult.setState(1);
			iDUResult.setErrMsg(e.getMessage());
		}
		// The result is serialized through its bean properties by json-lib.
		return JSONObject.fromObject(iDUResult).toString();
	}

	/**
	 * Runs three checks in order and returns the first failure, or null when all pass. First is
	 * invoke permission for the appkey when ifCheckAppKey is "1". Second is power for this table
	 * and appkey when ifCheckAppKeyPower is "1". Last is sensitive content in the request
	 * condition. A null appkey is passed as "" to both lookups.
	 */
	public QueryResult checkAppKeyPowrAndSensitive(QueryRequest queryParam) {
		WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
		CheckThirdPartyAppInfoService checkThirdPartyAppInfoService = (CheckThirdPartyAppInfoService) wac.getBean("checkThirdPartyAppInfoService");
		//判断是否是需要appkey验证
		QueryResult queryResult = null;
		if (IF_CHECK_APPKEY1.equals(sysInfo.getIfCheckAppKey())
				&& !checkThirdPartyAppInfoService.checkHavePowerInvoke(
						queryParam.getAppKey() == null ? "" : queryParam.getAppKey())) {
			log.error("根据appkey验证权限没通过");
			return QueryResult.failQueryResult(NOPOWER_ERROR);
		}
		DRS_CACHE_SERVICE = wac.getBean(DrsCacheService.class);
		String localTableName = queryParam.getLocalTable();
		if (log.isInfoEnabled()) {
			log.info("localTableName:{}", localTableName);
		}
		// The power lookup runs even when the power switch is off, but its result is used only
		// when the switch is "1".
		AppTablePower appTablePower = DRS_CACHE_SERVICE.getByTableNameAndAppKey(localTableName, queryParam.getAppKey() == null ? "" : queryParam.getAppKey());
		//验证权限开关开启则进行验证
		if (IF_CHECK_APPKEY_POWER1.equals(sysInfo.getIfCheckAppKeyPower())) {
			if (appTablePower == null) {
				log.error(APPKEY_NOPOWER_ERROR);
				return QueryResult.failQueryResult(APPKEY_NOPOWER_ERROR);
			}
		}
		// True means the condition contains sensitive content, so the query is rejected.
		boolean flag = SensitiveProcess.getInstance().filterRequestContent(queryParam.getCondition(), queryParam.getLocalTable());
        if(flag)  {
        	log.error("有敏感词，不通过");
            queryResult = QueryResult.failQueryResult(SENSITIVE_ERROR);
            return queryResult;
        }
		// Null tells query to continue with business processing.
		return null;
	}

}

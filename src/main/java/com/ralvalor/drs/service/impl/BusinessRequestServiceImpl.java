/*
 * Serves query and insert/update/delete requests whose inputs arrive packed in a map under the
 * keys qr or idur, remoteAddr, remotePort and sysInfo. A query may first pass appkey,
 * table-permission and sensitive-word checks, then an optional source authentication, and then
 * runs through DrsBsProcess. A successful result is scanned for sensitive content before it is
 * returned. Rejections come back as result objects with state 1 and a message rather than as
 * exceptions. A Spring StopWatch times the query stages under a trace id read from the HTTP
 * session, and the timings are logged at info level.
 */
package com.ralvalor.drs.service.impl;

import com.alibaba.fastjson.JSON;
import com.ralvalor.drs.init.AuthInit;
import com.ralvalor.drs.init.SysInfo;
import com.ralvalor.drs.model.AppTablePower;
import com.ralvalor.drs.service.AgentAppKeyPowerCheck;
import com.ralvalor.drs.service.BusinessRequestService;
import com.ralvalor.drs.service.CheckThirdPartyAppInfoService;
import com.ralvalor.drs.service.DrsCacheService;
import com.ralvalor.drs.service.IDURequest;
import com.ralvalor.drs.service.IDUResult;
import com.ralvalor.drs.service.QueryRequest;
import com.ralvalor.drs.service.QueryResult;
import com.ralvalor.drs.util.Const;
import com.ralvalor.drs.util.SensitiveProcess;
import com.ralvalor.drs.util.StopWatchUtil;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.StopWatch;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Service
public class BusinessRequestServiceImpl implements BusinessRequestService {
    
    private Logger log = LoggerFactory.getLogger(BusinessRequestServiceImpl.class);
    private static final String SENSITIVE_ERROR = "查询条件包含敏感内容，禁止查询。";
    private static final String NOPOWER_ERROR = "权限被拒绝!";
    private static final String APPKEY_NOPOWER_ERROR = "应用权限被拒绝!";
    /**
     * A sysInfo switch counts as on only when its string value equals "1".
     */
    private static final String IF_CHECK_APPKEY1 = "1";
    private static final String IF_CHECK_APPKEY_POWER1 = "1";
    
    /**
     * 缓存服务
     */
    private static DrsCacheService DRS_CACHE_SERVICE = null;
    
    @Override
    public QueryResult query(Map<String, Object> map) {
        StopWatch clock = new StopWatch();
        // This needs a servlet request bound to the current thread. getSession() creates a session
        // if none exists, and in that case the trace id is null.
        String traceId = (String) ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest().getSession().getAttribute("traceId"); 
        
        clock.start("bsImpl-prepare");
        if (log.isDebugEnabled()) {
            log.debug("query......");
        }
        
        // 初始化参数
        QueryRequest qr = (QueryRequest) map.get("qr");
        String remoteAddr = (String) map.get("remoteAddr");
        // Unboxing means a missing remotePort entry throws NullPointerException.
        int remotePort = (Integer) map.get("remotePort");
        SysInfo sysInfo = (SysInfo) map.get("sysInfo");
        clock.stop();
        clock.start("bsImpl-check");
        AgentAppKeyPowerCheck agentAppKeyPowerCheck = new AgentAppKeyPowerCheck(sysInfo, qr.getLocalTable());
        QueryResult queryResult = null;
        // The appkey and sensitive-word checks run only when AgentAppKeyPowerCheck says this table
        // needs them; any non-null result from them is a rejection.
        if (agentAppKeyPowerCheck.ifCheck()) {
            queryResult = this.checkAppKeyPowrAndSensitive(sysInfo, qr);
        }
        // The watch is stopped on both paths because Spring's StopWatch throws
        // IllegalStateException if start is called while a task is still running.
        if (queryResult != null) {
            clock.stop();
            if(log.isInfoEnabled()) {
                log.info(StopWatchUtil.getMethodTimeStr("bsImpl-query", traceId, clock));
            }
            return queryResult;
        }
        clock.stop();
        DrsBsProcess drsBsProcess = new DrsBsProcess(sysInfo);
        
        // 验证查询权限
        if (sysInfo.getAuthenticateSwitch() == Const.SWITCH_ON && AuthInit.flag) {
            if (!drsBsProcess.queryAuthenticate(remoteAddr, remotePort, qr)) {
                return this.withOutQueryPower("无权的查询请求: " + qr.getLocalTable());
            }
        }

        // 查询数据
        clock.start("bsImpl-processQuery");
        QueryResult result = drsBsProcess.query(qr);
        clock.stop();
        
        // Only a successful result (state 0) is scanned, using its whole toString form against the
        // table's response rules. A non-null message from the filter replaces the data with a
        // state 1 error that carries that message.
        if(result.getState()==0){
        	clock.start("bsImpl-filter");
            String responseResult = SensitiveProcess.getInstance().filterResponseContent(result.toString(),result.getLocalTable());
            if (responseResult != null) {
                result = new QueryResult();
                result.setState(1);
                result.setErrMsg(responseResult);
                clock.stop();
                if(log.isInfoEnabled()) {
                    log.info(StopWatchUtil.getMethodTimeStr("bsImpl-query", traceId, clock));
                }
                return result;
            }
            clock.stop();
        }
        // The reply is dumped as JSON at debug level only when no error message is set.
        if(result.getErrMsg()==null){
        	if (log.isDebugEnabled()) {
                log.debug("请求回复：{}", JSON.toJSON(result));
            }
        }
        
        if (log.isDebugEnabled()) {
            if (log.isDebugEnabled()) {
                log.debug("BusinessRequestService:" + clock.prettyPrint());
            }
        }
        if(log.isInfoEnabled()) {
            log.info(StopWatchUtil.getMethodTimeStr("bsImpl-query", traceId, clock));
        }
        
        return result;
    }
    
    @Override
    public IDUResult exeIDU(Map<String, Object> map) {
        org.apache.commons.lang.time.StopWatch clock = new org.apache.commons.lang.time.StopWatch();
        clock.start();
        if (log.isInfoEnabled()) {
            log.info("exeIDU......");
        }
        IDURequest iduRequest = (IDURequest) map.get("idur");
        String remoteAddr = (String) map.get("remoteAddr");
        int remotePort = (Integer) map.get("remotePort");
        SysInfo sysInfo = (SysInfo) map.get("sysInfo");
        DrsBsProcess drsBsProcess = new DrsBsProcess(sysInfo);
        //验证录入权限
        if (sysInfo.getAuthenticateSwitch() == Const.SWITCH_ON && AuthInit.flag && sysInfo.getNetworkArea() == Const.NETWORK_AREA_SWITCH) {
            if (!drsBsProcess.iduAuthenticate(remoteAddr, remotePort, iduRequest)) {
                return this.withOutIduPower("录入操作存在无权数据源资源");
            }
        }
        //录入操作
        IDUResult iduResult = drsBsProcess.executeIDU(iduRequest);
        log.info("录入请求回复：" + iduResult.getState() + "," + iduResult.getErrMsg());
        return iduResult;
    }
    
    private QueryResult withOutQueryPower(String msg) {
        // State 1 is the failure value, matching the rejections built in
        // checkAppKeyPowrAndSensitive; query treats state 0 as success.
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
     * check appkey 权限和 敏感词
     */
    public QueryResult checkAppKeyPowrAndSensitive(SysInfo sysInfo, QueryRequest queryParam) {
        // Beans are fetched from the root web application context on each call, so a running web
        // context is required. Checks run in the order appkey, table permission, sensitive words;
        // the first failure returns a state 1 result.
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        CheckThirdPartyAppInfoService checkThirdPartyAppInfoService = (CheckThirdPartyAppInfoService) wac
                .getBean("checkThirdPartyAppInfoService");
        QueryResult queryResult = new QueryResult();
        
        /** appkey 验证 和 权限*/
        if (IF_CHECK_APPKEY1.equals(sysInfo.getIfCheckAppKey())) {
            // A null appkey is checked as the empty string.
            if (!(checkThirdPartyAppInfoService.checkHavePowerInvoke(queryParam.getAppKey() == null ? "" : queryParam.getAppKey()))) {
                log.error("根据appkey验证权限没通过"); 
                queryResult.setState(1);
                queryResult.setErrMsg(NOPOWER_ERROR);
                return queryResult;
            }
        }
        // 初始化drsCache服务
        DRS_CACHE_SERVICE = wac.getBean(DrsCacheService.class);
        String localTableName = queryParam.getLocalTable();
		if(log.isInfoEnabled()) {
			log.info("localTableName:{}", localTableName);
		}
        // The static cache reference is reassigned from the context on every call and is shared by
        // all instances. The permission row is fetched even when the power check is off. It
        // rejects only when the flag is "1" and no row exists, for example appkey "" with no grant
        // for the table.
        AppTablePower appTablePower =  DRS_CACHE_SERVICE.getByTableNameAndAppKey(localTableName, queryParam.getAppKey() == null ? "" : queryParam.getAppKey());
        if (IF_CHECK_APPKEY_POWER1.equals(sysInfo.getIfCheckAppKeyPower()) && appTablePower == null) {
        		log.error(APPKEY_NOPOWER_ERROR);
            queryResult.setState(1);
            queryResult.setErrMsg(APPKEY_NOPOWER_ERROR);
            return queryResult;
        }
        
        /**
         * 验证敏感词 
         * */
        boolean flag = SensitiveProcess.getInstance().filterRequestContent(queryParam.getCondition(),queryParam.getLocalTable());
        // filterRequestContent returns true when the query condition hits a sensitive word for
        // this table.
        if (flag) {
        	log.error("敏感词过滤命中");
            queryResult.setState(1);
            queryResult.setErrMsg(SENSITIVE_ERROR);
            return queryResult; 
        }
        
        // Null tells the caller that every check passed and processing should continue.
        return null;        
    }

}

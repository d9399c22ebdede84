/*
 * Sends a request to the back server and parses the reply into the caller's result type. The
 * request is turned into JSON and posted through the HttpClientOperate bean to the configured hzj
 * base path plus "/recevice.do". send also keeps local session state in step: after a non-empty
 * reply for ExtIDUResult or ExtQueryResult, processLocalSession re-reads the sessionId from the
 * request JSON, and invalidateSession drops the matching TokenFactory entries when the back end
 * reports a dead session. sendNew skips that step but rejects request bodies larger than the
 * configured buffer size before sending. If the reply is empty, both methods build a failure
 * object for three known types and return null for any other type.
 */
package com.ralvalor.drs.api.service;

import com.alibaba.fastjson.JSON;
import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.bean.req.ReqCommonBean;
import com.ralvalor.drs.bean.req.operate.ExtIDURequest;
import com.ralvalor.drs.bean.req.query.ExtQueryRequest;
import com.ralvalor.drs.bean.res.connect.ConnectResultBean;
import com.ralvalor.drs.bean.res.operate.ExtIDUResult;
import com.ralvalor.drs.bean.res.operate.OperateResultBean;
import com.ralvalor.drs.bean.res.query.ExtQueryResult;
import com.ralvalor.drs.bean.res.query.QueryResultBean;
import com.ralvalor.drs.httpClient.bean.HttpResult;
import com.ralvalor.drs.httpClient.iface.HttpClientOperate;
import com.ralvalor.drs.init.SysInfo;
import com.ralvalor.drs.token.TokenFactory;
import com.ralvalor.drs.util.BeanUtils;
import com.ralvalor.drs.util.StopWatchUtil;
import com.ralvalor.drs.util.StringUtil;
import com.ralvalor.drs.util.SysInfoUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StopWatch;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 前后置交互请求
 *
 */
public class DrsToDrs {

    private static final Logger log = LoggerFactory.getLogger(DrsToDrs.class);
    /**
     * Compared by exact equality with the back end's result message in invalidateSession; a match
     * invalidates the session even when the code is not 3.
     */
    private static final String INVALID_SESSION_MSG = "无效会话";

    /**
     * 发送消息至hzj后台
     *
     * @param request  请求对象
     * @param clz      响应类型
     * @return
     */
    public static <T> T send(Object request, Class<T> clz) throws Exception {
    	// The clock is started and stopped around separate phases (setup, HTTP call, parse,
    	// session sync), so the total logged in finally leaves out the debug logging between
    	// phases.
    	StopWatch clock = new StopWatch();
    	// Read before anything else, so send must run on a thread bound to a servlet request;
    	// getSession() with no argument creates a session if none exists.
    	String traceId = (String) ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest().getSession().getAttribute("traceId");
    	clock.start();
        if (log.isDebugEnabled()) {
        	log.debug("send...");
        }
        SysInfo sysInfo = SysInfoUtil.getSysInfo();
        // Serialized once and used twice: as the HTTP body, and in processLocalSession, where it
        // is parsed again into the typed request to read the sessionId.
        String jsonStr = JSON.toJSONString(request);
        try {
            // The configured hzj URL goes through StringUtil.getBackServerPath, and the fixed
            // "/recevice.do" suffix is appended as written.
            String url = StringUtil.getBackServerPath(sysInfo.getHzjUrl()) + "/recevice.do";
            clock.stop();
            if (log.isDebugEnabled()) {
            	log.debug("drs前置请求后置的url:{}", url);
            	log.debug("drs前置请求后置的传递的请求json串为:{}:", jsonStr);
            }
            clock.start();
            HttpClientOperate httpClientOperate = BeanUtils.getBean(HttpClientOperate.class);
            // An empty content in the HttpResult is treated as no response, and its errMsg is
            // carried into the fallback results below.
            HttpResult httpResult = httpClientOperate.doPostJson(url, jsonStr);
            String retJson = httpResult.getContent();
            clock.stop();
            if (log.isDebugEnabled()) {
            	log.debug("drs前置请求后置返回的json串为:{}", retJson);
            }
            // Only a non-empty reply is parsed, and only a parsed reply triggers the local session
            // sync.
            if (!HelpFunction.isEmpty(retJson)) {
            	clock.start();
                T resultObject = JSON.parseObject(retJson, clz);
                clock.stop();
                clock.start();
                // processLocalSession casts by clz, so a reply parsed as ExtIDUResult must come
                // from an ExtIDURequest, and ExtQueryResult from an ExtQueryRequest.
                processLocalSession(resultObject, clz, jsonStr);
                clock.stop();
                return resultObject;
            } else {
                //后置无响应
                if (clz == ExtIDUResult.class) {
                    ExtIDUResult idur = new ExtIDUResult();
                    idur.setState(1);
                    idur.setErrMsg(String.format("[50006]: 操作资源时，系统后置响应异常，错误提示为：[%s]", httpResult.getErrMsg()));
                    return (T)idur;
                }
                if (clz == ExtQueryResult.class) {
                    ExtQueryResult qr = new ExtQueryResult();
                    qr.setState(1);
                    qr.setErrMsg(String.format("[50007]: 查询资源时，系统后置响应异常，错误提示为：[%s]", httpResult.getErrMsg()));
                    return (T)qr;
                }
                // Connection results report failure through code 2 rather than a state field.
                if (clz == ConnectResultBean.class) {
                    ConnectResultBean cr = new ConnectResultBean();
                    cr.setCode(2);
                    cr.setMsg("建立会话时调用后置drs请求出现异常:" + httpResult.getErrMsg());
                    return (T)cr;
                }
                // Any other result type gets null on an empty reply, including the query-appId and
                // app-power results.
                return null;
            }
        } catch (Exception e) {
        	log.error(e.getMessage(), e);
            return null;
        } finally {
        	// Runs on every exit path, so the fallback and null returns are timed too.
        	if (log.isInfoEnabled()) {
    			log.info(StopWatchUtil.getMethodTimeStr("drsToDrs", traceId, clock));
    		}
        	jsonStr = null;
        }
    }

    /**
     * 根据后台处理登录状态同步前置
     * @param jsonStr: 请求json串
     * @param clz: 返回结果类型
     * @param <T>
     * @param resultObject: 返回对象，source
     */
    @SuppressWarnings("resource")
	private static <T> void processLocalSession(T resultObject, Class<T> clz, String jsonStr){
        //后置请求成功
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        // TokenFactory is taken from the root web application context, not through BeanUtils.
        TokenFactory tokenFactory = wac.getBean(TokenFactory.class);
        if (clz == ExtIDUResult.class){
            //验证前置会话状态
            ExtIDUResult idur = (ExtIDUResult)resultObject;
            // The reply must carry an operateResBean with a result here, because its code and msg
            // decide whether the session is dropped.
            OperateResultBean operateResultBean = idur.getOperateResBean().getResult();
            // Only the serialized request is passed in, so it is parsed again to reach the
            // sessionId.
            ExtIDURequest extIDURequest = JSON.parseObject(jsonStr, ExtIDURequest.class);
            String sessionId = extIDURequest.getOperateReqBean().getParams().getData().getSessionId();
            // The value stored under the sessionId is used as the appId key in invalidateSession.
            Object valueObj = tokenFactory.getOperator().get(sessionId);
            invalidateSession(tokenFactory, sessionId, valueObj, operateResultBean.getCode(), operateResultBean.getMsg());
        } else if (clz == ExtQueryResult.class){
            ExtQueryResult extQueryResult = (ExtQueryResult)resultObject;
            QueryResultBean queryResultBean = extQueryResult.getQueryResBean().getResult();
            ExtQueryRequest extQueryRequest = JSON.parseObject(jsonStr, ExtQueryRequest.class);
            String sessionId = extQueryRequest.getQueryReqBean().getParams().getData().getSessionId();
            Object valueObj = tokenFactory.getOperator().get(sessionId);
            invalidateSession(tokenFactory, sessionId, valueObj, queryResultBean.getCode(), queryResultBean.getMsg());
        }
    }

    /**
     * 非正常业务调用，同步失效会话
     * @param tokenFactory
     * @param sessionId
     * @param valueObj
     * @param code: 返回code
     * @param msg
     */
    private static void invalidateSession(TokenFactory tokenFactory,
                                          String sessionId,
                                          Object valueObj,
                                          int code,
                                          String msg){
        // No local entry for the sessionId means there is nothing to invalidate.
        if(valueObj != null){
            String appId = String.valueOf(valueObj);
            // Example: code 3 with any message invalidates the session, and so does code 2 with
            // "无效会话"; code 2 with any other message leaves both entries in place.
            if (code == 3 || INVALID_SESSION_MSG.equals(msg)){
                // Both keys are removed: first the entry keyed by appId, then the one keyed by
                // sessionId.
                tokenFactory.getOperator().invalidate(appId);
                tokenFactory.getOperator().invalidate(sessionId);
            }
        }
    }

    /**
     * 发送消息至hzj后台
     *
     * @param reqCommonBean  发送的对象参数
     * @param clz 接收响应对象
     * @return
     */
    public static <T> T sendNew(ReqCommonBean reqCommonBean, Class<T> clz) throws Exception {
		// A single commons-lang clock covers the whole call. It is stopped either before the size
		// rejection or in finally.
		org.apache.commons.lang.time.StopWatch clock = new org.apache.commons.lang.time.StopWatch();
    	clock.start();
        if (log.isDebugEnabled()) {
        	log.debug("send...");
        }
        SysInfo sysInfo = SysInfoUtil.getSysInfo();
        String jsonStr = JSON.toJSONString(reqCommonBean);
        // The size is measured in UTF-8 bytes, not characters, so multibyte text counts for more
        // than its length.
        int waitWriteStringLength = jsonStr.getBytes("UTF-8").length;
        if (log.isInfoEnabled()) {
        	log.info(" start send string length:{}", waitWriteStringLength);
        }
        // The buffer size is configured in KB. Example: 64 gives 65536 bytes, so a 65537-byte request is rejected.
        if ( waitWriteStringLength > sysInfo.getKryoSerializeBuffsize() * 1024) {
        	if (log.isErrorEnabled()) {
        		log.error("drs前后置传输超过设置字节数的大小限制:{}!", sysInfo.getKryoSerializeBuffsize() * 1024);
        	}
        	clock.stop();
        	// Thrown before the try block, so this failure reaches the caller as an exception and
        	// skips the timing log in finally, unlike the failures below, which return null.
        	throw new Exception("[30001]: 请求的资源（%s）不存在");
        }
        try {
            String url = StringUtil.getBackServerPath(sysInfo.getHzjUrl()) + "/recevice.do";
            if (log.isDebugEnabled()) {
            	log.debug("drs前置请求后置的url:{}", url);
            	log.debug("drs前置请求后置的传递的请求json串为:{}:", jsonStr);
            }
            // Times only the HTTP round trip, logged with the session's traceId; the total time is
            // logged in finally.
            Long beforeSendHttpTime = System.currentTimeMillis();
            HttpClientOperate httpClientOperate = BeanUtils.getBean(HttpClientOperate.class);
            HttpResult httpResult = httpClientOperate.doPostJson(url, jsonStr);
            String retJson = httpResult.getContent();
            Long afterSendHttpTime = System.currentTimeMillis();
            if (log.isInfoEnabled()) {
            	// The traceId is read from the current request only when info logging is on, and
            	// any failure here is caught below.
            	log.info("traceId:{} http耗时:{}", (String) ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest().getSession().getAttribute("traceId"), afterSendHttpTime - beforeSendHttpTime);
            }
            if (log.isDebugEnabled()) {
            	log.debug("drs前置请求后置返回的json串为:{}", retJson);
            }
            if (!HelpFunction.isEmpty(retJson)) {
                // Unlike send, the reply is returned without syncing the local session.
                return JSON.parseObject(retJson, clz);
            } else {
                //后置无响应
                if (clz == ExtIDUResult.class) {
                    ExtIDUResult idur = new ExtIDUResult();
                    idur.setState(1);
                    idur.setErrMsg(String.format("[50006]: 操作资源时，系统后置响应异常，错误提示为：[%s]", httpResult.getErrMsg()));
                    return (T)idur;
                }
                if (clz == ExtQueryResult.class) {
                    ExtQueryResult qr = new ExtQueryResult();
                    qr.setState(1);
                    qr.setErrMsg(String.format("[50007]: 查询资源时，系统后置响应异常，错误提示为：[%s]", httpResult.getErrMsg()));
                    return (T)qr;
                }
                if (clz == ConnectResultBean.class) {
                    ConnectResultBean cr = new ConnectResultBean();
                    cr.setCode(2);
                    cr.setMsg("建立会话时调用后置drs请求出现异常:" + httpResult.getErrMsg());
                    return (T)cr;
                }
                return null;
            }
        } catch (Exception e) {
        	log.error(e.getMessage(), e);
            return null;
        } finally {
        	// Stopping here covers the normal, fallback and exception returns alike.
        	clock.stop();
        	if (log.isInfoEnabled()) {
        		log.info("send 执行时间:{}ms", clock.getTime());
        	}
        }
    }
}

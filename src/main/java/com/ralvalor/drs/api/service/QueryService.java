/*
 * Turns a query request bean into an ExtQueryRequest, runs session authorisation through
 * CheckSessionPowerService, then passes a parameter map to BusinessRequestService.query and
 * returns the QueryResultBean carried inside the ExtQueryResult. Failures become a result with
 * code 2 and a message, whether the business service returns state 1 or anything throws inside the
 * try block. On exceptions the result is also passed to ProcessVersionService, so an
 * invalid-session message can get a version-dependent code. A StopWatch times each stage
 * separately, and its summary is logged with the trace id that JsonRpcServlet stored in the HTTP
 * session.
 */
package com.ralvalor.drs.api.service;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.api.context.HandlerContext;
import com.ralvalor.drs.bean.req.query.ExtQueryRequest;
import com.ralvalor.drs.bean.req.query.QueryReqBean;
import com.ralvalor.drs.bean.req.query.QueryReqDataBean;
import com.ralvalor.drs.bean.res.query.ExtQueryResult;
import com.ralvalor.drs.bean.res.query.QueryResBean;
import com.ralvalor.drs.bean.res.query.QueryResultBean;
import com.ralvalor.drs.service.BusinessRequestService;
import com.ralvalor.drs.service.QueryResult;
import com.ralvalor.drs.service.UserUnitInfo;
import com.ralvalor.drs.util.BeanUtils;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.util.StopWatchUtil;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StopWatch;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/***
 * @Description:
 * 查询业务处理接口实现类
 */
public class QueryService implements ApiService<QueryReqBean, QueryResultBean> {

    private static final Logger log = LoggerFactory.getLogger(QueryService.class);
    /**
     * Looked up once, when the class is initialised, and shared by every QueryService instance.
     */
    private static final ProcessVersionService processVersionService = BeanUtils.getBean(ProcessVersionService.class);


    @Override
    public QueryResultBean execute(HandlerContext context, QueryReqBean queryReqBean) {
        StopWatch stopWatch = new StopWatch();
        // Runs before the try block, so it needs a request bound to the current thread; any
        // exception here propagates instead of becoming a code-2 result. The traceId is null when
        // the servlet did not store one.
        ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        String destTraceId = (String)servletRequestAttributes.getRequest().getSession().getAttribute("traceId");
        stopWatch.start();
        if (log.isDebugEnabled()) {
            log.debug("execute...");
        }
        // The business call reads the request under "qr" and the caller's address, port and system
        // info under their own keys; the map is cleared in finally whatever the outcome.
        Map<String, Object> dp = new HashMap<>();
        // Conversion also happens outside the try, so a missing userInfo or params node makes
        // execute throw rather than return code 2.
        ExtQueryRequest queryRequest = convertToQueryRequest(queryReqBean);
        dp.put("qr", queryRequest);
        dp.put("remoteAddr", context.getRemoteAddr());
        dp.put("remotePort", context.getRemotePort());
        dp.put("sysInfo", context.getSysInfo());
        // Each start/stop pair is recorded as its own task; StopWatch rejects a second start while
        // running, so every start must be matched by a stop before the next start.
        stopWatch.stop();
        try {
            stopWatch.start();
            //会话鉴权
            CheckSessionPowerService checkSessionPowerService = new CheckSessionPowerService();
            // The session check updates the context, so the three flags copied below must be read
            // after this call; anything it throws lands in the catch below.
            checkSessionPowerService.checkSessionPower(context, queryReqBean.getParams().getData().getSessionId(), queryReqBean);
            // queryRequest is the same object already stored in dp under "qr", so these setters
            // still reach the business call even though dp was filled earlier.
            queryRequest.setCheckSession(context.isCheckSession());
            queryRequest.setFoundDs(context.isFoundDs());
            queryRequest.setAppKey(context.getAppKey());
            stopWatch.stop();
            stopWatch.start();
            BusinessRequestService businessRequestService = BeanUtils.getBean(BusinessRequestService.class);
            QueryResult queryResult = businessRequestService.query(dp);
            stopWatch.stop();
            stopWatch.start();
            //如果状态为失败的情况下(鉴权、应用权限、敏感词拒绝时返回的是 QueryResult，不是 ExtQueryResult)
            if (queryResult.getState() == 1) {
                log.error("查询返回失败!");
                QueryResultBean resultBean = new QueryResultBean();
                // This path skips ProcessVersionService, so an invalid-session message here keeps
                // code 2 regardless of version.
                resultBean.setCode(2);
                resultBean.setMsg(queryResult.getErrMsg());
                return resultBean;
            }
            ExtQueryResult extQueryResult = (ExtQueryResult) queryResult;
            QueryResBean queryResBean = extQueryResult.getQueryResBean();
            return queryResBean.getResult();
        } catch (Exception e) {
            log.error("查询出现异常", e);
            QueryResultBean resultBean = new QueryResultBean();
            resultBean.setCode(2);
            String errorMsg = "查询出现异常";
            // Only a ServiceException passes its own message to the caller; every other exception
            // gets the generic text.
            if (e instanceof ServiceException) {
                errorMsg = e.getMessage();
            }
            resultBean.setMsg(errorMsg);
            String version = queryReqBean.getParams().getData().getVersion();
            // May raise code 2 to 3 when the message is the invalid-session text and the request
            // version is newer than the threshold in ProcessVersionServiceImpl.
            processVersionService.processInvalidSession(version, resultBean);
            return resultBean;
        }finally{
            // Runs after both returns and the catch; the stop here ends whichever stage was
            // started last, at 55, 63 or 67.
            dp.clear();
            stopWatch.stop();
            if (log.isInfoEnabled()){
                log.info(StopWatchUtil.getMethodTimeStr("queryService",destTraceId,stopWatch));
            }
        }
    }

    /**
     * An empty condition becomes "1=1", so the query gets a clause matching every row. Page number
     * and size are copied only when present, leaving the ExtQueryRequest defaults otherwise.
     * userInfo is dereferenced without a null check, and source is optional.
     */
    private ExtQueryRequest convertToQueryRequest(QueryReqBean queryReqBean) {
        ExtQueryRequest queryRequest = new ExtQueryRequest();
        QueryReqDataBean reqData = queryReqBean.getParams().getData();
        queryRequest.setCondition(reqData.getCondition());
        if (HelpFunction.isEmpty(reqData.getCondition())) { //如果为空查询，则设置"1=1"
            queryRequest.setCondition("1=1");
        }
        queryRequest.setLocalFields(reqData.getFields());
        queryRequest.setLocalTable(reqData.getDataObjId());
        if (reqData.getPage() != null) {
            if (reqData.getPage().getPageNo() != null) {
                queryRequest.setPageNumber(reqData.getPage().getPageNo());
            }
            if (reqData.getPage().getPageSize() != null) {
                queryRequest.setPageSize(reqData.getPage().getPageSize());
            }
        }
        queryRequest.setUserId(reqData.getUserInfo().getUserId());
        UserUnitInfo uuInfo = new UserUnitInfo();
        uuInfo.setPoliceName(reqData.getUserInfo().getUserName());
        uuInfo.setUnitCode(reqData.getUserInfo().getUserDeptNo());
        uuInfo.setPoliceSfzh(reqData.getUserInfo().getSfzh());//身份证号码
        queryRequest.setUuInfo(uuInfo); //设置用户信息
        queryRequest.setQueryReqBean(queryReqBean);
        if (reqData.getSource() != null) {
            queryRequest.setSourceId(reqData.getSource().getSourceId());
        }
        return queryRequest;
    }
}

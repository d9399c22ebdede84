/*
 * Serves one JSON-over-HTTP endpoint that reads a request body, picks a handler by its "method"
 * value and writes that handler's result back as JSON. A HandlerContext carries the caller's
 * address, port, SysInfo and per-call flags into whichever service runs. The trace id is stored in
 * the HTTP session so later log lines in the same request, including the timing line in the
 * finally block, can read it back. Any exception, including an oversized reply, replaces the JSON
 * body with the exception's message text.
 */
package com.ralvalor.drs.control;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.drs.api.context.HandlerContext;
import com.ralvalor.drs.api.service.ConnectService;
import com.ralvalor.drs.api.service.OperateService;
import com.ralvalor.drs.api.service.QueryAppIdService;
import com.ralvalor.drs.api.service.QueryAppPowerService;
import com.ralvalor.drs.api.service.QueryService;
import com.ralvalor.drs.bean.req.connect.ConnectReqBean;
import com.ralvalor.drs.bean.req.operate.ExtIDURequest;
import com.ralvalor.drs.bean.req.query.ExtQueryRequest;
import com.ralvalor.drs.bean.req.queryAppId.QueryAppIdReqBean;
import com.ralvalor.drs.bean.req.queryAppPower.QueryAppPowerReqBean;
import com.ralvalor.drs.bean.res.operate.ExtIDUResult;
import com.ralvalor.drs.bean.res.operate.OperateResBean;
import com.ralvalor.drs.bean.res.operate.OperateResultBean;
import com.ralvalor.drs.bean.res.query.ExtQueryResult;
import com.ralvalor.drs.bean.res.query.QueryResBean;
import com.ralvalor.drs.bean.res.query.QueryResultBean;
import com.ralvalor.drs.bean.res.queryAppId.QueryAppIdResult;
import com.ralvalor.drs.bean.res.queryAppPower.QueryAppPowerResult;
import com.ralvalor.drs.init.SysInfo;
import com.ralvalor.drs.util.SysInfoUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Controller
public class DrsReceiceController {
    /**
     * 日志对象【请使用slf4j】
     */
    private static final Logger log = LoggerFactory.getLogger(DrsReceiceController.class);

    /***
     * 客户端接口
     *
     * @param request
     * @param response
     */
    @RequestMapping("/recevice.do")
    public void connect(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // The watch covers the whole request, error path included, and is stopped in the finally
        // block, so the logged time is in milliseconds from entry to writer close.
        StopWatch clock = new StopWatch();
        clock.start();
        if (log.isDebugEnabled()) {
            log.debug("Enter into connect");
        }
        // 获取客户端连接请求
        try {
            // 构造访问上下文
            HandlerContext context = new HandlerContext();
            context.setType(HandlerContext.Type.JSON_RPC);
            context.setRemoteAddr(request.getRemoteAddr());
            context.setRemotePort(request.getRemotePort());
            // The context takes SysInfo from the servlet context attribute "SysInfo", while the
            // size check further down reads it through SysInfoUtil instead.
            context.setSysInfo((SysInfo) request.getSession().getServletContext().getAttribute("SysInfo"));

            Object result = null;
            // The whole body is read as UTF-8 and parsed as one JSON object; a read or parse
            // failure goes to the catch block, which writes the failure message as the reply.
            String jsonParam = IOUtils.toString(request.getInputStream(), "UTF-8");
            JSONObject obj = JSON.parseObject(jsonParam);
            String method = obj.getString("method");

            // A nested queryReqBean or operateReqBean overrides both the top-level id and method;
            // for example {"id":"a","queryReqBean":{"id":"t1","method":"query"}} gives traceId
            // "t1" and method "query".
            String destTraceId = obj.getString("id");
            if (obj.containsKey("queryReqBean")) {
                destTraceId = ((JSONObject) obj.get("queryReqBean")).getString("id");
                method = ((JSONObject) obj.get("queryReqBean")).getString("method");
            } else if (obj.containsKey("operateReqBean")) {
                destTraceId = ((JSONObject) obj.get("operateReqBean")).getString("id");
                method = ((JSONObject) obj.get("operateReqBean")).getString("method");
            }
            ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest().getSession()
                    .setAttribute("traceId", destTraceId);
            // The trace id is read back from the session rather than the local variable, so this
            // line shows what the later timing log will also see.
            if (log.isInfoEnabled()) {
                log.info("drs后置 receive traceId:{}", ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
                        .getRequest().getSession().getAttribute("traceId"));
            }
            // 判断不同的方法，作不同的业务处理
            if ("connect".equals(method)) {
                // For connect the whole top-level object is bound to the request bean, not a
                // nested part.
                ConnectReqBean connectReqBean = obj.toJavaObject(ConnectReqBean.class);
                context.setMethod("connect");
                ConnectService connectService = new ConnectService();
                result = connectService.execute(context, connectReqBean);
            } else if ("query".equals(method)) {

                // The outer wrapper supplies checkSession and appKey to the context, while only
                // its nested queryReqBean is handed to the service.
                ExtQueryRequest extQueryRequest = obj.toJavaObject(ExtQueryRequest.class);
                context.setCheckSession(extQueryRequest.isCheckSession());
                context.setMethod("query");
                context.setAppKey(extQueryRequest.getAppKey());
                QueryService queryService = new QueryService();
                QueryResultBean queryResultBean = queryService.execute(context, extQueryRequest.getQueryReqBean());
                ExtQueryResult extQueryResult = new ExtQueryResult();
                QueryResBean queryResBean = new QueryResBean();
                queryResBean.setResult(queryResultBean);
                // The reply's id is always blank, whatever id the caller sent.
                queryResBean.setId("");
                extQueryResult.setQueryResBean(queryResBean);
                extQueryResult.setLocalTable(extQueryRequest.getLocalTable());
                int code = queryResultBean.getCode();
                String retDesc = queryResultBean.getMsg();
                // The service code is inverted into the protocol state: code 1 gives state 0 with
                // a fixed success message, and any other code, for example 0, gives state 1 with
                // the service's own message.
                extQueryResult.setState(code == 1 ? 0 : 1); // 适配JSON-RPC接口协议的错误响应
                extQueryResult.setErrMsg(code == 1 ? "查询成功" : retDesc);
                result = extQueryResult;
            } else if ("operate".equals(method)) {
                // Mirrors the query branch with the same state mapping, but the reply carries no
                // localTable.
                ExtIDURequest extIDURequest = obj.toJavaObject(ExtIDURequest.class);
                context.setMethod("operate");
                OperateService operateService = new OperateService();
                context.setCheckSession(extIDURequest.isCheckSession());
                context.setAppKey(extIDURequest.getAppKey());
                OperateResultBean operateResultBean = operateService.execute(context,
                        extIDURequest.getOperateReqBean());
                ExtIDUResult extIDUResult = new ExtIDUResult();
                OperateResBean operateResBean = new OperateResBean();
                operateResBean.setResult(operateResultBean);
                operateResBean.setId("");
                extIDUResult.setOperateResBean(operateResBean);
                int code = operateResultBean.getCode();
                String retDesc = operateResultBean.getMsg();
                extIDUResult.setState(code == 1 ? 0 : 1); // 适配JSON-RPC接口协议的错误响应
                extIDUResult.setErrMsg(code == 1 ? "操作成功" : retDesc);
                result = extIDUResult;

            } else if ("queryAppId".equals(method)) {
                // The queryAppId and queryAppPower branches return the service result as is, with
                // no wrapper and no state mapping.
                QueryAppIdReqBean queryAppIdReqBean = obj.toJavaObject(QueryAppIdReqBean.class);
                context.setCheckSession(queryAppIdReqBean.isCheckSession());
                context.setMethod("queryAppId");
                QueryAppIdService queryAppIdService = new QueryAppIdService();
                QueryAppIdResult queryAppIdResult = queryAppIdService.execute(context, queryAppIdReqBean);
                result = queryAppIdResult;
            } else if ("queryAppPower".equals(method)) {
                QueryAppPowerReqBean queryAppPowerReqBean = obj.toJavaObject(QueryAppPowerReqBean.class);
                context.setCheckSession(queryAppPowerReqBean.isCheckSession());
                context.setMethod("queryAppPower");
                QueryAppPowerService queryPowerService = new QueryAppPowerService();
                QueryAppPowerResult queryAppPowerResult = queryPowerService.execute(context, queryAppPowerReqBean);
                result = queryAppPowerResult;
            }
            // When no branch matches the method, result is still null at this point and is
            // serialized as it stands.
            SysInfo sysInfo = SysInfoUtil.getSysInfo();
            String retJson = JSON.toJSONString(result);
            // The limit is checked on UTF-8 byte length, not character count, because Chinese text
            // takes several bytes per character.
            int waitWriteStringLength = retJson.getBytes("UTF-8").length;
            if (log.isDebugEnabled()) {
                log.debug(" start write string :{}", retJson);
            }
            if (log.isInfoEnabled()) {
                log.info(" start write string length:{}", waitWriteStringLength);
            }
            // The setting is in kilobytes: with a value of 64 the limit is 65536 bytes, so a
            // 65537-byte reply throws and the caller receives the error message instead.
            if (waitWriteStringLength > sysInfo.getKryoSerializeBuffsize() * 1024L) {
                if (log.isErrorEnabled()) {
                    log.error("drs前后置传输超过设置字节数的大小限制:{}!", sysInfo.getKryoSerializeBuffsize() * 1024L);
                }
                throw new Exception("drs前后置传输超过设置字节数的大小限制!");
            }
            response.setContentType("text/json; charset=utf-8");
            response.getWriter().write(retJson);
            response.getWriter().flush();
        } catch (Exception e) {
            // The error body is the bare message text rather than JSON, yet it is sent with the
            // same JSON content type; toString covers exceptions that have no message.
            log.error(e.getMessage(), e);
            response.setContentType("text/json; charset=utf-8");
            response.getWriter().write(e.getMessage() != null ? e.getMessage() : e.toString());
            response.getWriter().flush();
        } finally {

            // Closing the writer is best effort; a failure here is ignored so the timing log below
            // still runs.
            try {
                if (response.getWriter() != null) {
                    response.getWriter().close();
                }
            } catch (Exception e) {

            }

            // The elapsed milliseconds are logged together with the session trace id, which ties
            // this line to the receive log above.
            clock.stop();
            if (log.isInfoEnabled()) {
                log.info("receive({})执行时间,{}", ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
                        .getRequest().getSession().getAttribute("traceId"), clock.getTime());
            }
        }
    }

}

/*
 * Entry point for JSON-RPC over HTTP: reads the whole body as UTF-8, parses it with fastjson,
 * fills a HandlerContext with caller address, port, system info and trace id, then hands the
 * output stream, context and parsed object to JsonRpcHandler, which writes the reply. A trace id
 * is built and stored in the HTTP session only when info logging is on, and QueryService reads it
 * back from that session during the same request. The session is invalidated once the handler
 * returns.
 */
package com.ralvalor.drs.api.servlet;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.drs.api.context.HandlerContext;
import com.ralvalor.drs.api.handler.JsonRpcHandler;
import com.ralvalor.drs.init.SysInfo;
import com.ralvalor.drs.util.StopWatchUtil;
import com.ralvalor.drs.util.UUIDUtils;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StopWatch;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/***
 * @Description:
 * JSON-RPC 方式通信的请求入口
 */
public class JsonRpcServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;
    private static final Logger LOG = LoggerFactory.getLogger(JsonRpcServlet.class);
    /**
     * Trace ids read drs_<json id>_<thread id>_<uuid>; request id 7 handled on thread 42 gives
     * "drs_7_42_" followed by the UUID.
     */
    private static final String ID_PREFIX = "drs";
    private static final String ID_SEPARATOR = "_";

    @Override
    protected void service(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
            throws ServletException, IOException {
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        String jsonParam = null;
        // getSession() creates a session if the request has none; that session is invalidated at
        // the end of this method.
        SysInfo sysInfo = (SysInfo) httpServletRequest.getSession().getServletContext().getAttribute("SysInfo");
        HandlerContext handlerContext = new HandlerContext();
        OutputStream outputStream = httpServletResponse.getOutputStream();
        String destTraceId = null;
        JSONObject reqParamJSONObject =null;
        // Read and parse errors are only logged; reqParamJSONObject then stays null and the
        // handler is still called with it.
        try {
            jsonParam = IOUtils.toString(httpServletRequest.getInputStream(), "UTF-8");
            if(LOG.isDebugEnabled()){
                LOG.debug("JsonRpcServlet业务处理>>>jsonParam:【{}】", jsonParam);
            }
            // length() counts UTF-16 chars of the decoded body, not bytes received.
            handlerContext.setParamLength(jsonParam.length());
            reqParamJSONObject = JSON.parseObject(jsonParam);
            if (LOG.isInfoEnabled() && reqParamJSONObject != null){
                destTraceId = ID_PREFIX + ID_SEPARATOR + reqParamJSONObject.getString("id") + ID_SEPARATOR + Thread.currentThread().getId() + ID_SEPARATOR + UUIDUtils.getUUID();
                ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
                // Stored in the session so code further down the same request, such as
                // QueryService, can read it through RequestContextHolder without the context
                // object.
                servletRequestAttributes.getRequest().getSession().setAttribute("traceId",destTraceId);
            }
            jsonParam = null; //提前释放资源
        } catch (Exception e) {
            LOG.error("JsonRpcServlet业务处理，获取请求的json字符串出错:{}", e);
        }finally {
            jsonParam = null; //提前释放资源
        }

        String remoteAddr = httpServletRequest.getRemoteAddr();
        int remotePort = httpServletRequest.getRemotePort();
        if(LOG.isDebugEnabled()){
            LOG.debug("JsonRpcServlet业务处理remoteAddr={}, remotePort={}", remoteAddr, remotePort);
        }
        handlerContext.setSysInfo(sysInfo);
        handlerContext.setRemoteAddr(remoteAddr);
        handlerContext.setRemotePort(remotePort);
        handlerContext.setType(HandlerContext.Type.JSON_RPC);

        // 在此处，设置traceId
        if(LOG.isInfoEnabled()){
            // With info logging off the context's trace id is never set and destTraceId stays
            // null.
            handlerContext.setTraceId(destTraceId);
        }
        if(LOG.isDebugEnabled()){
            LOG.debug("设置当前需要会话校验");
        }

        // Every JSON-RPC request is marked for session checking; QueryService copies this flag
        // into the query request after authorisation.
        handlerContext.setCheckSession(true);

        JsonRpcHandler jsonRpcHandler = new JsonRpcHandler();
        jsonRpcHandler.handler(outputStream, handlerContext, reqParamJSONObject);
        stopWatch.stop();
        if (LOG.isInfoEnabled()){
            LOG.info(StopWatchUtil.getMethodTimeStr("jsonRpcServlet",destTraceId,stopWatch));
        }

        if(LOG.isDebugEnabled()){
            LOG.debug("JsonRpcServlet业务处理<<<jsonParam:【{}】", jsonParam);
        }
        // Removes the session, including the traceId attribute, so the next call cannot reuse it;
        // skipped if the handler throws.
        httpServletRequest.getSession().invalidate(); //销毁会话,避免jsessionid同会话
    }
}

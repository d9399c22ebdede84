/*
 * Serves the cross-network query and operate endpoints and times each stage with a Spring
 * StopWatch. After input checks, each handler reads credentials from request attributes and
 * branches on RouteTransService.isGateway(). When that is false, it runs the app credential check,
 * app authentication and the resource checks before the route call; when it is true, it forwards
 * across the network directly. Exceptions become an error response from SbmaResponUtil.resError. A
 * finally block stops the running timer, writes an access log through DrsSodAppLogService when a
 * logFlag header is present, and logs the stage timings.
 */
package com.ralvalor.drs.ppc.api;

import com.alibaba.fastjson.JSON;
import com.ralvalor.drs.ppc.bean.AppBillInfoBean;
import com.ralvalor.drs.ppc.bean.UserBillInfoBean;
import com.ralvalor.drs.ppc.bean.req.ReqOperateParamBean;
import com.ralvalor.drs.ppc.bean.req.ReqParamBean;
import com.ralvalor.drs.ppc.bean.req.ReqQueryParamBean;
import com.ralvalor.drs.ppc.bean.res.ResDataBean;
import com.ralvalor.drs.ppc.bean.res.ResOperateDataBean;
import com.ralvalor.drs.ppc.bean.res.ResQueryDataBean;
import com.ralvalor.drs.ppc.common.SbmaResponUtil;
import com.ralvalor.drs.ppc.logs.DrsSodAppLogService;
import com.ralvalor.drs.ppc.service.AppAuthService;
import com.ralvalor.drs.ppc.service.CredentialCheckService;
import com.ralvalor.drs.ppc.service.ResAuthService;
import com.ralvalor.drs.ppc.service.RouteTransService;
import com.ralvalor.drs.util.RequestUtil;
import com.ralvalor.drs.util.SysInfoUtil;

import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.util.StopWatch;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/ppc")
public class GatewayController {

    private static final Logger logger = LoggerFactory.getLogger(GatewayController.class);

    @Autowired
    private RouteTransService routeTransService;

    @Autowired
    private ResAuthService resAuthService;

    @Autowired
    private AppAuthService appAuthService;

    @Autowired
    private DrsSodAppLogService drsSodAppLogService;

    @Autowired
    private CredentialCheckService credentialCheckService;

    @RequestMapping("/v1/interNetWorkQuery.do")
    @ResponseBody
    public ResDataBean<ResQueryDataBean> appQuery(@RequestBody ReqParamBean<ReqQueryParamBean> reqParamBean,
                                                  HttpServletRequest request
    ) {
        // These are declared before the try so that the finally block can pass them to the log
        // service; they stay null if the failure came before they were set.
        ResDataBean resDataBean = null;
        UserBillInfoBean userBillBean = null;
        AppBillInfoBean appBillBean = null;
        // One StopWatch per request. Each stage is started and stopped in turn, and the last stage
        // (route or forward) is left running for the finally block to stop.
        StopWatch watch = new StopWatch();
        try {
           watch.start("interNetWorkQuery-校验参数");
            if(logger.isDebugEnabled()) {
                logger.debug("终端请求参数:{}", JSON.toJSONString(reqParamBean));
            }
            // The limit is read in kilobytes and compared with the UTF-8 length of the bean
            // re-serialized to JSON, not the raw body bytes.
            Double maxRequestSize = SysInfoUtil.getSysInfo().getMaxRequestSize();
            int requestLength = JSON.toJSONString(reqParamBean).getBytes(StandardCharsets.UTF_8).length;
            // With maxRequestSize 2.0, the bound is 2048 bytes, and a 2048-byte serialization is
            // already rejected because the test is <=; a null, zero or negative setting turns the
            // check off.
            if(maxRequestSize != null && maxRequestSize > 0 && maxRequestSize*1024 <= requestLength) {
                throw new RuntimeException("[40001]: 请求体大小超出限制");
            }

            // This check runs only after the size check, which has already serialized
            // reqParamBean.
            if(reqParamBean == null) {
                throw new Exception("[40002]: 请求Body体参数为空或不正确");
            }

            // 用户凭证信息提取
            userBillBean = (UserBillInfoBean) request.getAttribute("userCredential");
            // getAttribute returns null for an attribute that was never set; the user bean is not
            // checked in this method, only passed on to routing and logging.
            String userBillStr = (String) request.getAttribute("user_bill_str");

            // 应用凭证信息提取
            appBillBean = (AppBillInfoBean) request.getAttribute("appCredential");
            String appBillStr = (String) request.getAttribute("app_bill_str");
            // The parameter stage is closed before branching, because StopWatch.start throws while
            // another task is still running.
            watch.stop();

            // 资源路由
            if (!routeTransService.isGateway()) {

                // checkAppCredential gets the parsed app bean and both raw credential strings; its
                // result is unused, so, like the later checks, it can stop the request only by
                // throwing.
                watch.start("appQuery-应用凭证校验");
                //应用凭证校验
                credentialCheckService.checkAppCredential(appBillBean, userBillStr, appBillStr);
                watch.stop();

                // 应用认证
                watch.start("interNetWorkQuery-应用认证");
                // appAuth runs only after the credential check has returned, on the same app bean.
                appAuthService.appAuth(appBillBean);
                watch.stop();
                // 资源状态检测
                watch.start("interNetWorkQuery-资源状态检测");
                // A null parameter throws here and ends in the error response, with the resource
                // stage still running.
                String dataObjId = reqParamBean.getParameter().getDataObjId();
                resAuthService.resAuth(dataObjId);
                watch.stop();

                // 路由调用
                watch.start("interNetWorkQuery-路由调用");
                // This route task is not stopped inside the try; the stop in finally closes it, as
                // it does for the forward branch.
                resDataBean = routeTransService.resRouteQuery(reqParamBean, userBillBean, appBillBean, appBillStr, userBillStr);
            } else {
                // 跨网转发
                watch.start("interNetWorkQuery-跨网转发");
                resDataBean = routeTransService.resNetworkQuery(reqParamBean, userBillBean, appBillBean, appBillStr, userBillStr);
            }
        } catch (Exception e) {
            // Any exception, including the 40001 and 40002 ones above, becomes an error response
            // built from its message; reqParamBean may be null here.
            resDataBean = SbmaResponUtil.resError(reqParamBean, e.getMessage());
        } finally {
            watch.stop();
            // Any non-empty logFlag header value turns on the access log, for error responses as
            // well as successful ones.
            String logFlag = RequestUtil.getHeaderData(request, "logFlag");
            if(!StringUtils.isEmpty(logFlag)) {
                watch.start("interNetWorkQuery-记录日志");
                // The credential beans are passed as read, so they are null when the failure came
                // before extraction.
                drsSodAppLogService.createQueryLog(reqParamBean, resDataBean, request, userBillBean, appBillBean);
                watch.stop();
            }
            if(logger.isInfoEnabled()) {
                // The total is the sum of all stage times, and getTaskInfo lists each stage's name
                // with its own time.
                logger.info("interNetWorkQuery-总耗时:{},各任务情况:{}",watch.getTotalTimeMillis(), JSON.toJSONString(watch.getTaskInfo()));
            }
        }
        if(logger.isDebugEnabled()) {
            logger.debug("interNetWork返回:{}",JSON.toJSONString(resDataBean));
        }
        return resDataBean;
    }

    /**
     * Same flow as the query endpoint, except that there is no request size limit and every
     * operation's data object is checked before routing.
     */
    @RequestMapping("/v1/interNetWorkOperate.do")
    @ResponseBody
    public ResDataBean<ResOperateDataBean> appOperate(@RequestBody ReqParamBean<ReqOperateParamBean> reqParamBean,
                                                      HttpServletRequest request
    ) {
        ResDataBean resDataBean = null;
        UserBillInfoBean userBillBean = null;
        AppBillInfoBean appBillBean = null;
        StopWatch watch = new StopWatch();
        try {
            watch.start("interNetWorkOperate-校验参数");
            if(logger.isDebugEnabled()) {
                logger.debug("终端请求参数:{}", JSON.toJSONString(reqParamBean));
            }
            // Unlike the query endpoint, nothing bounds the request size before this null check.
            if(reqParamBean == null) {
                throw new Exception("[40002]: 请求Body体参数为空或不正确");
            }

            // 用户凭证信息提取
            userBillBean = (UserBillInfoBean) request.getAttribute("userCredential");
            String userBillStr = (String) request.getAttribute("user_bill_str");

            // 应用凭证信息提取
            appBillBean = (AppBillInfoBean) request.getAttribute("appCredential");
            String appBillStr = (String) request.getAttribute("app_bill_str");
            watch.stop();

            // 资源路由
            if (!routeTransService.isGateway()) {

                // This stage uses the appOperate prefix, while the other stages use
                // interNetWorkOperate, so the timing log shows both names.
                watch.start("appOperate-应用凭证校验");
                //应用凭证校验
                credentialCheckService.checkAppCredential(appBillBean, userBillStr, appBillStr);
                watch.stop();

                // 应用认证
                watch.start("interNetWorkOperate-应用认证");
                appAuthService.appAuth(appBillBean);
                watch.stop();

                // 资源状态检测
                watch.start("interNetWorkOperate-资源状态检测");
                // Every operation's dataObjId is checked. An empty operations list throws
                // here and ends in the error response.
                String dataObjId = reqParamBean.getParameter().getOperations().get(0).getDataObjId();
                // Element 0 is checked first and the loop starts at index 1, so each element is
                // checked once, in order; the first check that throws stops the remaining checks
                // and the route call.
                resAuthService.resAuth(dataObjId);
                for (int i = 1; i < reqParamBean.getParameter().getOperations().size(); i++) {
                    resAuthService.resAuth(reqParamBean.getParameter().getOperations().get(i).getDataObjId());
                }
                watch.stop();
                // 路由调用
                watch.start("interNetWorkOperate-路由调用");
                // As in the query endpoint, this route task is closed by the stop in finally.
                resDataBean = routeTransService.resRouteOperate(reqParamBean, userBillBean, appBillBean, appBillStr, userBillStr);
            } else {
                // 跨网转发
                watch.start("interNetWorkOperate-跨网转发");
                resDataBean = routeTransService.resNetworkOperate(reqParamBean, userBillBean, appBillBean, appBillStr, userBillStr);
            }

        } catch (Exception e) {
            resDataBean = SbmaResponUtil.resError(reqParamBean, e.getMessage());
        } finally {
            // Stops whichever stage was running when the try ended, normally the route or forward
            // stage.
            watch.stop();
            String logFlag = RequestUtil.getHeaderData(request, "logFlag");
            if(!StringUtils.isEmpty(logFlag)) {
                watch.start("interNetWorkOperate-记录日志");
                // createOperateLog receives the same arguments that createQueryLog receives for
                // queries.
                drsSodAppLogService.createOperateLog(reqParamBean, resDataBean, request, userBillBean, appBillBean);
                watch.stop();
            }
            if(logger.isInfoEnabled()) {
                // The total here is labelled in ms, while the query endpoint prints the same value
                // with no unit.
                logger.info("interNetWorkOperate-总耗时:{}ms,各任务情况:{}",watch.getTotalTimeMillis(), JSON.toJSONString(watch.getTaskInfo()));
            }
        }

        if(logger.isDebugEnabled()) {
            // The full response is logged only at debug level, whereas the timing summary above
            // uses info.
            logger.debug("interNetWork返回:{}",JSON.toJSONString(resDataBean));
        }
        return resDataBean;
    }
}

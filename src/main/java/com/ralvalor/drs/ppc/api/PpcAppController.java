/*
 * Handles the two PPC application endpoints, one for queries and one for operations, and both
 * follow the same pipeline. Each reads the raw request body, rejects empty or oversized bodies,
 * parses it as JSON into a typed request bean and checks the required fields. It then takes the
 * credential beans and strings stored as request attributes and branches on
 * routeTransService.isGateway(). Outside gateway mode it checks the credential, then authorizes
 * the app, then checks each resource, then routes the call; in gateway mode it forwards the
 * request across networks without these checks. Any exception becomes an error response, and the
 * finally block writes an audit log (non-gateway only) and logs the per-step StopWatch timings.
 */
package com.ralvalor.drs.ppc.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.ralvalor.drs.ppc.bean.AppBillInfoBean;
import com.ralvalor.drs.ppc.bean.UserBillInfoBean;
import com.ralvalor.drs.ppc.bean.req.ReqOperateParamBean;
import com.ralvalor.drs.ppc.bean.req.ReqParamBean;
import com.ralvalor.drs.ppc.bean.req.ReqQueryParamBean;
import com.ralvalor.drs.ppc.bean.res.ResDataBean;
import com.ralvalor.drs.ppc.bean.res.ResOperateDataBean;
import com.ralvalor.drs.ppc.bean.res.ResQueryDataBean;
import com.ralvalor.drs.ppc.common.SbmaResponUtil;
import com.ralvalor.drs.ppc.intercept.LoggerTools;
import com.ralvalor.drs.ppc.logs.DrsSodAppLogService;
import com.ralvalor.drs.ppc.service.AppAuthService;
import com.ralvalor.drs.ppc.service.CredentialCheckService;
import com.ralvalor.drs.ppc.service.ResAuthService;
import com.ralvalor.drs.ppc.service.RouteTransService;
import com.ralvalor.drs.util.RequestUtil;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.util.SysInfoUtil;

import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StopWatch;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 应用 PPC请求 控制层
 *
 */
@Controller
@RequestMapping("/ppc")
public class PpcAppController {
    private static final Logger logger = LoggerFactory.getLogger(PpcAppController.class);

    @Autowired
    private AppAuthService appAuthService;

    @Autowired
    private ResAuthService resAuthService;

    @Autowired
    private RouteTransService routeTransService;

    @Autowired
    private DrsSodAppLogService drsSodAppLogService;

    @Autowired
    private CredentialCheckService credentialCheckService;

    /**
     * 查询接口
     */
    @RequestMapping("/v1/appQuery.do")
    @ResponseBody
    public ResDataBean<ResQueryDataBean> appQuery(HttpServletRequest request) {
        // Declared before the try so that the catch and finally blocks can use them; if validation
        // fails before the attributes are read, the audit log receives null beans.
        ResDataBean resDataBean = null;
        UserBillInfoBean userBillBean = null;
        AppBillInfoBean appBillBean = null;
        ReqParamBean<ReqQueryParamBean> reqParamBean = null;

        // Each pipeline step runs as a named StopWatch task, and at most one task is open at a
        // time.
        StopWatch watch = new StopWatch();
        try {
            watch.start("appQuery-校验参数");
            String jsonStr = RequestUtil.getRequestDataString(request);
            if (logger.isDebugEnabled()) {
                logger.debug("终端请求参数:{}", jsonStr);
            }
            // Both ServiceException and RuntimeException end up in the catch below, and the
            // bracketed code at the start of the message is passed to the error response.
            if (StringUtils.isEmpty(jsonStr)) {
                throw new ServiceException("[40002]: 请求Body体参数为空或不正确");
            }
            //请求体负载大小限制检查
            Double maxRequestSize = SysInfoUtil.getSysInfo().getMaxRequestSize();
            int requestLength = jsonStr.getBytes(StandardCharsets.UTF_8).length;
            // maxRequestSize is in kilobytes and a null or non-positive value turns the limit off;
            // with 2.0 the limit is 2048 bytes, and because the test is <=, a body of exactly 2048
            // UTF-8 bytes is already rejected.
            if (maxRequestSize != null && maxRequestSize > 0
                    && maxRequestSize * 1024 <= requestLength) {
                logger.error("[40001]: 请求体大小超出限制{},{}", requestLength, maxRequestSize * 1024);
                throw new ServiceException("[40001]: 请求体大小超出限制");
            }

            try {
                // The anonymous TypeReference keeps the generic parameter type, so "parameter" is
                // parsed as a ReqQueryParamBean and not as a plain map.
                reqParamBean = JSON.parseObject(jsonStr,
                        new TypeReference<ReqParamBean<ReqQueryParamBean>>() {
                        });
            } catch (Exception e) {
                throw new ServiceException("[40005]: 请求Body体参数不是JSON");
            }
            // 校验业务参数
            if (reqParamBean == null) {
                // Parsing can succeed and still yield null, for example when the body is the JSON
                // literal null.
                throw new RuntimeException("[40002]: 请求Body体参数为空或不正确");
            }

            if (reqParamBean.getParameter() == null) {
                throw new RuntimeException("[40023]: 请求Body中，parameter节点为空");
            }

            if (StringUtils.isEmpty(reqParamBean.getParameter().getDataObjId())) {
                throw new RuntimeException("[40003]: dataObjId(资源ID)为空");
            }

            // 获取前置处理的数据
            userBillBean = (UserBillInfoBean) request.getAttribute("userCredential");
            // These four attributes must already be on the request before this handler runs; a
            // value of the wrong type causes a ClassCastException, which the catch turns into an
            // error response.
            String userBillStr = (String) request.getAttribute("user_bill_str");
            appBillBean = (AppBillInfoBean) request.getAttribute("appCredential");
            String appBillStr = (String) request.getAttribute("app_bill_str");
            watch.stop();

            // isGateway() is called again in the finally block, so that call decides both the
            // check path and whether an audit log is written.
            if (!routeTransService.isGateway()) {
                if (logger.isDebugEnabled()) {
                    logger.debug("不跨网开始校验应用认证、资源认证......");
                }
                watch.start("appQuery-应用凭证校验");
                // The checks run in a fixed order: credential, then app authorization, then
                // resource state, and routing happens only if none of them throws.
                credentialCheckService.checkAppCredential(appBillBean, userBillStr, appBillStr);
                watch.stop();

                watch.start("appQuery-应用认证");
                // 应用认证
                appAuthService.appAuth(appBillBean);
                watch.stop();

                watch.start("appQuery-资源状态检测");
                // 检测资源状态
                String dataObjId = reqParamBean.getParameter().getDataObjId();
                resAuthService.resAuth(dataObjId);
                watch.stop();

                // This task is not stopped here; the stop in the finally block closes it once the
                // route call returns or throws.
                watch.start("appQuery-路由调用");
                // 资源路由
                resDataBean = routeTransService.resRouteQuery(reqParamBean, userBillBean, appBillBean, appBillStr, userBillStr);

            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("跨网无需校验应用认证、资源认证......");
                }
                // Gateway mode skips credential, app and resource checks entirely and leaves the
                // open task to the finally block.
                watch.start("appQuery-跨网转发");
                // 跨网转发
                resDataBean = routeTransService.resNetworkQuery(reqParamBean, userBillBean, appBillBean, appBillStr, userBillStr);
            }

        } catch (Exception e) {
            // reqParamBean may still be null here if the failure happened during reading or
            // parsing.
            resDataBean = SbmaResponUtil.resError(reqParamBean, e.getMessage());
        } finally {
            // Stops whichever task is still open: the routing or forwarding task on success, or
            // the step that threw.
            watch.stop();
            // Audit logging runs on success and on failure alike, but only outside gateway mode.
            if (!routeTransService.isGateway()) {
                watch.start("appQuery-记录日志"+ LoggerTools.get());
                // 记录审计日志
                drsSodAppLogService.createQueryLog(reqParamBean, resDataBean, request, userBillBean, appBillBean);
                watch.stop();
            }
                if (logger.isInfoEnabled()) {
                    // The total time covers every task recorded, including the audit log step.
                    logger.info("appQuery-总耗时:{}ms,各任务情况:{}", watch.getTotalTimeMillis(), JSON.toJSONString(watch.getTaskInfo()));
                }

        }
        if (logger.isDebugEnabled()) {
            logger.debug("ppcApp返回:{}", JSON.toJSONString(resDataBean));
        }
        return resDataBean;
    }

    /**
     * 操作接口
     */
    @RequestMapping("/v1/appOperate.do")
    @ResponseBody
    public ResDataBean<ResOperateDataBean> appOperate(HttpServletRequest request) {
        // Same state layout as appQuery, typed for the operation request and response beans.
        ResDataBean resDataBean = null;
        UserBillInfoBean userBillBean = null;
        AppBillInfoBean appBillBean = null;
        ReqParamBean<ReqOperateParamBean> reqParamBean = null;

        StopWatch watch = new StopWatch();
        try {
            watch.start("appOperate-校验参数");
            String jsonStr = RequestUtil.getRequestDataString(request);
            if (logger.isDebugEnabled()) {
                logger.debug("终端请求参数:{}", jsonStr);
            }
            if (StringUtils.isEmpty(jsonStr)) {
                throw new ServiceException("[40002]: 请求Body体参数为空或不正确");
            }

            //请求体负载大小限制检查
            Double maxRequestSize = SysInfoUtil.getSysInfo().getMaxRequestSize();
            int requestLength = jsonStr.getBytes(StandardCharsets.UTF_8).length;
            // Same kilobyte limit and inclusive comparison as in appQuery, but no error log is
            // written before the exception.
            if (maxRequestSize != null && maxRequestSize > 0
                    && maxRequestSize * 1024 <= requestLength) {
                throw new RuntimeException("[40001]: 请求体大小超出限制");
            }

            try {
                reqParamBean = JSON.parseObject(jsonStr,
                        new TypeReference<ReqParamBean<ReqOperateParamBean>>() {
                        });
            } catch (Exception e) {
                throw new ServiceException("[40005]: 请求Body体参数不是JSON");
            }
            // 校验业务参数
            if (reqParamBean == null) {
                throw new RuntimeException("[40002]: 请求Body体参数为空或不正确");
            }

            if (reqParamBean.getParameter() == null) {
                throw new RuntimeException("[40023]: 请求Body中，parameter节点为空");
            }

            // transaction accepts only 0 or 1; any other value, for example 2, is rejected with
            // code 40019.
            if (1 != reqParamBean.getParameter().getTransaction() && 0 != reqParamBean.getParameter().getTransaction()) {
                throw new RuntimeException("[40019]: 请求Body中，开启事务标记transaction节点值不正确");
            }

            // The operations list is validated here and then used again for the per-resource
            // checks after the attributes are read.
            List<ReqOperateParamBean.OperationsBean> operations = reqParamBean.getParameter().getOperations();
            if (CollectionUtils.isEmpty(operations)) {
                throw new RuntimeException("[40020]: 请求Body中，操作对象operations节点为空");
            }

            // Validation stops at the first bad entry, so a request with several invalid
            // operations reports only the first one.
            for (ReqOperateParamBean.OperationsBean bean : operations) {
                if (StringUtils.isEmpty(bean.getDataObjId())) {
                    throw new RuntimeException("[40003]: dataObjId(资源ID)为空");
                }
                // An operation whose operationType is 1 must carry a non-empty data list.
                if ((1 == bean.getOperationType() || 1 == bean.getOperationType()) && CollectionUtils.isEmpty(bean.getData())) {
                    throw new RuntimeException("[40022]: 操作对象operations中数据对象数组data为空");
                }
            }

            // 获取前置处理的数据
            userBillBean = (UserBillInfoBean) request.getAttribute("userCredential");
            String userBillStr = (String) request.getAttribute("user_bill_str");
            appBillBean = (AppBillInfoBean) request.getAttribute("appCredential");
            String appBillStr = (String) request.getAttribute("app_bill_str");
            watch.stop();

            // Same branch as appQuery: the full check chain runs outside gateway mode, and network
            // forwarding runs inside it.
            if (!routeTransService.isGateway()) {

                watch.start("appOperate-应用凭证校验");
                credentialCheckService.checkAppCredential(appBillBean, userBillStr, appBillStr);
                watch.stop();

                watch.start("appOperate-应用认证");
                // 应用认证
                appAuthService.appAuth(appBillBean);
                watch.stop();

                // resAuth is called once per operation in list order, so an operation list with a
                // bad resource fails before any routing.
                watch.start("appOperate-资源状态检测");
                // 检测资源状态
                for (ReqOperateParamBean.OperationsBean bean : operations) {
                    resAuthService.resAuth(bean.getDataObjId());
                }
                watch.stop();

                // As in appQuery, this task stays open until the finally block stops it.
                watch.start("appOperate-路由调用");
                // 资源路由
                resDataBean = routeTransService.resRouteOperate(reqParamBean, userBillBean, appBillBean, appBillStr, userBillStr);

            } else {
                watch.start("appOperate-跨网转发");
                // 跨网转发
                resDataBean = routeTransService.resNetworkOperate(reqParamBean, userBillBean, appBillBean, appBillStr, userBillStr);
            }

        } catch (Exception e) {
            // Any failure from validation, the checks, routing or forwarding becomes one error
            // response built from the message text.
            resDataBean = SbmaResponUtil.resError(reqParamBean, e.getMessage());
        } finally {
            watch.stop();
            // The audit record receives the response even when it is an error response built in
            // the catch.
            if (!routeTransService.isGateway()) {

                watch.start("appOperate-记录日志");
                // 记录审计日志
                drsSodAppLogService.createOperateLog(reqParamBean, resDataBean, request, userBillBean, appBillBean);
                watch.stop();
            }

                if (logger.isInfoEnabled()) {
                    logger.info("appOperate总耗时:{}ms,各任务情况{}", watch.getTotalTimeMillis(), JSON.toJSONString(watch.getTaskInfo()));
                }

        }
        if (logger.isDebugEnabled()) {
            logger.debug("ppcApp返回:{}", JSON.toJSONString(resDataBean));
        }
        // Returns the routed, forwarded or error response; each path assigns a value before this
        // point, unless resError itself returns null.
        return resDataBean;
    }

}

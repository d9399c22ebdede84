/*
 * Exposes two endpoints under /ppc/v1, one for queries and one for operations, and always answers
 * with a ResDataBean instead of letting an exception escape. Each handler logs the request body,
 * rejects a null body and reads four credential values from request attributes. It then branches
 * on RouteTransService.isGateway(). When that is false, it checks the referenced data objects with
 * ResAuthService and then calls the route method; when it is true, it forwards across the network
 * with no resource check. Any exception is turned into an error response by
 * SbmaResponUtil.resError, and the result is logged before it is returned.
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
import com.ralvalor.drs.ppc.service.ResAuthService;
import com.ralvalor.drs.ppc.service.RouteTransService;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/ppc")
public class CascadeController {

    private static final Logger logger = LoggerFactory.getLogger(CascadeController.class);

    @Autowired
    private RouteTransService routeTransService;

    @Autowired
    private ResAuthService resAuthService;

    /**
     * Mapped to /ppc/v1/casCadeQuery.do; unlike the gateway endpoint, it applies no size limit,
     * credential check or app authentication, only the resource check.
     */
    @RequestMapping("/v1/casCadeQuery.do")
    @ResponseBody
    public ResDataBean<ResQueryDataBean> appQuery(@RequestBody ReqParamBean<ReqQueryParamBean> reqParamBean,
                                                  HttpServletRequest request
    ) {
        ResDataBean<ResQueryDataBean> resDataBean;

        try {
            // The isInfoEnabled guard keeps the JSON serialization from running when info logging
            // is off.
            if(logger.isInfoEnabled()) {
                logger.info("终端请求参数:{}", JSON.toJSONString(reqParamBean));
            }

            // Thrown as a checked Exception so that it reaches the catch below and becomes an
            // error response whose text starts with the 40002 code.
            if(reqParamBean == null) {
                throw new Exception("[40002]: 请求Body体参数为空或不正确");
            }

            // 凭证信息提取
            UserBillInfoBean userBillBean = (UserBillInfoBean) request.getAttribute("userCredential");
            // getAttribute returns null for an attribute that was never set, and a value of
            // another type fails its cast and ends in the error response.
            String userBillStr = (String) request.getAttribute("user_bill_str");
            AppBillInfoBean appBillBean = (AppBillInfoBean) request.getAttribute("appCredential");
            String appBillStr = (String) request.getAttribute("app_bill_str");

            // 资源路由
            if (!routeTransService.isGateway()) {
                // A null parameter throws a NullPointerException here, which the catch also turns
                // into an error response; the return value of resAuth is not used, so only an
                // exception from it can stop the route call.
                String dataObjId = reqParamBean.getParameter().getDataObjId();
                // 资源状态检测
                resAuthService.resAuth(dataObjId);
                // 路由调用
                resDataBean = routeTransService.resRouteQuery(reqParamBean, userBillBean, appBillBean, appBillStr, userBillStr);
            } else {
                // 跨网转发
                resDataBean = routeTransService.resNetworkQuery(reqParamBean, userBillBean, appBillBean, appBillStr, userBillStr);
            }
        } catch (Exception e) {
            // reqParamBean may still be null here in the 40002 case, and the exception message
            // becomes the error text.
            resDataBean = SbmaResponUtil.resError(reqParamBean, e.getMessage());
        }
        if(logger.isInfoEnabled()) {
            // The response is logged whichever branch produced it, error responses included.
            logger.info("casCade返回:{}",JSON.toJSONString(resDataBean));
        }
        return resDataBean;
    }

    /**
     * Same flow as the query endpoint, but every operation in the list carries its own dataObjId.
     */
    @RequestMapping("/v1/casCadeOperate.do")
    @ResponseBody
    public ResDataBean<ResOperateDataBean> appOperate(@RequestBody ReqParamBean<ReqOperateParamBean> reqParamBean,
                                                      HttpServletRequest request
    ) {
        ResDataBean<ResOperateDataBean> resDataBean;
        try {
            if(logger.isInfoEnabled()) {
                logger.info("终端请求参数:{}", JSON.toJSONString(reqParamBean));
            }

            if(reqParamBean == null) {
                throw new Exception("[40002]: 请求Body体参数为空或不正确");
            }

            // 凭证信息提取
            UserBillInfoBean userBillBean = (UserBillInfoBean) request.getAttribute("userCredential");
            String userBillStr = (String) request.getAttribute("user_bill_str");
            AppBillInfoBean appBillBean = (AppBillInfoBean) request.getAttribute("appCredential");
            String appBillStr = (String) request.getAttribute("app_bill_str");

            // 资源路由
            if (!routeTransService.isGateway()) {
                // Every operation's dataObjId is checked. An empty operations list ends in the
                // error response of the route.
                // 资源状态检测
                for (ReqOperateParamBean.OperationsBean bean : reqParamBean.getParameter().getOperations()) {
                    // Checks run in list order; the first one that throws ends the loop, so later
                    // objects go unchecked and no route call is made.
                    resAuthService.resAuth(bean.getDataObjId());
                }
                // 路由调用
                resDataBean = routeTransService.resRouteOperate(reqParamBean, userBillBean, appBillBean, appBillStr, userBillStr);
            } else {
                // 跨网转发
                resDataBean = routeTransService.resNetworkOperate(reqParamBean, userBillBean, appBillBean, appBillStr, userBillStr);
            }

        } catch (Exception e) {
            resDataBean = SbmaResponUtil.resError(reqParamBean, e.getMessage());
        }

        if(logger.isInfoEnabled()) {
            logger.info("casCade返回:{}",JSON.toJSONString(resDataBean));
        }

        return resDataBean;
    }
}

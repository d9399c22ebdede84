/*
 * Exposes five HTTP endpoints that register, modify and delete data sources and register and
 * modify resources, each reading a JSON body wrapped in ReqParamBean and passing it to the
 * matching DrsSodService method. Every handler runs the same steps in order: it debug-logs the
 * serialized request, checks for a null request or null parameter through AssertUtil.validate,
 * calls the service, and wraps the outcome with SbmaResponUtil. Any Exception raised inside the
 * try block is caught and returned as an error response built from the request and the exception
 * message, so the handlers return a ResDataBean rather than letting the exception propagate.
 */
package com.ralvalor.drs.ppc.controller;

import com.alibaba.fastjson.JSON;
import com.ralvalor.drs.ppc.bean.SodDataSourceBean;
import com.ralvalor.drs.ppc.bean.SodResourceBean;
import com.ralvalor.drs.ppc.bean.req.ReqParamBean;
import com.ralvalor.drs.ppc.bean.res.ResDataBean;
import com.ralvalor.drs.ppc.common.SbmaResponUtil;
import com.ralvalor.drs.ppc.exception.AssertUtil;
import com.ralvalor.drs.ppc.service.DrsSodService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 数据源注册/修改/删除及资源注册/修改
 */
@Controller
public class DrsSodController {

    /**
     * Used only for debug output of incoming request payloads.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(DrsSodController.class);

    @Autowired
    private DrsSodService drsSodService;

    @RequestMapping(value = "/datasource/register.do", method = RequestMethod.POST)
    @ResponseBody
    public ResDataBean addDataSource(@RequestBody ReqParamBean<SodDataSourceBean> reqParamBean){
        // The level check skips the JSON serialization of the whole request when debug logging is
        // off.
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("@sbma 注册数据源:{}", JSON.toJSONString(reqParamBean));
        }
        try {
            // This check runs before the service call, so the service only sees a request whose
            // parameter was checked for null here.
            AssertUtil.validate(reqParamBean == null || reqParamBean.getParameter() == null, "参数不能为空!");
            drsSodService.addDataSource(reqParamBean);
            // On success the request bean is echoed back with null as the second argument.
            return SbmaResponUtil.resSuccess(reqParamBean, null);
        } catch (Exception e) {
            // The message may be null for exceptions created without one, and reqParamBean itself
            // may be null here.
            return SbmaResponUtil.resError(reqParamBean, e.getMessage());
        }
    }

    /**
     * No method attribute is set, so Spring maps this path for any HTTP method, unlike the
     * POST-only register endpoint above.
     */
    @RequestMapping(value = "/datasource/modify.do")
    @ResponseBody
    public ResDataBean updateDataSource(@RequestBody ReqParamBean<SodDataSourceBean> reqParamBean){
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("@sbma 修改数据源:{}", JSON.toJSONString(reqParamBean));
        }
        try {
            AssertUtil.validate(reqParamBean == null || reqParamBean.getParameter() == null, "参数不能为空!");
            drsSodService.updateDataSource(reqParamBean);
            return SbmaResponUtil.resSuccess(reqParamBean, null);
        } catch (Exception e) {
            return SbmaResponUtil.resError(reqParamBean, e.getMessage());
        }
    }

    /**
     * Like modify, this mapping accepts any HTTP method.
     */
    @RequestMapping(value = "/datasource/delete.do")
    @ResponseBody
    public ResDataBean delDataSource(@RequestBody ReqParamBean<SodDataSourceBean> reqParamBean){
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("@sbma 删除数据源:{}", JSON.toJSONString(reqParamBean));
        }
        try {
            AssertUtil.validate(reqParamBean == null || reqParamBean.getParameter() == null, "参数不能为空!");
            drsSodService.delDataSource(reqParamBean);
            return SbmaResponUtil.resSuccess(reqParamBean, null);
        } catch (Exception e) {
            return SbmaResponUtil.resError(reqParamBean, e.getMessage());
        }
    }

    /**
     * Same flow as the data source handlers, but typed to SodResourceBean and accepting any HTTP
     * method.
     */
    @RequestMapping(value = "/resource/register.do")
    @ResponseBody
    public ResDataBean addResource(@RequestBody ReqParamBean<SodResourceBean> reqParamBean){
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("@sbma 注册资源:{}", JSON.toJSONString(reqParamBean));
        }
        try {
            AssertUtil.validate(reqParamBean == null || reqParamBean.getParameter() == null, "参数不能为空!");
            drsSodService.addResource(reqParamBean);
            return SbmaResponUtil.resSuccess(reqParamBean, null);
        } catch (Exception e) {
            return SbmaResponUtil.resError(reqParamBean, e.getMessage());
        }
    }

    @RequestMapping(value = "/resource/modify.do")
    @ResponseBody
    public ResDataBean updateResource(@RequestBody ReqParamBean<SodResourceBean> reqParamBean){
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("@sbma 修改资源:{}", JSON.toJSONString(reqParamBean));
        }
        try {
            AssertUtil.validate(reqParamBean == null || reqParamBean.getParameter() == null, "参数不能为空!");
            drsSodService.updateResource(reqParamBean);
            return SbmaResponUtil.resSuccess(reqParamBean, null);
        } catch (Exception e) {
            return SbmaResponUtil.resError(reqParamBean, e.getMessage());
        }
    }

}

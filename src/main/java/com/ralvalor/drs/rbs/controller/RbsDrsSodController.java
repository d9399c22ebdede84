/*
 * Exposes two HTTP endpoints under /rbs-sod/datasource that take JSON request bodies, log them at
 * debug level, check the required parameter and pass the work to RbsResManager. Each handler wraps
 * the outcome in a ResDataBean through SbmaResponUtil, so a failure reaches the caller as an error
 * response carrying the exception message instead of propagating out of the controller.
 */
package com.ralvalor.drs.rbs.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;
import com.ralvalor.drs.ppc.bean.req.ReqParamBean;
import com.ralvalor.drs.ppc.bean.res.ResDataBean;
import com.ralvalor.drs.ppc.common.SbmaResponUtil;
import com.ralvalor.drs.ppc.exception.AssertUtil;
import com.ralvalor.drs.rbs.manager.RbsResManager;
import com.ralvalor.drs.rbs.vo.ResDealVo;
import com.ralvalor.drs.rbs.vo.ResDelVo;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * rbs同步drs的接口
 */
@Controller
@RequestMapping("/rbs-sod/datasource")
public class RbsDrsSodController {
    private static final Logger LOGGER = LoggerFactory.getLogger(RbsDrsSodController.class);

    @Autowired
    private RbsResManager rbsResManager;

    /**
     * 新增/修改数据源及资源
     */
    @RequestMapping("/register.do")
    @ResponseBody
    public ResDataBean addRsbRes(@RequestBody ReqParamBean<ResDealVo> reqParamBean){
        if (LOGGER.isDebugEnabled()){
            //日志中不输出密码
            SimplePropertyPreFilter passwordFilter = new SimplePropertyPreFilter();
            // With no target class set, the filter drops any property named password at every
            // level of the serialized graph, so the nested data source password never reaches the
            // log.
            passwordFilter.getExcludes().add("password");
            LOGGER.debug("@RBS 注册/修改资源组:{}", JSON.toJSONString(reqParamBean, passwordFilter));
        }

        // Any exception thrown in this block, from the validation or from the manager, is caught
        // below and returned as an error response with its message.
        try {
            //校验参数不能为空
            AssertUtil.validate((reqParamBean == null || reqParamBean.getParameter() == null), "参数不能为空!");

            //处理资源
            rbsResManager.dealRes(reqParamBean.getParameter());
            return SbmaResponUtil.resSuccess(reqParamBean, null);
        } catch (Exception e){
            return SbmaResponUtil.resError(reqParamBean, e.getMessage());
        }
    }

    /**
     * 删除资源组
     */
    @RequestMapping("/delete.do")
    @ResponseBody
    public ResDataBean delRsbRes(@RequestBody ReqParamBean<ResDelVo> reqParamBean){
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("@RBS 删除资源组:{}", JSON.toJSONString(reqParamBean));
        }

        // An empty dsId counts as missing too, because deleteRes keys the data source deletes and
        // the lookup of its resources on it.
        try {
            //校验参数不能为空
            AssertUtil.validate((reqParamBean == null || reqParamBean.getParameter() == null || StringUtils.isEmpty(reqParamBean.getParameter().getDsId())), "参数不能为空!");

            //删除资源
            rbsResManager.deleteRes(reqParamBean.getParameter().getDsId());
            return SbmaResponUtil.resSuccess(reqParamBean, null);
        } catch (Exception e){
            return SbmaResponUtil.resError(reqParamBean, e.getMessage());
        }
    }

}

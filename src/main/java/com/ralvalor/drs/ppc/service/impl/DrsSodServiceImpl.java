/*
 * Entry facade that passes the parameter of each request bean to the datasource or resource
 * service. Each failure is logged with its stack trace and rethrown with only its message. Every
 * method except updateResource rethrows as SbmaException; updateResource throws RuntimeException.
 */
package com.ralvalor.drs.ppc.service.impl;

import com.ralvalor.drs.ppc.bean.SodDataSourceBean;
import com.ralvalor.drs.ppc.bean.SodResourceBean;
import com.ralvalor.drs.ppc.bean.req.ReqParamBean;
import com.ralvalor.drs.ppc.exception.SbmaException;
import com.ralvalor.drs.ppc.service.DrsSodDataSourceService;
import com.ralvalor.drs.ppc.service.DrsSodResourceService;
import com.ralvalor.drs.ppc.service.DrsSodService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DrsSodServiceImpl implements DrsSodService {

    private static final Logger LOGGER = LoggerFactory.getLogger(DrsSodServiceImpl.class);

    /**
     * Handles register, modify and delete for datasources.
     */
    @Autowired
    private DrsSodDataSourceService drsSodDataSourceService;

    /**
     * Handles register and modify for resources. No resource delete is exposed here.
     */
    @Autowired
    private DrsSodResourceService drsSodResourceService;

    //注册数据源
    @Override
    public void addDataSource(ReqParamBean<SodDataSourceBean> reqParamBean) {
        try {
            drsSodDataSourceService.register(reqParamBean.getParameter());
        } catch (Exception e) {
            LOGGER.error("注册数据源异常:", e);
            throw new SbmaException(e.getMessage());
        }
    }

    //修改数据源
    @Override
    public void updateDataSource(ReqParamBean<SodDataSourceBean> reqParamBean) {
        try {
            drsSodDataSourceService.modify(reqParamBean.getParameter());
        } catch (Exception e) {
            LOGGER.error("修改数据源异常:", e);
            throw new SbmaException(e.getMessage());
        }
    }

    //删除数据源
    @Override
    public void delDataSource(ReqParamBean<SodDataSourceBean> reqParamBean) {
        try {
            drsSodDataSourceService.delete(reqParamBean.getParameter());
        } catch (Exception e) {
            LOGGER.error("删除数据源异常:", e);
            throw new SbmaException(e.getMessage());
        }
    }

    //注册资源
    @Override
    public void addResource(ReqParamBean<SodResourceBean> reqParamBean) {
        try {
            // register already converts failures to SbmaException, so the error logged here
            // carries the original message.
            drsSodResourceService.register(reqParamBean.getParameter());
        } catch (Exception e) {
            LOGGER.error("注册资源异常:", e);
            throw new SbmaException(e.getMessage());
        }

    }

    //修改资源
    @Override
    public void updateResource(ReqParamBean<SodResourceBean> reqParamBean) {
        try {
            drsSodResourceService.modify(reqParamBean.getParameter());
        } catch (Exception e) {
            LOGGER.error("修改资源异常:", e);
            // Unlike the other methods, this rethrows a plain RuntimeException carrying the
            // message of the SbmaException from modify.
            throw new RuntimeException(e.getMessage());
        }
    }
}

package com.ralvalor.drs.ppc.service;

import com.ralvalor.drs.ppc.bean.SodDataSourceBean;
import com.ralvalor.drs.ppc.bean.SodResourceBean;
import com.ralvalor.drs.ppc.bean.req.ReqParamBean;

/**
 * @Description:sod回调接口
 */
public interface DrsSodService {



    /**
     * 数据源注册
     * @param reqParamBean
     */
    void addDataSource(ReqParamBean<SodDataSourceBean> reqParamBean);


    /**
     * 数据源修改
     * @param reqParamBean
     */
    void updateDataSource(ReqParamBean<SodDataSourceBean> reqParamBean);


    /**
     * 数据源删除
     * @param reqParamBean
     */
    void delDataSource(ReqParamBean<SodDataSourceBean> reqParamBean);

    /**
     * 注册资源
     * @param reqParamBean
     */
    void addResource(ReqParamBean<SodResourceBean> reqParamBean);


    /**
     * 修改资源
     * @param reqParamBean
     */
    void updateResource(ReqParamBean<SodResourceBean> reqParamBean);

}

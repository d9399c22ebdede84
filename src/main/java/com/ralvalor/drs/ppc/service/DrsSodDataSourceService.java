package com.ralvalor.drs.ppc.service;

import com.ralvalor.drs.ppc.bean.SodDataSourceBean;

/**
 *@Description:数据源同步
 */
public interface DrsSodDataSourceService {

    /**
     * 数据源注册
     * @param sodDataSourceBean
     */
    void register(SodDataSourceBean sodDataSourceBean);
    /**
     * 数据源修改
     * @param sodDataSourceBean
     */
    void modify(SodDataSourceBean sodDataSourceBean);

    /***
     * 数据源删除
     * @param sodDataSourceBean
     */
    void delete(SodDataSourceBean sodDataSourceBean);
}

package com.ralvalor.drs.ppc.service;

import com.ralvalor.drs.ppc.bean.SodResourceBean;

/**
 * 接收sod资源信息
 */
public interface DrsSodResourceService {

    /**
     * 注册资源
     * @param sodResourceBean
     */
    void register(SodResourceBean sodResourceBean);

    /**
     * 修改资源
     * @param sodResourceBean
     */
    void modify(SodResourceBean sodResourceBean);
}

package com.ralvalor.drs.api.service;

import com.ralvalor.drs.bean.res.ResultBaseBean;

/**
 * 处理版本
 */
public interface ProcessVersionService {

    /**
     * 处理应用会话
     * @param version
     * @param resultBean
     */
    public void processInvalidSession(String version, ResultBaseBean resultBean);
}

/*
 * Decides whether an appkey may invoke the service by looking it up through DrsCacheService. Any
 * cached ThirdPartyAppInfo for the key yields true, and a null lookup yields false. No database
 * query is made here, so the answer depends only on what the cache returns.
 */
package com.ralvalor.drs.service.impl;

import com.ralvalor.basecode.db.HibernateUtil;
import com.ralvalor.drs.model.ThirdPartyAppInfo;
import com.ralvalor.drs.service.CheckThirdPartyAppInfoService;
import com.ralvalor.drs.service.DrsCacheService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 验证第三方应用信息
 */
@Component("checkThirdPartyAppInfoService")
public class CheckThirdPartyAppInfoServiceImpl implements CheckThirdPartyAppInfoService {
    /**
     * 日志
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(CheckThirdPartyAppInfoServiceImpl.class);
    
    /**
     * 数据库工具
     */
    @Autowired
    private HibernateUtil hu;
    
    /**
     * 缓存服务
     */
    @Autowired
    private DrsCacheService drsCacheService;
    /*
     * (non-Javadoc)
     * 
     * @see com.ralvalor.drs.service.CheckThirdPartyAppInfoService#checkHavePowerInvoke(java.lang.String)
     */
    @Override
    public boolean checkHavePowerInvoke(String appkey) {
    	LOGGER.info("appkey:{}", appkey);
    	//第三方应用信息
        ThirdPartyAppInfo entity = drsCacheService.getThirdPartyAppInfo(appkey);
        // A record being present is enough; none of its fields are inspected. The key is passed on
        // as received, so callers such as the query check pass "" in place of null.
        if(entity != null) { 
            return true;
        }
        return false;
    }

}

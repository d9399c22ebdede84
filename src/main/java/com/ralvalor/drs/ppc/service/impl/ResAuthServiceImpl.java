/*
 * Checks access to resources by throwing a RuntimeException with a coded message on failure and
 * returning normally on success. The single-argument check looks the resource up in
 * DrsCacheService and requires it to exist (30001) and to have status 4 (30002). The
 * three-argument check parses the whitelist property into a map on every call. An app with a
 * non-empty entry in that map skips the check; any other app needs a cached app/region/resource
 * record or fails with 30003.
 */
package com.ralvalor.drs.ppc.service.impl;

import com.ralvalor.drs.ppc.entity.SodAppRes;
import com.ralvalor.drs.ppc.entity.SodRes;
import com.ralvalor.drs.ppc.service.ResAuthService;
import com.ralvalor.drs.service.DrsCacheService;
import com.ralvalor.drs.util.StringUtil;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class ResAuthServiceImpl implements ResAuthService {

    private static final Logger logger = LoggerFactory.getLogger(ResAuthServiceImpl.class);


    @Autowired
    private DrsCacheService drsCacheService;
    /**
     * Raw whitelist text from the app.white.sheet property, converted to a map by
     * StringUtil.convertToMap on each call to the three-argument check.
     */
    @Value("${app.white.sheet}")
    private String WHITE_SHEET_APP;

    @Override
    public void resAuth(String resId) {
        if (logger.isInfoEnabled()) {
            logger.info("资源鉴权参数: resId:{}", resId);
        }
        try {
            SodRes sodRes = drsCacheService.getByResId(resId);
            if (sodRes == null) {
                if (logger.isErrorEnabled()) {
                    logger.error("资源:{}鉴权失败。资源不存在", resId);
                }
                throw new RuntimeException(String.format("[30001]: 请求的资源（%s）不存在", resId));
            }

            //资源状态须为4
            if (4 != sodRes.getStatus()) {
                if (logger.isErrorEnabled()) {
                    logger.error("资源:{}鉴权失败。资源状态:{}不正确,应该为：{}",
                            resId, sodRes.getStatus(), 4);
                }
                throw new RuntimeException(String.format("[30002]: 请求资源（%s）已下架", resId));
            }
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public void resAuth(String appId, String appRegionalismCode, String resId) {
        if (logger.isInfoEnabled()) {
            logger.info("资源鉴权参数: appId:{},appRegionalismCode:{},resId:{}", appId, appRegionalismCode, resId);
        }
        try {
            Map<String, String> map = StringUtil.convertToMap(WHITE_SHEET_APP);
            //应用在白名单中不做资源校验
            String key = map.get(appId);
            // StringUtils.isEmpty treats both an absent appId and one mapped to an empty string as
            // not whitelisted.
            if (StringUtils.isEmpty(key)) {
                // The binding is looked up by app id, regionalism code and resource id together,
                // so a missing record for any of the three combinations denies access.
                SodAppRes sodAppRes = this.drsCacheService.get(appId, appRegionalismCode, resId);
                if (sodAppRes == null) {
                    if (logger.isErrorEnabled()) {
                        logger.error("资源鉴权参数: appId:{},appRegionalismCode:{},resId:{} 资源校验失败", appId, appRegionalismCode, resId);
                    }
                    throw new RuntimeException(String.format("[30003]: 应用（[%s]）无权访问该资源（%s）", appId, resId));
                }
            } else {
                if (logger.isInfoEnabled()) {
                    logger.info("资源鉴权参数: appId:{},appRegionalismCode:{},resId:{} 应用在白名单不做资源校验", appId, appRegionalismCode, resId);
                }
            }
        } catch (Exception e) {
            throw e;
        }
    }

}

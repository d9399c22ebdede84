/*
 * Authenticates an application from its credential bean. An app id listed in the configured
 * whitelist passes at once. Otherwise the app id and org id must together resolve to a record
 * through the cache service, or a ServiceException with code 20001 is thrown. The whitelist is
 * parsed from the app.white.sheet property on first use and kept in a static map shared by every
 * instance.
 */
package com.ralvalor.drs.ppc.service.impl;

import com.ralvalor.drs.ppc.bean.AppBillInfoBean;
import com.ralvalor.drs.ppc.entity.SodApp;
import com.ralvalor.drs.ppc.service.AppAuthService;
import com.ralvalor.drs.service.DrsCacheService;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.util.StringUtil;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class AppAuthServiceImpl implements AppAuthService{

    private static final Logger LOGGER = LoggerFactory.getLogger(AppAuthServiceImpl.class);

    /**
     * Null means not yet built. Once filled it is never rebuilt, so a later change to the property
     * is not seen until the class is loaded again.
     */
    private static Map<String,String> WHITE_SHEET_APP_MAP = null;

    @Value("${app.white.sheet}")
    private String WHITE_SHEET_APP;

    @Autowired
    private DrsCacheService drsCacheService;

    @Override
    public void appAuth(AppBillInfoBean appBillInfoBean) throws ServiceException {

        AppBillInfoBean.CredentialBean.LoadBean.AppInfoBean appInfoBean = appBillInfoBean.getCredential().getLoad().getAppInfo();
        Map<String,String> map = getWhiteSheetAppMap();
        // The whitelist is keyed on app id alone. A blank mapped value is treated like a missing
        // entry, so such an id still goes through the cache check.
        String key = map.get(appInfoBean.getAppId());
        if(StringUtils.isNotBlank(key)){
            if(LOGGER.isDebugEnabled()){
                LOGGER.debug("应用id:{} 直接走白名单过滤",appInfoBean.getAppId());
            }
            return;
        }
        if(LOGGER.isDebugEnabled()){
            LOGGER.debug("应用id:{} OrgId:{}开始校验",appInfoBean.getAppId(),appInfoBean.getOrgId());
        }
        // Both ids must match. A null result means the app is unknown or disabled, as the error
        // text reports.
        SodApp sodApp = drsCacheService.getByAppIdRegCode(appInfoBean.getAppId(),appInfoBean.getOrgId());
        if(sodApp == null ){
            LOGGER.error("应用id:{} OrgId:{}开始校验 失败、没有该应用和OrgId",appInfoBean.getAppId(),appInfoBean.getOrgId());
            throw new ServiceException(String.format("[20001]: 应用认证失败,应用[%s]不存在或已被禁用",appInfoBean.getAppId()));
        }


    }

    /**
     * Builds the map from the injected property on the first call, so it must not run before
     * Spring has injected the value.
     */
    private Map<String,String> getWhiteSheetAppMap(){
        if(null == WHITE_SHEET_APP_MAP){
            WHITE_SHEET_APP_MAP = StringUtil.convertToMap(WHITE_SHEET_APP);
        }
        return WHITE_SHEET_APP_MAP;
    }
}

/*
 * Reads and writes third-party application records and their per-table permissions through
 * HibernateUtil named SQL and HQL queries. Lookups return the first matching row or null. Add,
 * update and delete report their outcome as a string code: "1" for success, "0" for a failed
 * write, and "-1" when another application already uses the same package. Add and update both run
 * the package-uniqueness query before they write, so that check has to stay ahead of the write.
 */
package com.ralvalor.drs.service.impl;

import com.ralvalor.basecode.db.HibernateUtil;
import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.model.AppTablePower;
import com.ralvalor.drs.model.ThirdPartyAppInfo;
import com.ralvalor.drs.service.AppManager;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;
import javax.xml.ws.WebServiceContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("appManager")
public class AppManagerImpl implements AppManager {
    
    /** 日志 */
    private static final Logger log = LoggerFactory.getLogger(AppManagerImpl.class);
    
    @Resource
    private WebServiceContext wctx;
    
    @Autowired
    private HibernateUtil hu;
    
    @Override
    public ThirdPartyAppInfo getAppInfoByKey(String appKey) {
        // If the key matches several records, only the first row is used; the method returns null
        // when HelpFunction.isEmpty reports no rows.
        List<ThirdPartyAppInfo> results = hu.getBeansByNamedSql("sql_getThirdPartyAppInfoByAppKey", new Object[] { appKey },
                "r", ThirdPartyAppInfo.class);
        if (HelpFunction.isEmpty(results)) {
            return null;
        }
        return results.get(0);
    }
    
    @Override
    public AppTablePower getPowerByAppIdAndTable(String appId, String localTable) {
        // The table name is bound before the app id, so this argument order has to match the
        // placeholders of the named query.
        List<AppTablePower> resultList = hu.getBeansByNamedSql("sql_get_byLocalTableNameAndAppKey", new Object[] { localTable, appId },
                "r", AppTablePower.class);
        if (resultList == null || resultList.isEmpty()) {
            return null;
        }
        return resultList.get(0);
    }
    
    @Override
    public List<AppTablePower> getPowerListByAppKey(String appId) {
        // The query's list is returned directly, with no empty or null handling here.
        return hu.getBeansByNamedSql("sql_get_ByAppKey", new Object[] { appId },
                "r", AppTablePower.class);
    }
    
    @Override
    public String addApp(ThirdPartyAppInfo thirdPartyAppInfo) {  
        // The uniqueness check is skipped when no package is set. Otherwise any existing record
        // with the same package yields "-1" and nothing is saved.
        if(!HelpFunction.isEmpty(thirdPartyAppInfo.getAppPkg())){
        	List<ThirdPartyAppInfo> appList = hu.getBeansByNamedHql("hql_getAppInfoByPkg",thirdPartyAppInfo.getAppPkg());
        if(!HelpFunction.isEmpty(appList))
        	return "-1";
        } 
        Object idu = hu.addOrUpdate(thirdPartyAppInfo);
        // A null id from addOrUpdate is treated as a failed save.
        if (idu == null) {
            return "0";
        } 
        return "1";
    }
     
    @Override
    public String updateApp(ThirdPartyAppInfo thirdPartyAppInfo) {
          
        if(!HelpFunction.isEmpty(thirdPartyAppInfo.getAppPkg())){
        	List<ThirdPartyAppInfo> appList = hu.getBeansByNamedHql("hql_getAppInfoByPkg",thirdPartyAppInfo.getAppPkg());
        if(!HelpFunction.isEmpty(appList))
        	if(appList.size()>=2 || (appList.size()==1 && !appList.get(0).getAppkey().equals(thirdPartyAppInfo.getAppkey()))){
        		return "-1";
        	}
 
        }   
        
        // Parameters are positional: new Date() supplies the time value at its slot, followed by
        // the package, with the appkey last.
        int i = hu.executeSql("sql_update_appinfo"  , new Object[] {thirdPartyAppInfo.getAppName(),thirdPartyAppInfo.getCompanyName(),
                thirdPartyAppInfo.getPhoneNo(),thirdPartyAppInfo.getStatus(),thirdPartyAppInfo.getAppType(),thirdPartyAppInfo.getAppLocation(),thirdPartyAppInfo.getAppDesc(),new Date(),thirdPartyAppInfo.getAppPkg(),thirdPartyAppInfo.getAppkey()});
        // Only a negative count counts as a failure, so an update that matches zero rows still
        // returns "1".
        if(i<0){
            return "0";
        }
        return "1";
    }

    @Override
    public String delApp(String appKey) {
        int i = hu.executeSql("sql_delete_appinfo"  , new Object[] {appKey});
        // As with update, deleting an appkey that matches no row still returns "1", because only a
        // negative count maps to "0".
        if(i<0){
            return "0";
        }
        return "1";
    }

}

/*
 * Serves third-party application records and their table permissions, reading through named
 * queries on HibernateUtil and through AppTablePowerService. Each method that returns normally
 * writes one audit record through SysLogService, with code "1" for success or "0" with the
 * exception message for failure. The write methods catch all exceptions so they can still log and
 * return a result. Create, update and delete first check package-name uniqueness where it applies.
 * On an agent type of 2 they then post to the back server as JSON and require a reply code of "1",
 * and only after that change the database and clear the DRS cache.
 */
package com.ralvalor.drs.dwr;

import com.alibaba.fastjson.JSON;
import com.ralvalor.basecode.db.HibernateUtil;
import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.httpClient.utils.HttpClientUtil;
import com.ralvalor.drs.init.SysInfo;
import com.ralvalor.drs.log.enums.LogModule;
import com.ralvalor.drs.log.enums.LogType;
import com.ralvalor.drs.log.service.SysLogService;
import com.ralvalor.drs.model.AppTablePower;
import com.ralvalor.drs.model.ThirdPartyAppInfo;
import com.ralvalor.drs.service.AppTablePowerService;
import com.ralvalor.drs.service.DrsCacheService;
import com.ralvalor.drs.util.BeanUtils;
import com.ralvalor.drs.util.JsonUtil;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.util.StringUtil;
import com.ralvalor.drs.util.SysInfoUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>App信息DWR</p>
 */
public class AppInfoDWR {
	
	private static Logger logger = LoggerFactory.getLogger(AppInfoDWR.class);

    /**
     * Serves both as the success code in audit records and as the enabled flag given to new apps;
     * deleteAppInfo reports success by comparing against it.
     */
    private static final String IF_ENABLE_1 = "1";
	
	/**
	 * These services are fetched once at class initialisation and shared by every instance of this
	 * class.
	 */
	private static final DrsCacheService DRS_CACHE_SERVICE = BeanUtils.getBean(DrsCacheService.class);
	
	private static final HibernateUtil hu = BeanUtils.getBean(HibernateUtil.class);
	
	private static final SysLogService sysLogService = BeanUtils.getBean(SysLogService.class);
	
	private static final AppTablePowerService appTablePowerService = BeanUtils.getBean(AppTablePowerService.class);
	
	/**
	 * 查询所有AppInfo信息
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<ThirdPartyAppInfo> getAllAppInfo() {
		List<ThirdPartyAppInfo> list = hu.getBeansByNamedHql("hql_getAllThirdPartyAppInfo");
        if(logger.isDebugEnabled()){
            logger.debug("\u62c9\u53d6\u6240\u6709app\u4fe1\u606f:[{}]", JSON.toJSONString(list));
        }
		sysLogService.createSysLog(LogType.QUERY, LogModule.APP_LOCALTABLE_POWER, "\u7b2c\u4e09\u65b9App\u5217\u8868\u67e5\u8be2", IF_ENABLE_1, "");
		return list;
	}
	
	
	/**
	 * 根据appKey查询AppInfo信息
	 * @param appKey 应用Key值
	 * @return
	 */
	public ThirdPartyAppInfo getByAppKey(String appKey) {
		// The named SQL takes the key as its only parameter and maps rows under alias "r" to
		// ThirdPartyAppInfo; the audit record is written before the empty check, so a miss is
		// logged with code "1" and returns null.
		List<ThirdPartyAppInfo> results = hu.getBeansByNamedSql("sql_getThirdPartyAppInfoByAppKey",
				new Object[] { appKey },"r",ThirdPartyAppInfo.class);
        if(logger.isDebugEnabled()){
            logger.debug("\u6839\u636eappKey\u83b7\u53d6AppInfo:[{}] + \u7684app\u4fe1\u606f[{}]",appKey, JSON.toJSONString(results));
        }
		sysLogService.createSysLog(LogType.QUERY, LogModule.APP_LOCALTABLE_POWER, "\u67e5\u8be2\u5e94\u7528\u4fe1\u606f", IF_ENABLE_1, "");
		if(results == null || results.isEmpty()) {
			return null;
		}else{
			return results.get(0);
		}
	}
	
	
	/**
	 * 根据appKey查询表权限列表
	 * @param appKey
	 * @return
	 */
	public List<AppTablePower> getAppTablePowerByAppKey(String appKey) {
		List<AppTablePower> result = appTablePowerService.getByAppKey(appKey);
        if(logger.isDebugEnabled()){
            logger.debug("\u6839\u636eappKey[{}]\u83b7\u53d6\u5bf9\u5e94\u7684\u8868\u6743\u9650 result:[{}]",appKey, JSON.toJSONString(result));
        }
        sysLogService.createSysLog(LogType.QUERY, LogModule.APP_LOCALTABLE_POWER, "\u67e5\u8be2\u5e94\u7528\u6743\u9650\u5217\u8868", IF_ENABLE_1, "");
		return result;
	}
	
	
	/**
	 * 保存表权限
	 * @param appKey
	 * @param localTableNames
	 * @return
	 */
	public String saveAppLocalTablePower(String appKey, List<String> localTableNames) {
        // Replaces the whole permission set: all rows for the key are removed before the new list
        // is added, and the cache is cleared only if both succeed; the returned text is the same
        // message passed to the audit record.
        String operateCode = IF_ENABLE_1;
        String operateErrMsg = "\u64cd\u4f5c\u6210\u529f";
        try {
            appTablePowerService.removeByAppKey(appKey);
            if(logger.isDebugEnabled()){
                logger.debug("\u91cd\u65b0\u7ed9APPKey\u4e3a[{}],\u5206\u914d\u8868\u6743\u9650\uff1a[{}]", appKey, JSON.toJSONString(localTableNames));
            }
            appTablePowerService.addList(localTableNames, appKey);
            DRS_CACHE_SERVICE.clearDrsCache();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            operateErrMsg = "\u7cfb\u7edf\u9519\u8bef";
            operateCode = "0";
        }
        sysLogService.createSysLog(LogType.MODIFY, LogModule.APP_LOCALTABLE_POWER, "\u4fee\u6539\u5e94\u7528\u6743\u9650", operateCode, operateErrMsg);
        return operateErrMsg;
	}

	
	/**
	 * 保存应用信息
	 * @param thirdPartyAppInfo
	 * @return
	 */
	public Map<String, Object> saveAppInfo(ThirdPartyAppInfo thirdPartyAppInfo) {
		Map<String, Object> retMap = new HashMap<String, Object>();
        String operateCode = IF_ENABLE_1;
        String operateErrMsg = "";
		// The key is always regenerated as a random UUID with its dashes removed (32 hex
		// characters), so any key on the incoming object is ignored; creation and update times
		// share one instant.
		thirdPartyAppInfo.setAppkey(UUID.randomUUID().toString().replace("-", ""));
		thirdPartyAppInfo.setIfEnable(IF_ENABLE_1);
		Date date = new Date();
		thirdPartyAppInfo.setCreateTime(date);
		thirdPartyAppInfo.setUpdateTime(date);
		try {
			// Any existing app with the same non-empty package name rejects the save; an empty
			// package name skips the check.
			if(!HelpFunction.isEmpty(thirdPartyAppInfo.getAppPkg())){
				List<ThirdPartyAppInfo> appList = hu.getBeansByNamedHql("hql_getAppInfoByPkg", thirdPartyAppInfo.getAppPkg());
				if(!HelpFunction.isEmpty(appList)){
					throw new ServiceException("\u5e94\u7528\u5305\u540d\u91cd\u590d\uff0c\u4fdd\u5b58\u5931\u8d25!");
				}
			}
			SysInfo sysInfo =  SysInfoUtil.getSysInfo();
			int agentType = sysInfo.getAgent();
			//agent=2时向DRS后置同步应用信息
			if(agentType == 2){
				// The back server is called before the local insert, so a rejection there, an
				// empty reply or a code other than "1" leaves the database untouched; the reply's
				// "msg" value becomes the error message.
				String jsonStr = JsonUtil.obj2FastJsonStr(thirdPartyAppInfo);
				String url = StringUtil.getBackServerPath(sysInfo.getHzjUrl()) + "/app/syncAddApp.do";
				String retJson = HttpClientUtil.postJson(url, jsonStr); 
				logger.debug("\u540c\u6b65app\u8fd4\u56de\u7684json\u5b57\u7b26\u4e32\u4e3a:{}", retJson);
				if(HelpFunction.isEmpty(retJson)){
					throw new ServiceException("drs\u540e\u7f6e\u8fd4\u56de\u4e3a\u7a7a\uff0c\u4fdd\u5b58\u5931\u8d25!");
				}
				Map<String, String> map = JsonUtil.fastJsonStr2Obj(retJson, Map.class);
				if(!"1".equals(map.get("code"))){
					throw new ServiceException(map.get("msg"));
				}
			}
			// A null from addOrUpdate counts as failure; the cache is cleared only after a
			// successful write.
			if (hu.addOrUpdate(thirdPartyAppInfo) != null) {
				retMap.put("flag", true);
				retMap.put("msg", "\u4fdd\u5b58\u6210\u529f!");
				DRS_CACHE_SERVICE.clearDrsCache();
			} else {	
				throw new ServiceException("\u4fdd\u5b58\u5931\u8d25");
			}
		} catch (Exception e) {
			retMap.put("flag", false);
            // For exceptions without a message, both "msg" and the audit message are null.
            retMap.put("msg", e.getMessage());
            operateCode = "0";
            operateErrMsg = e.getMessage();
		}
		sysLogService.createSysLog(LogType.ADD, LogModule.APP_MANAGER, "\u6dfb\u52a0\u5e94\u7528", operateCode, operateErrMsg);
		return retMap;
	}
	
	
	/**
	 * 删除appInfo信息
	 * @param appkey
	 * @return
	 */
	public boolean deleteAppInfo(String appkey) {
	    String operateCode = IF_ENABLE_1;
        String operateErrMsg = "";
		try {
			SysInfo sysInfo =  SysInfoUtil.getSysInfo();
			int agentType = sysInfo.getAgent();
			//agent=2时向DRS后置同步应用信息
			if(agentType == 2){
				// Only the key itself is serialised and sent to the back server.
				String jsonStr = JsonUtil.obj2FastJsonStr(appkey);
				String url = StringUtil.getBackServerPath(sysInfo.getHzjUrl()) + "/app/syncDelApp.do";
				String retJson = HttpClientUtil.postJson(url, jsonStr);
				logger.debug("\u540c\u6b65app\u8fd4\u56de\u7684json\u5b57\u7b26\u4e32\u4e3a:{}", retJson);
				if(HelpFunction.isEmpty(retJson)){
					throw new ServiceException("drs\u540e\u7f6e\u8fd4\u56de\u4e3a\u7a7a\uff0c\u5220\u9664\u5931\u8d25!");
				}
				Map<String, String> map = JsonUtil.fastJsonStr2Obj(retJson, Map.class);
				if(!"1".equals(map.get("code"))){
					throw new ServiceException(map.get("msg"));
				}
			}
			// Only a negative count is treated as failure, so deleting a key that matches no row
			// still reports success and clears the cache.
			int i = hu.executeSql("sql_delete_appinfo", new Object[] { appkey });
			if(i < 0){
				throw new ServiceException("\u5220\u9664\u5931\u8d25");
			}
			DRS_CACHE_SERVICE.clearDrsCache();
		} catch (Exception e) {
            operateCode = "0";
            operateErrMsg = e.getMessage();
		}
		sysLogService.createSysLog(LogType.DELETE, LogModule.APP_MANAGER, "\u5220\u9664\u5e94\u7528", operateCode, operateErrMsg);
		return IF_ENABLE_1.equals(operateCode);
	}

	/**
	 * 更新应用信息
	 * @param thirdPartyAppInfo
	 * @return
	 */
	public Map<String, Object> updateAppInfo(ThirdPartyAppInfo thirdPartyAppInfo) {
		Map<String, Object> retMap = new HashMap<String, Object>();
	    String operateCode = IF_ENABLE_1;
	    String operateErrMsg = "";
		try {
			if(!HelpFunction.isEmpty(thirdPartyAppInfo.getAppPkg())){
				List<ThirdPartyAppInfo> appList = hu.getBeansByNamedHql("hql_getAppInfoByPkg", thirdPartyAppInfo.getAppPkg());
				if(!HelpFunction.isEmpty(appList)){
					// The package name may belong only to this app: two or more matches always
					// fail, and a single match fails unless its key equals the incoming key, so
					// saving an app without changing its package passes.
					if(appList.size()>=2){
						logger.error("\u5e94\u7528\u5305\u540d\u91cd\u590d!");
						throw new ServiceException("\u5e94\u7528\u5305\u540d\u91cd\u590d\uff0c\u4fee\u6539\u5931\u8d25!");
					}else if(appList.size()==1 && !appList.get(0).getAppkey().equals(thirdPartyAppInfo.getAppkey())){
						logger.error("\u5e94\u7528\u5305\u540d\u91cd\u590d!");
						throw new ServiceException("\u5e94\u7528\u5305\u540d\u91cd\u590d\uff0c\u4fee\u6539\u5931\u8d25!");
					}
				}
			}
			SysInfo sysInfo =  SysInfoUtil.getSysInfo();
			int agentType = sysInfo.getAgent();
			//agent=2时向DRS后置同步应用信息
			if(agentType == 2){
				String jsonStr = JsonUtil.obj2FastJsonStr(thirdPartyAppInfo);
				String url = StringUtil.getBackServerPath(sysInfo.getHzjUrl()) + "/app/syncUpdateApp.do";
				String retJson = HttpClientUtil.postJson(url, jsonStr); 
				logger.debug("\u540c\u6b65app\u8fd4\u56de\u7684json\u5b57\u7b26\u4e32\u4e3a:{}", retJson);
				if(HelpFunction.isEmpty(retJson)){
					throw new ServiceException("drs\u540e\u7f6e\u8fd4\u56de\u4e3a\u7a7a\uff0c\u7f16\u8f91\u5931\u8d25!");
				}
				Map<String, String> map = JsonUtil.fastJsonStr2Obj(retJson, Map.class);
				if(!"1".equals(map.get("code"))){
					throw new ServiceException(map.get("msg"));
				}
			}
			// The parameter order must match the placeholders of sql_update_appinfo, with the key
			// last. Status, type and location must be numeric text, since Integer.valueOf
			// otherwise throws and the update is reported as failed. The update time is always the
			// current instant.
			int i = hu.executeSql("sql_update_appinfo",
					new Object[] {
					thirdPartyAppInfo.getAppName(), thirdPartyAppInfo.getCompanyName(),
					thirdPartyAppInfo.getPhoneNo(), Integer.valueOf(thirdPartyAppInfo.getStatus()),
					Integer.valueOf(thirdPartyAppInfo.getAppType()),Integer.valueOf(thirdPartyAppInfo.getAppLocation()), thirdPartyAppInfo.getAppDesc(),
					new Date(),thirdPartyAppInfo.getAppPkg(),thirdPartyAppInfo.getAppkey() });
			if(i < 0){
				throw new ServiceException("\u7f16\u8f91\u5931\u8d25!");
			}
			retMap.put("flag", true);
            retMap.put("msg", "\u4fee\u6539\u6210\u529f!");
            DRS_CACHE_SERVICE.clearDrsCache();
		} catch (Exception e) {
            retMap.put("flag", false);
            retMap.put("msg", e.getMessage());
            operateCode = "0";
            operateErrMsg = e.getMessage();
		}
		sysLogService.createSysLog(LogType.MODIFY, LogModule.APP_MANAGER, "\u7f16\u8f91\u5e94\u7528", operateCode, operateErrMsg);
		return retMap;
	}
}

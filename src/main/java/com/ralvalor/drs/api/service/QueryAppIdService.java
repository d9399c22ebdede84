/*
 * Resolves an app's appId from its package name. The session is checked first. Then the agent type
 * in sysInfo picks the route: a local named-HQL lookup for type 0, forwarding through
 * DrsToDrs.send for type 1, and for any other type forwarding only when the session still needs
 * checking or the local lookup finds nothing. A local hit takes the appkey of the first matching
 * row. Exceptions become code 2 results, with a ServiceException's message kept, and go through
 * ProcessVersionService.
 */
package com.ralvalor.drs.api.service;

import com.ralvalor.basecode.db.HibernateUtil;
import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.api.bean.SessionBean;
import com.ralvalor.drs.api.context.HandlerContext;
import com.ralvalor.drs.bean.req.queryAppId.QueryAppIdReqBean;
import com.ralvalor.drs.bean.res.queryAppId.QueryAppIdData;
import com.ralvalor.drs.bean.res.queryAppId.QueryAppIdResult;
import com.ralvalor.drs.model.ThirdPartyAppInfo;
import com.ralvalor.drs.util.BeanUtils;
import com.ralvalor.drs.util.ServiceException;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 查询appId接口
 * 
 */
public class QueryAppIdService implements ApiService<QueryAppIdReqBean, QueryAppIdResult> {

	private static final Logger log = LoggerFactory.getLogger(QueryAppIdService.class);
	/**
	 * Looked up once, when the class is first loaded, and shared by all instances.
	 */
	private static final ProcessVersionService processVersionService = BeanUtils.getBean(ProcessVersionService.class);

    @Override
	public QueryAppIdResult execute(HandlerContext context, QueryAppIdReqBean r) {
		try {
			// checkSession may clear the context's checkSession flag, and the next line copies it
			// onto the request. That flag chooses the branch in distributed mode and travels with
			// a forwarded request.
			checkSession(context, r);
			r.setCheckSession(context.isCheckSession());
			String pkg = r.getParams().getData().getAppPkg();
			log.debug("pkg=" + pkg);
			HibernateUtil hu = BeanUtils.getBean(HibernateUtil.class);
			int agentType = context.getSysInfo().getAgent();
			// The empty default means a type-0 lookup with no match still returns code 1, with the
			// "not found" message rather than an error.
			String appId = "";
			if(agentType == 0){ // 单一前置
				List<ThirdPartyAppInfo> appList = hu.getBeansByNamedHql("hql_getAppInfoByPkg", pkg);
				if(!HelpFunction.isEmpty(appList)){
					// When several rows match the package, only the first one's appkey is used.
					appId = appList.get(0).getAppkey();
					log.debug("appId=" + appId);
				}
			} else if(agentType == 1){ // 单一后置
				// The reply from send is returned as is, which is null when the back server gives
				// an empty reply, because send builds no fallback for this type.
				return DrsToDrs.send(r, QueryAppIdResult.class);
			} else { // 分布式, 需验证会话或本地未查到则发送至后置
				// Example: in distributed mode, session status 1 clears the flag, so the local
				// lookup runs; any status other than 1 or 2 leaves it set, so the request is
				// forwarded.
				if(r.isCheckSession()){
					return DrsToDrs.send(r, QueryAppIdResult.class);
				} else {
					List<ThirdPartyAppInfo> appList = hu.getBeansByNamedHql("hql_getAppInfoByPkg", pkg);
					if(HelpFunction.isEmpty(appList)){
						return DrsToDrs.send(r, QueryAppIdResult.class);
					} else {
						appId = appList.get(0).getAppkey();
						log.debug("appId=" + appId);
					}
				}
			}
			return bulidSuccResult(appId);
		} catch (Exception e) {
			log.error("查询appId出现异常", e);
			QueryAppIdResult resultBean = new QueryAppIdResult();
			resultBean.setCode(2);
		   	String errorMsg = "查询appId出现异常";
		   	if (e instanceof ServiceException) {
		   		errorMsg = e.getMessage();
		   	}
		   	resultBean.setMsg(errorMsg);
			String version = r.getParams().getData().getVersion();
			processVersionService.processInvalidSession(version, resultBean);
			return resultBean;
		}
	}

	/**
	 * 会话验证
	 * 
	 * @param context
	 * @param r
	 * @throws ServiceException
	 */
	private void checkSession(HandlerContext context, QueryAppIdReqBean r)
			throws ServiceException {
		// Checking happens only when the context asks for it. Status 1 clears the flag. Status 2
		// throws, and execute turns that into code 2 with "无效会话". Any other status leaves the flag
		// set.
		if (context.isCheckSession()) {
			CheckSessionPowerService checkSessionPowerService = new CheckSessionPowerService();
			SessionBean sessionBean = checkSessionPowerService.checkSession(r.getParams().getData().getSessionId(), context.getSysInfo().getAgent());
			if (sessionBean.getSessionStatus() == 1) {
				context.setCheckSession(false);
			} else if (sessionBean.getSessionStatus() == 2) {
				throw new ServiceException("无效会话");
			}
		}
	}

	/**
	 * 返回结果封装
	 * 
	 * @param appId
	 * @return
	 */
	private QueryAppIdResult bulidSuccResult(String appId){
		// Code 1 is set whether or not an appId was found; data is attached only for a non-empty
		// appId.
		QueryAppIdResult result = new QueryAppIdResult();
		result.setCode(1);
		if(!HelpFunction.isEmpty(appId)){
			QueryAppIdData data = new QueryAppIdData();
			data.setAppId(appId);
			result.setData(data);
			result.setMsg("查询appId成功");
		} else {
			result.setMsg("第三方应用不存在");
		}
		return result;
	}

}

/*
 * Returns the local tables an app may access, looked up by its appId. The session is checked
 * first, then the agent type in sysInfo picks the route. Type 0 runs the named SQL locally, and
 * type 1 always forwards through DrsToDrs.send. Any other type forwards when the session still
 * needs checking or the local query returns no rows, and otherwise uses the local rows.
 * bulidSuccResult turns each LocalTable's name and comment into a QueryAppPowerData entry.
 * Failures become code 2 results that go through ProcessVersionService with the request's version.
 */
package com.ralvalor.drs.api.service;

import com.ralvalor.basecode.db.HibernateUtil;
import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.api.bean.SessionBean;
import com.ralvalor.drs.api.context.HandlerContext;
import com.ralvalor.drs.bean.req.queryAppPower.QueryAppPowerReqBean;
import com.ralvalor.drs.bean.res.queryAppPower.QueryAppPowerData;
import com.ralvalor.drs.bean.res.queryAppPower.QueryAppPowerResult;
import com.ralvalor.drs.model.LocalTable;
import com.ralvalor.drs.util.BeanUtils;
import com.ralvalor.drs.util.ServiceException;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 查询app表权限接口
 * 
 */
public class QueryAppPowerService implements ApiService<QueryAppPowerReqBean, QueryAppPowerResult> {

	private static final Logger log = LoggerFactory.getLogger(QueryAppPowerService.class);
	/**
	 * Looked up once, when the class is first loaded, and shared by all instances.
	 */
	private static final ProcessVersionService processVersionService = BeanUtils.getBean(ProcessVersionService.class);

    @Override
	public QueryAppPowerResult execute(HandlerContext context, QueryAppPowerReqBean r) {
		try {
			// checkSession may clear the context's checkSession flag, and the next line copies it
			// onto the request; that flag chooses the branch in distributed mode.
			checkSession(context, r);
			r.setCheckSession(context.isCheckSession());
			String appId = r.getParams().getData().getAppId();
			log.debug("appId=" + appId);
			HibernateUtil hu = BeanUtils.getBean(HibernateUtil.class);
			int agentType = context.getSysInfo().getAgent();
			List<LocalTable> localTableList = null;
			if(agentType == 0){ // 单一前置
				// The named SQL takes the appId as its only parameter and maps rows under the
				// alias "lt" to LocalTable.
				localTableList = hu.getBeansByNamedSql("getLocalTableListByAppKey", new Object[]{appId}, "lt", LocalTable.class);
			} else if(agentType == 1){ // 单一后置
				// The reply from send is returned as is, which is null on an empty reply, because
				// send builds no fallback for this type.
				return DrsToDrs.send(r, QueryAppPowerResult.class);
			} else { // 分布式, 需验证会话或本地未查到则发送至后置
				if(r.isCheckSession()){
					return DrsToDrs.send(r, QueryAppPowerResult.class);
				} else {
					localTableList = hu.getBeansByNamedSql("getLocalTableListByAppKey", new Object[]{appId}, "lt", LocalTable.class);
					// In distributed mode, an empty local result means the back server is asked;
					// in type 0 it leads to a successful empty list instead.
					if(HelpFunction.isEmpty(localTableList)){
						return DrsToDrs.send(r, QueryAppPowerResult.class);
					}
				}
			}
			// Only the local paths reach this point; every forwarded request has already returned.
			return bulidSuccResult(localTableList);
		} catch (Exception e) {
			log.error("查询app本地表权限出现异常", e);
			QueryAppPowerResult resultBean = new QueryAppPowerResult();
			resultBean.setCode(2);
		   	String errorMsg = "查询app本地表权限出现异常";
		   	if (e instanceof ServiceException) {
		   		errorMsg = e.getMessage();
		   	}
		   	resultBean.setMsg(errorMsg);
			String version = r.getParams().getData().getVersion();
			// The code 2 result and the request's version go to processInvalidSession before the
			// result is returned.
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
	private void checkSession(HandlerContext context, QueryAppPowerReqBean r)
			throws ServiceException {
		// Checking happens only when the context asks for it. Status 1 clears the flag. Status 2
		// throws, and execute turns that into code 2 with "无效会话". Any other status leaves the flag
		// set, so a distributed request is forwarded.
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
	 * @param localTableList
	 * @return
	 */
	private QueryAppPowerResult bulidSuccResult(List<LocalTable> localTableList){
		QueryAppPowerResult result = new QueryAppPowerResult();
		result.setCode(1);
		List<QueryAppPowerData> dataList = new ArrayList<>();
		// Example: two local tables give two entries and the success message; a null or empty list
		// gives no entries, still with code 1, and the "no permission" message.
		if(!HelpFunction.isEmpty(localTableList)){
			for (LocalTable localTable : localTableList) {
				QueryAppPowerData data = new QueryAppPowerData();
				data.setReqObjId(localTable.getName()); // localtable表的表名
				data.setReqObjName(localTable.getComment()); // localtable表的注释
				dataList.add(data);
			}
			result.setMsg("查询app本地表权限成功");
		} else {
			result.setMsg("第三方app没有权限");
		}
		// Data is always a list, never null, even when it holds no entries.
		result.setData(dataList);
		return result;
	}

}

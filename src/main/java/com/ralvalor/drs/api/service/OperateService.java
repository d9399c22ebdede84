/*
 * Runs an operate request and turns the business layer's outcome into an OperateResultBean. The
 * request bean is converted to an ExtIDURequest, the session and power are checked, and context
 * flags and the appKey are copied onto the request. The request then goes, with the caller's
 * address, port and sysInfo, in a map to BusinessRequestService.exeIDU. A state of 1 becomes code
 * 2 with the error message. Otherwise the nested result is returned, or one is built from state
 * and errMsg. Exceptions become code 2 results that go through ProcessVersionService with the
 * request's version.
 */
package com.ralvalor.drs.api.service;

import com.ralvalor.drs.api.context.HandlerContext;
import com.ralvalor.drs.bean.req.operate.ExtIDURequest;
import com.ralvalor.drs.bean.req.operate.OperateReqBean;
import com.ralvalor.drs.bean.res.operate.ExtIDUResult;
import com.ralvalor.drs.bean.res.operate.OperateResBean;
import com.ralvalor.drs.bean.res.operate.OperateResultBean;
import com.ralvalor.drs.service.BusinessRequestService;
import com.ralvalor.drs.service.IDUResult;
import com.ralvalor.drs.util.BeanUtils;
import com.ralvalor.drs.util.ServiceException;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 操作接口
 * 
 */
public class OperateService implements ApiService<OperateReqBean, OperateResultBean> {

	private static final Logger log = LoggerFactory.getLogger(OperateService.class);
	/**
	 * Looked up once, when the class is first loaded, and shared by all instances.
	 */
	private static final ProcessVersionService processVersionService = BeanUtils.getBean(ProcessVersionService.class);

    @Override
	public OperateResultBean execute(HandlerContext context, OperateReqBean reqBean) {
		StopWatch clock = new StopWatch();
		clock.start();
		if (log.isDebugEnabled()) {
			log.debug("operate...");
		}
    	Map<String, Object> map = new HashMap<>();
    	map.put("remoteAddr", context.getRemoteAddr());
    	map.put("remotePort", context.getRemotePort());
		map.put("sysInfo", context.getSysInfo());
		ExtIDURequest iduRequest = reqBean.convertToIDURequest();
		map.put("idur", iduRequest);
		try {
			CheckSessionPowerService checkSessionPowerService = new CheckSessionPowerService();
			// The flags are copied from the context only after this check, so any values the check
			// sets on the context are what reach the request.
			checkSessionPowerService.checkSessionPower(context, reqBean.getParams().getData().getSessionId(), reqBean);
			iduRequest.setCheckSession(context.isCheckSession());
			iduRequest.setFoundDs(context.isFoundDs());
			iduRequest.setAppKey(context.getAppKey());
			BusinessRequestService businessRequestService = BeanUtils.getBean(BusinessRequestService.class);
			// The IDUResult is cast to ExtIDUResult. Any other implementation would throw, and the
			// catch block would report it as code 2.
			IDUResult iDUResult = businessRequestService.exeIDU(map);
			ExtIDUResult extIDUResult = (ExtIDUResult)iDUResult;
			if (extIDUResult.getState() == 1) {
				log.error("操作失败!");
				OperateResultBean resultBean = new OperateResultBean();
				resultBean.setCode(2);
				resultBean.setMsg(extIDUResult.getErrMsg());
				return resultBean;
			} else {
				OperateResBean operateResBean = extIDUResult.getOperateResBean();
				if (operateResBean == null) {
					// 处理类只给出录入结果(state/errMsg)时，以其作为操作结果
					OperateResultBean resultBean = new OperateResultBean();
					// State 1 is handled above, so state 0 maps to code 1 and any other state maps
					// to code 2.
					resultBean.setCode(extIDUResult.getState() == 0 ? 1 : 2);
					resultBean.setMsg(extIDUResult.getErrMsg());
					return resultBean;
				}
				return operateResBean.getResult();
			}
		} catch (Exception e) {
			log.error("操作出现异常", e);
		 	OperateResultBean resultBean = new OperateResultBean();
		   	resultBean.setCode(2);
		   	String errorMsg = "操作出现异常";
		   	// Only a ServiceException's message reaches the caller; every other exception gets the
		   	// generic text.
		   	if (e instanceof ServiceException) {
		   		errorMsg = e.getMessage();
		   	}
		   	resultBean.setMsg(errorMsg);
			String version = reqBean.getParams().getData().getVersion();
			// The code 2 result and the request's version go to processInvalidSession before the
			// result is returned.
			processVersionService.processInvalidSession(version, resultBean);
			return resultBean;
		} finally {
			clock.stop();
			if (log.isInfoEnabled()) {
				log.info("operate 执行时间:{}  ms", clock.getTime());
			}
		}
	}
}

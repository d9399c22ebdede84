/*
 * Spring MVC handler interceptor that only writes an info log line before the handler runs, after
 * it returns and when the request completes. It never blocks or changes a request.
 */
package com.ralvalor.prs.interceptor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

@Deprecated
public class DataSourceInterceptor implements HandlerInterceptor{
	private final static Logger log = LoggerFactory.getLogger(DataSourceInterceptor.class);

	@Override
	public void afterCompletion(HttpServletRequest arg0, HttpServletResponse arg1, Object arg2, Exception arg3)
			throws Exception {
		log.info("进入Interceptor.postHandle...");
	}

	@Override
	public void postHandle(HttpServletRequest arg0, HttpServletResponse arg1, Object arg2, ModelAndView arg3)
			throws Exception {
		log.info("进入Interceptor.postHandle...");
	}
	
	/**
	 * 请求拦截，仅记录日志并放行
	 */
	@Override
	public boolean preHandle(HttpServletRequest arg0, HttpServletResponse arg1, Object arg2) throws Exception {
		log.info("进入Interceptor.preHandle...");
		// Returning true lets the dispatcher go on to the handler and later callbacks, while false
		// would end the request here.
		return true;
	}

}

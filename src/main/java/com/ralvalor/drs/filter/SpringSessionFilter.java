/*
 * Requests whose servlet path contains any entry of the excludedUrls init-parameter skip the
 * delegated Spring Session filter and go straight to the rest of the chain. All other requests
 * pass through the delegate as usual.
 */
package com.ralvalor.drs.filter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.filter.DelegatingFilterProxy;

/**
 * spring session的过滤器 将配置的url排除
 */
public class SpringSessionFilter extends DelegatingFilterProxy {


	

	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain filterChain) throws ServletException, IOException {

		FilterConfig fc = super.getFilterConfig();

		// 配置的需要排除的url地址，注意格式不要有空格
		String params = fc.getInitParameter("excludedUrls");

		boolean monitorflag = false;

		// 如果配置有需要设置排除的url，当前请求是则不过拦截器
		if (StringUtils.isNotBlank(params)) {
			// Entries are not trimmed, so each one is compared exactly as written between the
			// commas.
			String[] patters = params.split(",");
			for (String p : patters) {
				String servletPath = ((HttpServletRequest) request)
						.getServletPath();
				// This is a substring match. For example, the entry "/monitor" excludes both
				// "/monitor/x" and "/a/monitor".
				if (servletPath.contains(p)) {
					monitorflag = true;
					break;
				}
			}
		}
		// 过滤对象
		if (monitorflag) {
			filterChain.doFilter(request, response);
		} else {
			// Non-excluded requests are handed to the proxy's target bean, which then continues
			// the chain.
			super.doFilter(request, response, filterChain);
		}

	}
}

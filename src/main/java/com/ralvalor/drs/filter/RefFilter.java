/*
 * Servlet filter that rejects two kinds of request by redirecting them to noPower.html. The first
 * has a Referer whose host is not this machine's local address. The second carries a jsessionid in
 * its URI that differs from its JSESSIONID cookie. All other requests go on down the chain.
 */
package com.ralvalor.drs.filter;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RefFilter implements Filter {
	
	private final static Logger log = LoggerFactory.getLogger(RefFilter.class);

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {

	}
	
	@Override
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
		HttpServletRequest httpServletRequest = (HttpServletRequest)servletRequest;
		HttpServletResponse httpServletResponse = (HttpServletResponse)servletResponse;
		
		String refer = httpServletRequest.getHeader("Referer");
		InetAddress addr = InetAddress.getLocalHost();
		String ip = addr.getHostAddress();

		// A request with no Referer skips this check. An unparseable Referer yields null, which
		// never equals the IP, so that request is redirected.
		if (null != refer && !ip.equals(refererHost(refer))) {
			log.error("#权限拦截失败 "+refer+":"+ip);
			httpServletResponse.sendRedirect(httpServletRequest.getContextPath() + "/noPower.html");
			return;
		}

		
		if (httpServletRequest.getRequestURI().contains("jsessionid=")) {
			// The id is everything after "jsessionid=" up to the end of the URI.
			String jsessionid = httpServletRequest.getRequestURI().substring((httpServletRequest.getRequestURI().indexOf("jsessionid=") + "jsessionid=".length()));
			Cookie[] cookies = httpServletRequest.getCookies();
			// Requests without cookies pass this check. If there are several JSESSIONID cookies,
			// every one of them must match the id in the URI.
			if (null != cookies && cookies.length > 0) {
				for (Cookie cookie : cookies) {
					if ("JSESSIONID".equals(cookie.getName())) {
						if (!cookie.getValue().equals(jsessionid)) {
							log.error("#权限拦截失败 "+cookie.getValue()+":"+jsessionid);
							httpServletResponse.sendRedirect(httpServletRequest.getContextPath() + "/noPower.html");
							return;
						}
					}
				}
			}
		}
		
		filterChain.doFilter(servletRequest, servletResponse);
	}

	private static String refererHost(String refer) {
		try {
			// getHost returns null for a relative reference such as "/app/x", so that Referer
			// fails the comparison above.
			return new URI(refer).getHost();
		} catch (URISyntaxException e) {
			return null;
		}
	}

	@Override
	public void destroy() {

	}
}

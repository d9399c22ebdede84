/*
 * Servlet filter that screens every request parameter against two case-insensitive patterns: one
 * for SQL keywords and markers, and one for script, event-handler and path markers. URIs
 * containing wbs skip all checks. A text/plain request is first wrapped in
 * RequestUtil.MyHttpRequest, and the wrapped request is the one screened. On any hit, AJAX callers
 * get a 400 status and others are redirected to noPower.html. When waf.xss.switch is on, .dwr
 * requests that are not white-listed then go on wrapped in DwrXssRequestWrapper.
 */
package com.ralvalor.drs.filter;

import com.ralvalor.agreement.config.SystemConfig;
import com.ralvalor.drs.filter.xss.DwrXssRequestWrapper;
import com.ralvalor.drs.util.RequestUtil;

import java.io.IOException;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InjectFilter extends HttpServlet implements Filter {

	/**suid*/
	private static final long serialVersionUID = 5286703103846683570L;


	private final static Logger log = LoggerFactory.getLogger(InjectFilter.class);

	private static final String COMMAND = "command";

	private static final String sqlReg ="(?:')|(?:--)|(/\\*(?:.|[\\n\\r])*?\\*/)|"+
			"(\\b(select|update|and|or|delete|insert|trancate|char|into|substr|ascii|declare|exec|count|alter|drop|execute"+
			"|having)\\b)";

	/**
	 * Apart from the src and onload forms, the alternatives have no word boundaries and match as
	 * plain substrings. For example, "description" is rejected because it contains "script",
	 * "inputName" is rejected because it contains "input", and any value with < or > or ".." is
	 * rejected.
	 */
	private static final String jsReg ="(script|src[\r\n]*=[\r\n]*(.*?)|eval\\((.*?)\\)|iframe|e\u00adxpression\\((.*?)\\)|javascript:|vbscript:" +
            "|onload(.*?)=|WEB-INF|web(.*?).xml|\\.\\.|Content-Type" +
			"|alert(.*?)|onclick|ondblclick|onerror|onkeydown|onload|onmousedown|onmousemove|" +
			"onmouseout|onmouseover|onmouseup|" +
			"onresize|onselect|onsubmit|onunload|onfocus|input|onblur|onchange|onabort|onkeypress|onkeyup|<|>)";

    /**sql注入正则*/
	private static final Pattern sqlPattern = Pattern.compile(sqlReg, Pattern.CASE_INSENSITIVE);

    /**js注入正则*/
	private static final Pattern jsPattern = Pattern.compile(jsReg,java.util.regex.Pattern.CASE_INSENSITIVE);

	/**
	 * 验证防sql注入
	 * @return true-安全;false存在注入
	 */
	private static boolean sqlValidate(String str) {
		// find() looks for a match anywhere in the value, not for a match of the whole string.
		Matcher matcher1 = sqlPattern.matcher(str);
		if (matcher1.find()) {
			log.warn("未通过sql注入校验："+str);
			return  false;
		}
		return true;
	}

	/**
	 * 验证防js注入
	 * @return true-安全;false存在注入
	 */
	private static boolean jsValidate(String str) {
		Matcher matcher = jsPattern.matcher(str);
		if (matcher.find()){
			log.warn("未通过js注入校验："+str);
			return false;
		}
		return true;

	}

	@Override
	public void init(FilterConfig fConfig) throws ServletException {

	}


	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
                         FilterChain filterchain) throws IOException, ServletException {
		HttpServletRequest req = (HttpServletRequest) request;
		String requestURI = req.getRequestURI();
		// This is a substring test, so any URI with wbs anywhere in it bypasses the injection and
		// XSS handling entirely.
		if (requestURI.indexOf("wbs")!=-1){
			filterchain.doFilter(request, response);
			return;
		}

		// The check is case-insensitive, so "text/plain;charset=UTF-8" is also wrapped before the
		// parameters are read.
		if (isTextContentType(req)){
			req = new RequestUtil.MyHttpRequest(req);
		}
		HttpServletResponse httpServletResponse = (HttpServletResponse) response;

		if(hasInject(req)){
			// This is true only when the header is present and equals XMLHttpRequest. Such callers
			// get a 400 status with no body, plus the Inject-param marker header that the page
			// script can look for.
			if (null == req.getHeader("X-Requested-With")?false:
				true&&"XMLHttpRequest".equals(req.getHeader("X-Requested-With"))){
					httpServletResponse.setStatus(400);
					//返回前端有inject的标识
					httpServletResponse.addHeader("Inject-param","Inject-param");
			}else{
				httpServletResponse.sendRedirect(req.getContextPath()+"/noPower.html");
			}
			// Returning here stops the chain, so a flagged request never reaches the application.
			return;
		}

		// The switch defaults to off when the key is missing.
		boolean xssCheckOn = SystemConfig.getInstance().getBoolean("waf.xss.switch", false);
		if (xssCheckOn && requestURI.endsWith(".dwr")) {
			// White-listed DWR endpoints go on unwrapped and without the X-XSS-Protection header.
			if (hitWhite(requestURI)) {
				filterchain.doFilter(request, response);
				return;
			}
			((HttpServletResponse) response).addHeader("X-XSS-Protection", "1; mode=block");
			DwrXssRequestWrapper dwrXssRequestWrapper = new DwrXssRequestWrapper(req);
			filterchain.doFilter(dwrXssRequestWrapper, response);
			return;
		}
		// On this path the chain receives the request object the filter was given, not the
		// text/plain wrapper built above.
		filterchain.doFilter(request, response);
	}

	private static final String WHITE_SPLIT = ";";
	private boolean hitWhite(String requestURI) {
		// The value is a semicolon-separated list of URI suffixes, for example "a.dwr;b.dwr".
		String config = SystemConfig.getInstance().getString("waf.xss.white.list");
		if (StringUtils.isBlank(config)) {
			return false;
		}
		String[] whiteList = config.split(WHITE_SPLIT);
		// split never returns null here. The length is 0 only when the value is made of semicolons
		// alone, such as ";;", because trailing empty strings are dropped.
		if (whiteList==null || whiteList.length==0) {
			log.warn("白名单配置异常! waf.xss.white.list={}", config);
			return false;
		}
		for (String white : whiteList) {
			if (requestURI.endsWith(white)) {
				return true;
			}
		}
		return false;
	}

	public boolean isTextContentType(HttpServletRequest request){
		String contentType = request.getContentType();
		if(StringUtils.isNotEmpty(contentType)){
			return contentType.toLowerCase().contains("text/plain");
		}
		return false;

	}

	/**
	 * Scans every value of every parameter except command, skipping blank ones. The JS pattern
	 * runs before the SQL one, and the first failing value returns true, so later parameters are
	 * not examined.
	 */
	private boolean hasInject(HttpServletRequest req) {

		Enumeration<String> names = req.getParameterNames();
		while (names.hasMoreElements()) {
			String name = names.nextElement().toString();

			//command参数不做注入校验
			if (COMMAND.equals(name)){
				continue;
			}

			String[] val = req.getParameterValues(name);
			for (String value : val) {
				if(StringUtils.isBlank(value)) {
					continue;
				}

				if (!jsValidate(value)){
					log.debug("字段:{}存在js注入:{}",name,value);
					return true;
				}
				if (!sqlValidate(value)){
					log.debug("字段:{}存在sql注入:{}",name,value);
					return true;
				}

			}
		}
		return false;
	}

}

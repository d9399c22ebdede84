/*
 * DWR call filter that enforces a CSRF token when waf.csrf.switch is on. For POST calls that carry
 * at least one parameter, the xCsrfToken request header must equal the xCsrfToken session
 * attribute. A request URI containing a whitelisted fragment is exempt. A failed check throws
 * ServletException, so the remote method is never invoked; all other calls go on to the chain.
 */
package com.ralvalor.drs.filter;

import com.ralvalor.agreement.config.SystemConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.directwebremoting.AjaxFilter;
import org.directwebremoting.AjaxFilterChain;
import org.directwebremoting.WebContextFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DwrSafeFilter implements AjaxFilter {
    private static final Logger logger = LoggerFactory.getLogger(DwrSafeFilter.class);

    // 白名单
    private static final List<String> whitelist = new ArrayList<>();

    static {
        // Entries are matched as substrings anywhere in the request URI, so every URI that
        // contains OutColumnCfg. or OutTableCfg. skips the token check.
        whitelist.add("OutColumnCfg.");
        whitelist.add("OutTableCfg.");
    }

    public void init(FilterConfig fConfig) throws ServletException {

    }


    @Override
    public Object doFilter(Object proxy, Method method,
                           Object[] params, AjaxFilterChain chain) throws Exception {
        HttpServletRequest request = WebContextFactory.get().getHttpServletRequest();

        // The switch is read from configuration on every call rather than once at startup.
        boolean csrfSwitch = SystemConfig.getInstance().getBoolean("waf.csrf.switch");

        if (csrfSwitch
                // 只在post请求情况下进行拦截
                && "POST".equalsIgnoreCase(request.getMethod())
                && (params != null && params.length > 0)) {

            // 请求头携带的csrf防御token
            String csrfHeaderToken = request.getHeader("xCsrfToken");
            // 从当前会话中取出csrf防御token
            String csrfToken = (String) request.getSession().getAttribute("xCsrfToken");
            // A session with no stored token rejects every call, including one with no header. A
            // session that does hold a token rejects a missing header, because equals(null) is
            // false.
            if ((csrfToken == null || !csrfToken.equals(csrfHeaderToken))
                    && (!isIgnore(request.getRequestURI()))) {
                logger.error("csrf拦截不通过:{}", method.getName());
                throw new ServletException("csrf校验不通过");
            }
        }

        // Only calls that passed the check, or were exempt from it, reach the next filter and the
        // target method.
        return chain.doFilter(proxy, method, params);
    }

    public void destroy() {

    }

    /**
     * 判断是否在白名单内
     */
    public boolean isIgnore(String uri) {
        for (String s : whitelist) {
            if (uri.contains(s)) {
                return true;
            }
        }
        return false;
    }

}

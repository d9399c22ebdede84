/*
 * Lets requests under "/admin" proceed only when they carry a token that still maps to a stored
 * user entry in Redis. The RedisTokenOperator bean is fetched from the root Spring context in
 * init, so the filter depends on that context being started first. Paths starting with
 * "/admin/public" skip the check. A missing token, a token with no stored value, or any exception
 * while checking ends the request with 401 before the chain runs. Every response gets a wildcard
 * CORS origin header.
 */
package com.ralvalor.drs.filter;

import com.ralvalor.drs.token.operator.RedisTokenOperator;
import com.ralvalor.drs.util.RequestUtil;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;
import org.springframework.web.context.WebApplicationContext;

/**
 * Filter
 */
@WebFilter(filterName = "securityFilter", urlPatterns = "/admin/*")
public class SecurityFilter implements Filter {
    protected Logger logger = LoggerFactory.getLogger(SecurityFilter.class);
    private WebApplicationContext webApplicationContext;
    private RedisTokenOperator tokenOperator;

    @Override
    public void init(FilterConfig filterConfig) {
        this.webApplicationContext = (WebApplicationContext) filterConfig.getServletContext()
                .getAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE);
        // The operator is fetched once here and reused across requests.
        this.tokenOperator = webApplicationContext.getBean(RedisTokenOperator.class);
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest request = new RequestUtil.MyHttpRequest((HttpServletRequest) req);
        HttpServletResponse response = (HttpServletResponse) resp;
        response.setHeader("Access-Control-Allow-Origin", "*");
        // Path info may be null for exact matches, so it is treated as empty; example: servlet
        // path "/admin" and path info "/public/login" give "/admin/public/login".
        String uri = request.getServletPath() + (request.getPathInfo() == null ? "" : request.getPathInfo());
        if (!uri.startsWith("/admin/public")) {
            try {
                String token = RequestUtil.getToken(request);
                if (StringUtils.isEmpty(token)) {
                    response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                    return;
                }
                // The prefix is joined with a colon, so the lookup key is "drs:user:token:"
                // followed by the token; with autoDelay on this lookup also extends the token's
                // expiry.
                Object userInfo = tokenOperator.get("drs:user:token", token);
                if (userInfo == null) {
                    response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                    return;
                }
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
                response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                return;
            }
        }
        chain.doFilter(request, response);
    }

    @Override
    public void destroy() {

    }
}

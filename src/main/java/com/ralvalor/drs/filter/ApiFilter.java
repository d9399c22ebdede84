/*
 * Guards every request whose path, after the context path is removed, starts with "/api" by
 * requiring a non-empty appId header. The appId is placed in a new HandlerContext and stored as
 * the request attribute "API_REQUEST_PARAM_KEY" for later handlers. A missing appId or any
 * exception during this step ends the request with 401 and does not call the rest of the chain.
 * Other paths pass straight through, and all responses get a wildcard CORS origin header.
 */
package com.ralvalor.drs.filter;

import com.ralvalor.drs.context.HandlerContext;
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
@WebFilter(filterName = "apiFilter", urlPatterns = "/api/*")
public class ApiFilter implements Filter {
    protected Logger logger = LoggerFactory.getLogger(ApiFilter.class);
    private WebApplicationContext webApplicationContext;

    @Override
    public void init(FilterConfig filterConfig) {
        // Reads the root Spring context that the servlet container holds under the standard
        // attribute name.
        webApplicationContext = (WebApplicationContext) filterConfig.getServletContext()
                .getAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE);
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest request = new RequestUtil.MyHttpRequest((HttpServletRequest) req);
        HttpServletResponse response = (HttpServletResponse) resp;
        // Set before any check, so the header is present even on 401 responses.
        response.setHeader("Access-Control-Allow-Origin", "*");
        // Example: context path "/drs" and URI "/drs/api/items" give "/api/items".
        String uri = request.getRequestURI().substring(request.getContextPath().length());
        if (uri.startsWith("/api")) {
            try {
                String appId = request.getHeader("appId");
                if (StringUtils.isEmpty(appId)) {
                    response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                    // Returning without calling the chain stops the request here with only the
                    // status set.
                    return;
                }
                HandlerContext context = new HandlerContext();
                context.setAppId(appId);
                request.setAttribute("API_REQUEST_PARAM_KEY", context);
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
                response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                return;
            }
        }
        // Passes the wrapped request on, not the original one.
        chain.doFilter(request, response);
    }

    @Override
    public void destroy() {

    }
}

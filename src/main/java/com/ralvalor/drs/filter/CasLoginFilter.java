/*
 * Servlet filter that completes a CAS login the first time the main page is requested. When the
 * container reports an authenticated remote user, the filter loads that user's roles and power
 * into the session. It then issues a fresh random token as the DRS_TOKEN cookie, stores the token
 * in Redis mapped to the user name with the same lifetime, and writes a login log entry. The Redis
 * and log beans come from the root Spring context in init, so init must run before doFilter.
 */
package com.ralvalor.drs.filter;

import com.ralvalor.agreement.config.SystemConfig;
import com.ralvalor.drs.log.enums.LogModule;
import com.ralvalor.drs.log.enums.LogType;
import com.ralvalor.drs.log.service.SysLogService;
import com.ralvalor.drs.util.CookieUtils;
import com.ralvalor.drs.util.RedisUtil;
import com.ralvalor.drs.util.UUIDUtils;
import com.ralvalor.powermanager.CheckUserRoleAndPower;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.util.StringUtils;
import org.springframework.web.context.WebApplicationContext;

public class CasLoginFilter implements Filter{
    private WebApplicationContext webApplicationContext;
    private RedisUtil redisUtil;
    private SysLogService sysLogService;
    @Override
    public void init(FilterConfig fConfig) throws ServletException {
        // If Spring's root context has not been registered, this attribute is null and the getBean
        // calls below fail with a NullPointerException.
        webApplicationContext = (WebApplicationContext) fConfig.getServletContext().getAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE);
        redisUtil = webApplicationContext.getBean(RedisUtil.class);
        sysLogService = webApplicationContext.getBean(SysLogService.class);
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest)req;
        HttpServletResponse response = (HttpServletResponse)res;
        HttpSession session=request.getSession();
        String uri = request.getRequestURI();
        String casName=request.getRemoteUser();
        // The match is a substring test on the URI, so any path containing main.jsp triggers the
        // login work. A null or empty remote user skips it, and so does every other page.
        if (uri.contains("main.jsp") && !StringUtils.isEmpty(casName)) {
            new CheckUserRoleAndPower().checkPower(session, casName);
            //生成新token并写入Cookie
            String token = UUIDUtils.getUUID();
            // The cookie carries only the bare token, so anything that looks the token up in Redis
            // must add this prefix itself.
            String tokenKey = "DRS_TOKEN:" + token;
            // token.expira is in minutes, while both the cookie max age and the Redis TTL take
            // seconds. A value of 30, for example, gives 1800 seconds for each, so the cookie and
            // the key expire together.
            int expira = SystemConfig.getInstance().getInt("token.expira");
            CookieUtils.addCookie(response, "DRS_TOKEN", token, expira * 60);
            // Redis
            redisUtil.STRINGS.setEx(tokenKey, expira * 60, casName);
            //登录日志
            sysLogService.createSysLog(LogType.LOGIN, LogModule.LOGIN, "CAS登录", "1", "");
        }
        // Every request continues down the chain, including the ones that just logged in.
        chain.doFilter(req, res);
    }
    @Override
    public void destroy() {

    }
}

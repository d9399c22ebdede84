/*
 * Checks each request against a login token. Paths in the exclusion list pass straight through.
 * For any other path, the DRS_TOKEN cookie is looked up in redis under the prefixed key. A hit
 * extends the key's expiry, stores the account in the session and the request, and continues the
 * chain. A miss clears the session attribute and ends the request with a redirect or a 401.
 * excludedUrls is filled once in init and is only read after that.
 */
package com.ralvalor.drs.filter;

import com.ralvalor.agreement.config.SystemConfig;
import com.ralvalor.drs.util.BeanUtils;
import com.ralvalor.drs.util.Const;
import com.ralvalor.drs.util.CookieUtils;
import com.ralvalor.drs.util.RedisUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 控制台登录校验过滤器。
 * <p>
 * 登录成功后 {@link com.ralvalor.drs.init.Login} 下发 cookie DRS_TOKEN，并在 redis 中保存
 * DRS_TOKEN:&lt;token&gt; = 用户账号(有效期 token.expira 分钟)。本过滤器据此识别登录用户：
 * 令牌有效时顺延有效期，把用户账号放入会话和请求的属性 DRS_USER_INFO(UserPowerFilter、
 * ModifyPasswdDWR 读取)；令牌无效时清除 DRS_USER_INFO，页面请求转到登录页，其他请求返回 401。
 * </p>
 * init-param excludedUrls：逗号分隔，请求路径(servletPath)以其中之一结尾时不校验(登录页等)。
 */
public class LoginTokenFilter implements Filter {

    private static final Logger log = LoggerFactory.getLogger(LoginTokenFilter.class);

    /**
     * Redis keys take the form "<DRS_TOKEN_KEY>:<token>", so the cookie value must be joined with
     * this prefix before lookup.
     */
    private static final String TOKEN_PREFIX = Const.DRS_TOKEN_KEY + ":";

    private final List<String> excludedUrls = new ArrayList<String>();

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        // Blank entries are dropped and the rest are trimmed. For example, "/index.jsp, ,/login"
        // gives ["/index.jsp", "/login"].
        String params = filterConfig.getInitParameter("excludedUrls");
        if (StringUtils.isNotBlank(params)) {
            for (String p : params.split(",")) {
                if (StringUtils.isNotBlank(p)) {
                    excludedUrls.add(p.trim());
                }
            }
        }
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) req;
        HttpServletResponse response = (HttpServletResponse) res;

        // pathInfo is appended so that prefix-mapped servlets are matched on the whole path. For
        // example, servletPath "/dwr" plus pathInfo "/call/plaincall/A.b.dwr" gives
        // "/dwr/call/plaincall/A.b.dwr".
        String path = request.getServletPath() + (request.getPathInfo() == null ? "" : request.getPathInfo());
        if (isExcluded(path)) {
            chain.doFilter(req, res);
            return;
        }

        String userId = null;
        String token = CookieUtils.getCookie(request, Const.DRS_TOKEN_KEY);
        if (StringUtils.isNotBlank(token)) {
            // The class carries no Spring annotation, so RedisUtil is fetched through BeanUtils on
            // each request instead of being injected.
            RedisUtil redisUtil = BeanUtils.getBean(RedisUtil.class);
            String tokenKey = TOKEN_PREFIX + token;
            userId = redisUtil.STRINGS.get(tokenKey);
            if (StringUtils.isNotBlank(userId)) {
                // 有操作即顺延登录有效期
                int expireMin = SystemConfig.getInstance().getInt(Const.DRS_TOKEN_EXPIRE_KEY);
                // This gives a sliding expiry: every authenticated request resets the full window.
                // The setting is in minutes and the call takes seconds, so 30 becomes 1800.
                redisUtil.KEYS.expired(tokenKey, expireMin * 60L);
            }
        }

        // getSession() creates a session when none exists, which includes requests that are about
        // to be rejected.
        HttpSession session = request.getSession();
        if (StringUtils.isBlank(userId)) {
            session.removeAttribute(Const.DRS_USER_INFO);
            if (log.isDebugEnabled()) {
                log.debug("未登录或登录已失效: {}", path);
            }
            // Page requests go to the login page under the context path. Any other request gets a
            // bare 401 status instead of HTML.
            if (isPage(path)) {
                response.sendRedirect(request.getContextPath() + "/index.jsp");
            } else {
                response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
            }
            return;
        }

        session.setAttribute(Const.DRS_USER_INFO, userId);
        request.setAttribute(Const.DRS_USER_INFO, userId);
        chain.doFilter(req, res);
    }

    private boolean isExcluded(String path) {
        for (String p : excludedUrls) {
            // Matching is by suffix, so "/index.jsp" also excludes "/admin/index.jsp".
            if (path.endsWith(p)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isPage(String path) {
        // "/" and "/a/b.html" count as pages, while "/dwr/call/plaincall/A.b.dwr" does not.
        return path.endsWith(".jsp") || path.endsWith(".html") || path.endsWith("/");
    }

    @Override
    public void destroy() {
    }
}

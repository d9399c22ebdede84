/*
 * Access filter for logged-in sessions, meaning those holding DRS_USER_INFO. Such a request is
 * allowed only when its path contains the URL of some Menu in the session's power list. The index,
 * index_sso, main, header and menu pages are always allowed. Denied requests are forwarded to a
 * no-power page, and sessions without DRS_USER_INFO pass unchecked.
 */
package com.ralvalor.drs.filter;

import com.ralvalor.powermanager.bean.Menu;

import java.io.IOException;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;

/**
 * 用户权限拦截过滤器
 */
public class UserPowerFilter implements Filter {

    public void destroy() {
    }

    public void doFilter(ServletRequest req, ServletResponse res,
                         FilterChain chain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest)req;
        // getSession() creates a session when none exists, so the real gate below is the
        // DRS_USER_INFO attribute.
        HttpSession session=request.getSession();
        String uri=getRequestPath(request);

        //检查用户访问权限
        if(session!=null && session.getAttribute("DRS_USER_INFO")!=null){
            // The tests use endsWith on the full context-relative path, so these frame pages are
            // allowed whatever menu rights the user holds.
            if (!uri.endsWith("/index.jsp") && !uri.endsWith("/index_sso.jsp") && !uri.endsWith("/main.jsp")  && !uri.endsWith("/header.jsp") && !uri.endsWith("/menu.jsp")) {
                List<Menu> power=(List<Menu>)session.getAttribute("power");
                boolean accreditAccess=false;
                // A missing or empty power list leaves accreditAccess false, so every page other
                // than the frame pages is denied.
                if (power!=null && power.size()>0) {
                    for (Menu menu : power) {
                        if (menu.getUrl() != null) {
                            // This is a substring match. For example, a menu URL of "/report"
                            // allows "/app/report/list.jsp" and also "/app/reportAdmin.jsp".
                            if (uri.indexOf(menu.getUrl()) >= 0) {
                                accreditAccess = true;
                                break;
                            }
                        }
                    }
                }
                if (!accreditAccess) {
                    String url = "/noPower.html";
                    // Any non-blank logOut system property switches the denial page to the SSO
                    // variant.
                    if(StringUtils.isNotBlank(System.getProperty("logOut"))){
                        url = "/noPower_sso.jsp";
                    }
                    // The forward happens server-side, so the browser keeps the requested URL
                    // while seeing the no-power page.
                    request.getRequestDispatcher(url).forward(req, res);
                    return;
                }
            }
        }

        chain.doFilter(req, res);
    }

    public void init(FilterConfig fConfig) throws ServletException {
    }

    /**
     * 取得容器解析后的请求路径（不含路径参数）
     */
    private static String getRequestPath(HttpServletRequest request) {
        // The container-decoded parts leave out ;parameters and the query string. For example,
        // "/app/x.jsp;jsessionid=abc?a=1" becomes "/app/x.jsp".
        String servletPath = request.getServletPath() == null ? "" : request.getServletPath();
        String pathInfo = request.getPathInfo() == null ? "" : request.getPathInfo();
        return request.getContextPath() + servletPath + pathInfo;
    }

}

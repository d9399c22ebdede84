/*
 * Filter for web-service requests. When openAccessRestrict is on, it requires a userid parameter
 * that names a WsAccount whose registered IP equals the remote address, and otherwise writes an
 * error text and stops. Requests that pass and whose URI contains /ws or /prs/ are forwarded to
 * the URI minus its first four characters. Everything else continues down the chain.
 */
package com.ralvalor.drs.filter;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.powermanager.UserPowerDao;
import com.ralvalor.powermanager.bean.WsAccount;
import com.ralvalor.powermanager.impl.UserPowerImpl;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Webservice 访问过滤器，可按账号和IP限制访问
 */
public class WebServiceWhiteFilter implements Filter {

    private static final Logger log = LoggerFactory.getLogger(WebServiceWhiteFilter.class);

    /**
     * One DAO instance is created at class load and shared by every request.
     */
    private static final UserPowerDao upd = new UserPowerImpl();

    /**
     * This flag is static, so it is shared by all instances and holds the value from the most
     * recent init call.
     */
    private static boolean openAccessRestrict = false;

    public void destroy() {
    }

    public void doFilter(ServletRequest req, ServletResponse res,
                         FilterChain chain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest)req;
        // The content type is set first, so that the error texts below are sent as UTF-8 HTML.
        res.setContentType("text/html;charset=UTF-8");

        String ip = request.getRemoteAddr();
        String userID = request.getParameter("userid");

        log.debug("ip="+ip + ",userid="+userID);
        if(openAccessRestrict){
            String err = null;
            WsAccount wa = null;
            // The assignment runs only for a non-empty userid, because of short-circuiting. An
            // unknown id yields null and is rejected the same way as a missing one.
            if(HelpFunction.isEmpty(userID) || (wa = upd.getWsAccount(userID)) == null){
                err = "非法用户访问";
                log.error(err);
                res.getWriter().write(err);
                res.getWriter().flush();
                res.getWriter().close();
                return;
            }else{
                // The comparison is an exact string test against getRemoteAddr. A client seen
                // through a proxy shows the proxy's address, and that address must be the one
                // registered.
                if(!ip.equals(wa.getUserIP())){
                    err = "非法IP【"+ip+"】访问";
                    log.error(err);
                    res.getWriter().write(err);
                    res.getWriter().flush();
                    res.getWriter().close();
                    return;
                }
            }
        }

        String uri=request.getRequestURI();
        // The substring test also matches paths such as "/wsx". The forward target drops the first
        // four characters, so "/drs/ws/Foo" becomes "/ws/Foo". That strips the context path only
        // when it is exactly four characters long.
        if (uri.indexOf("/ws") > -1 || uri.indexOf("/prs/") > -1) {
            // The forwarded request keeps the original query string and parameters; repeating the
            // query string on the forward path would give every query parameter twice (a=x&a=x, bound
            // as "x,x").
            request.getRequestDispatcher(uri.substring(4)).forward(request, res);
            return;
        }

        chain.doFilter(req, res);
    }

    //读取是否开启访问限制
    public void init(FilterConfig fConfig) throws ServletException {
        // The restriction is off unless the init-parameter enables it, since false is the default
        // passed in.
        openAccessRestrict = HelpFunction.getBoolean(fConfig.getInitParameter("openAccessRestrict"), false);
    }

}

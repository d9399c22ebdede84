/*
 * Servlet that handles logout and password login. Login state lives in the HTTP session, a
 * DRS_TOKEN cookie, and a Redis entry keyed DRS_TOKEN:<token> whose value is the account code. For
 * type 3 or 2, service ends the session, drops the cookie and the Redis entry, writes a log and
 * redirects. Otherwise it checks the one-time captcha, then the CSRF token when that check is
 * enabled, then checkUP for account, lock and password. On success it optionally clears the
 * account's other tokens, replaces the session, loads roles, issues a new token and forwards to
 * main.jsp. Failures forward to index.jsp.
 */
package com.ralvalor.drs.init;

import com.ralvalor.agreement.config.SystemConfig;
import com.ralvalor.drs.log.enums.LogModule;
import com.ralvalor.drs.log.enums.LogType;
import com.ralvalor.drs.log.service.SysLogService;
import com.ralvalor.drs.util.AESUtil;
import com.ralvalor.drs.util.BeanUtils;
import com.ralvalor.drs.util.CookieUtils;
import com.ralvalor.drs.util.RedisUtil;
import com.ralvalor.drs.util.RequestUtil;
import com.ralvalor.powermanager.CheckUserRoleAndPower;
import com.ralvalor.powermanager.UserPowerDao;
import com.ralvalor.powermanager.bean.User;
import com.ralvalor.powermanager.impl.UserPowerImpl;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * 每次登陆的业务处理
 */
public class Login extends HttpServlet {

    private static final Logger log = LoggerFactory.getLogger(Login.class);
    private static final long serialVersionUID = 1L;
    private static final String FLAG = "flag";
    private static final String ERR_MSG = "errMsg";
    private static final String NEED_CHANGE_PWD = "needChangePwd";

    private static final SysLogService sysLogService = BeanUtils.getBean(SysLogService.class);
    private static final RedisUtil redisUtil = BeanUtils.getBean(RedisUtil.class);

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Both doGet and doPost delegate to the overridden service method below.
        service(request, response);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        service(request, response);
    }

    /**
     * This overrides HttpServlet's protected dispatching method, so requests of every HTTP method
     * arrive here directly.
     */
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        HttpSession session = request.getSession();

        String type = request.getParameter("type");
        // The logout target comes from the logOut system property and falls back to /drs when that
        // is missing or empty.
        String logOutUrl = System.getProperty("logOut");
        logOutUrl = StringUtils.isEmpty(logOutUrl) ? "/drs" : logOutUrl;

        // Types 3 and 2 run the same steps and differ only in the description recorded in the
        // logout log.
        if (type != null && "3".equals(type)) {
            //请求登出
            session.invalidate();
            // The token is read before the cookie is removed, because removing it first would lose
            // the key needed to delete the Redis entry.
            String token = CookieUtils.getCookie(request, "DRS_TOKEN");
            String token_key = "DRS_TOKEN:" + token;
            //移除cookie
            CookieUtils.removeCookie(request, response, "DRS_TOKEN");
            //删除token
            redisUtil.delete(token_key);

            //记录登出日志
            sysLogService.createSysLog(LogType.LOGOUT, LogModule.LOGIN, "CAS登出", "1", "");
            redirect(response, logOutUrl);

            return;
        } else if (type != null && "2".equals(type)) {
            //请求登出
            session.invalidate();
            String token = CookieUtils.getCookie(request, "DRS_TOKEN");
            String token_key = "DRS_TOKEN:" + token;
            //移除cookie
            CookieUtils.removeCookie(request, response, "DRS_TOKEN");
            //删除token
            redisUtil.delete(token_key);

            //记录登出日志
            sysLogService.createSysLog(LogType.LOGOUT, LogModule.LOGIN, "登出", "1", "");
            redirect(response, logOutUrl);

            return;
        }

        // The captcha is removed from the session before the comparison, so each code serves
        // exactly one attempt, successful or not.
        String sessionVerificateCode = (String) session.getAttribute("vertificationCode");
        session.removeAttribute("vertificationCode");
        String verificateCode = request.getParameter("verificatecode");
        String code = request.getParameter("code");
        String command = request.getParameter("command");
        // The comparison ignores case, and an empty value on either side fails, so a request
        // without a captcha in the session cannot pass.
        if (StringUtils.isEmpty(verificateCode) || StringUtils.isEmpty(sessionVerificateCode)
                || !verificateCode.equalsIgnoreCase(sessionVerificateCode)) {
            log.debug(User.LoginErrorType.VERIFY_CODE_ERROR.getMsg());
            request.setAttribute("errMsg", User.LoginErrorType.VERIFY_CODE_ERROR.getMsg());
            request.getRequestDispatcher("/index.jsp").forward(request,response);
            return;
        }

        String _token = request.getParameter("_token");
        //对csrf进行拦截
        boolean csrfSwitch = SystemConfig.getInstance().getBoolean("waf.csrf.switch");
        // When enabled, _token must equal the session's xCsrfToken. A mismatch forwards to
        // index.jsp without setting errMsg.
        if (csrfSwitch) {
            String csrfToken = (String) session.getAttribute("xCsrfToken");
            if (csrfToken == null || !csrfToken.equals(_token)) {
                log.error("csrf 拦截!");
                request.getRequestDispatcher("/index.jsp").forward(request, response);
                return;
            }
        }

        // 校验账号密码
        Map<String, String> result = checkUP(code, command, verificateCode);

        if ("success".equals(result.get(FLAG))) {
            //移除已登录用户
            loginSingle(request, response, code);

            // The old session is discarded and a fresh one is created after authentication, and
            // that new session is the one passed to checkPower.
            session.invalidate();
            session = request.getSession(true);

            //校验用户角色和权限
            new CheckUserRoleAndPower().checkPower(session, code);

            // A UUID string has 36 characters including four dashes; without the dashes it becomes
            // a 32-character hex token.
            String sessionToken = UUID.randomUUID().toString().replace("-", "");
            // token.expira is in minutes, and both the cookie and the Redis entry receive
            // expireMin*60. For example, 30 minutes gives 1800.
            String token_key = "DRS_TOKEN:" + sessionToken;
            //get Token过期时间
            int expireMin = SystemConfig.getInstance().getInt("token.expira");
            //记录cookie
            CookieUtils.addCookie(response, "DRS_TOKEN", sessionToken, expireMin*60, RequestUtil.isHttps(request));
            //记录用户
            redisUtil.STRINGS.setEx(token_key, expireMin*60,code);
            request.setAttribute(NEED_CHANGE_PWD, result.get(NEED_CHANGE_PWD));
            // The login log is written after the forward returns.
            request.getRequestDispatcher("/main.jsp").forward(request, response);
            //记录登录日志
            sysLogService.createSysLog(LogType.LOGIN, LogModule.LOGIN, "登录", "1", "");
        } else {
            log.debug(ERR_MSG);
            request.setAttribute(ERR_MSG, result.get(ERR_MSG));
            request.getRequestDispatcher("/index.jsp").forward(request, response);
        }
    }

    /**
     * 校验账号密码
     */
    private Map<String, String> checkUP(String code, String command, String verificateCode) {
        // Every path returns this three-key map. FLAG stays "error" and NEED_CHANGE_PWD stays "0"
        // unless the checks run to the end, and the first failing check returns early with its
        // errMsg.
        Map<String, String> result = new HashMap<>(3);
        result.put(FLAG, "error");
        result.put(ERR_MSG, "");
        result.put(NEED_CHANGE_PWD, "0");

        if (StringUtils.isEmpty(code)) {
            result.put(ERR_MSG, User.LoginErrorType.ACCOUNT_NULL.getMsg());
            return result;
        }

        if (StringUtils.isEmpty(command)) {
            result.put(ERR_MSG, User.LoginErrorType.PWD_NULL.getMsg());
            return result;
        }

        UserPowerDao upd = new UserPowerImpl();
        User user = upd.getByUserId(code);
        if (user == null) {
            // An unknown account gets the same message as a wrong password.
            result.put(ERR_MSG, User.LoginErrorType.ACCOUNT_PWD_ERROR.getMsg());
            return result;
        }

        //登录锁状态判断
        boolean loginLock = SystemConfig.getInstance().getBoolean("login.lock.switch");
        int lockThreshold = SystemConfig.getInstance().getInt("login.lock.threshold");
        int lockTime = SystemConfig.getInstance().getInt("login.lock.time");
        // Null counters from the stored user count as 0, so a user with no history is never
        // locked.
        int errorTimes = user.getErrorTimes() == null ? 0 : user.getErrorTimes();
        long lockTimestamp = user.getLockTimestamp() == null ? 0 : user.getLockTimestamp();

        long currentTimeMillis = System.currentTimeMillis();

        // 登陆锁判断
        if (loginLock && currentTimeMillis < lockTimestamp) {
            // Remaining lock time is rounded up to whole minutes. For example, 90000 ms left gives
            // 1.5, which becomes 2.
            int needLockTime = (int)Math.ceil((lockTimestamp - currentTimeMillis) / (60 * 1000f));
            String errMsg = String.format(User.LoginErrorType.ACCOUNT_LOCK.getMsg(), needLockTime);
            result.put(ERR_MSG, errMsg);
            return result;
        }

        // 登陆密码判断
        command = AESUtil.AESDecrypt(command, getIv(verificateCode));
        // The submitted password is AES-decrypted with an IV built from the captcha. Its MD5 hex
        // is then compared with the stored password after that value is decrypted.
        if (!AESUtil.AESDecryptPass(user.getPassWord()).equals(DigestUtils.md5Hex(command))) {
            errorTimes++;
            if (loginLock) {
                // Reaching the threshold locks the account for lockTime minutes and resets the
                // counter. For example, with a threshold of 5 the fifth miss locks; after three
                // misses the message reports 5 - 3 = 2 attempts left.
                if (errorTimes >= lockThreshold) {
                    lockTimestamp = currentTimeMillis + lockTime * 60 * 1000;
                    user.setLockTimestamp(lockTimestamp);
                    errorTimes = 0;
                    String errMsg = String.format(User.LoginErrorType.ACCOUNT_LOCK.getMsg(), lockTime);
                    result.put(ERR_MSG, errMsg);
                } else {
                    String errMsg = String.format(User.LoginErrorType.PWD_ERROR_LOCK.getMsg(), lockThreshold - errorTimes);
                    result.put(ERR_MSG, errMsg);
                }

                user.setErrorTimes(errorTimes);
                upd.updateUser(user);
            } else {
                // With locking off, the incremented errorTimes is discarded and the user record is
                // not updated.
                result.put(ERR_MSG, User.LoginErrorType.ACCOUNT_PWD_ERROR.getMsg());
            }
            return result;
        }

        // 登陆成功，将错误次数设置为0
        if (user.getErrorTimes() != null && user.getErrorTimes() != 0) {
            user.setErrorTimes(0);
            upd.updateUser(user);
        }

        // 修改密码周期判断
        if (user.getLastChangePwdTimestamp() == null) {
            // With no recorded password change, the user is always asked to change the password.
            result.put(NEED_CHANGE_PWD, "1");
        } else {
            int changePwdThreshold = SystemConfig.getInstance().getInt("login.pwd.edit.time");
            // The threshold is in days and is cast to long before multiplying. For example, 90
            // days adds 7,776,000,000 ms.
            long changePwdTime = user.getLastChangePwdTimestamp() + (long)changePwdThreshold * 24 * 60 * 60 * 1000;
            result.put(NEED_CHANGE_PWD, (changePwdTime < System.currentTimeMillis() ? "1" : "0"));
        }

        result.put(FLAG, "success");
        return result;
    }

    /**
     * 移除该账号已登录的会话
     */
    private void loginSingle(HttpServletRequest httpRequest, HttpServletResponse httpResponse, String code) {
        // When enabled, this scans every DRS_TOKEN:* key and deletes each one whose value equals
        // this account code. It also removes the cookie from the current response.
        boolean loginSingle = SystemConfig.getInstance().getBoolean("login.single.switch");
        if (loginSingle) {
            //移除cookie
            CookieUtils.removeCookie(httpRequest, httpResponse, "DRS_TOKEN");
            //删除该账号的已登录对象(DRS_TOKEN:<token> 的值为账号)
            for (String tokenKey : redisUtil.KEYS.keys("DRS_TOKEN:*")) {
                if (code.equals(redisUtil.STRINGS.get(tokenKey))) {
                    redisUtil.delete(tokenKey);
                }
            }
        }
    }


    /**
     * The captcha is repeated four times, so a 4-character code such as ab12 yields the
     * 16-character ab12ab12ab12ab12.
     */
    private String getIv(String verificateCode) {
        return verificateCode + verificateCode + verificateCode + verificateCode;
    }

    /**
     * 判断token是否尚未登录
     */
    private boolean isFirstLogin(String _token) {
        // Returns true when Redis has no value, or an empty value, for this token's key.
        String token_key = "DRS_TOKEN:" + _token;
        String userInfo = redisUtil.STRINGS.get(token_key);

        return StringUtils.isEmpty(userInfo);
    }

    /**
     * Writes a small HTML page whose script navigates the parent window to url, so the redirect
     * also applies when the page is shown inside a frame.
     */
    private void redirect(HttpServletResponse response, String url) throws IOException {
        response.setCharacterEncoding("UTF-8");
        PrintWriter out = response.getWriter();
        out.println("<html>");
        out.println("<head>");
        out.println("<script type='text/javascript'>");
        out.println("parent.window.document.location.href='" + url + "';");
        out.println("</script>");
        out.println("</head>");
        out.println("</html>");
        out.close();
    }
}

/*
 * Reads, adds and removes cookies on a servlet request and response; every cookie written here
 * gets path "/" and HttpOnly, and removal writes an expiring cookie only when the request already
 * carries that name.
 */
package com.ralvalor.drs.util;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Cookie 工具。Cookie 路径统一为“/”，并设置 HttpOnly（页面脚本不可读取）。
 */
public class CookieUtils {

    /**
     * Browsers match a cookie by name and path, so removal must use this same path as adding;
     * otherwise the expiring cookie would not replace the stored one.
     */
    private static final String COOKIE_PATH = "/";

    private CookieUtils() {
    }

    /**
     * 读取 Cookie 值
     * @return 值，不存在时返回 null
     */
    public static String getCookie(HttpServletRequest request, String name) {
        Cookie[] cookies = request.getCookies();
        if (cookies == null) {
            return null;
        }
        for (Cookie cookie : cookies) {
            // A null name throws NullPointerException once the request has any cookie; with
            // duplicate names the first one in request order wins.
            if (name.equals(cookie.getName())) {
                return cookie.getValue();
            }
        }
        return null;
    }

    /**
     * 添加 Cookie
     * @param maxAge 有效期（秒），负数表示浏览器关闭即失效
     */
    public static void addCookie(HttpServletResponse response, String name, String value, int maxAge) {
        // The secure flag defaults to false, so the cookie is also sent over plain HTTP.
        addCookie(response, name, value, maxAge, false);
    }

    /**
     * 添加 Cookie
     * @param maxAge 有效期（秒），负数表示浏览器关闭即失效
     * @param secure 是否只在 HTTPS 下发送
     */
    public static void addCookie(HttpServletResponse response, String name, String value, int maxAge,
            boolean secure) {
        Cookie cookie = new Cookie(name, value);
        cookie.setPath(COOKIE_PATH);
        cookie.setMaxAge(maxAge);
        cookie.setHttpOnly(true);
        cookie.setSecure(secure);
        response.addCookie(cookie);
    }

    /**
     * 删除 Cookie（请求中带有该 Cookie 时，下发同名、同路径、有效期为 0 的 Cookie）
     */
    public static void removeCookie(HttpServletRequest request, HttpServletResponse response, String name) {
        if (getCookie(request, name) == null) {
            return;
        }
        Cookie cookie = new Cookie(name, "");
        cookie.setPath(COOKIE_PATH);
        // Max age 0 makes the browser delete the cookie at once.
        cookie.setMaxAge(0);
        cookie.setHttpOnly(true);
        response.addCookie(cookie);
    }
}

/*
 * Delegates to RequestUtil.getIp, so both names give the same client address for a request.
 */
package com.ralvalor.drs.util;

import javax.servlet.http.HttpServletRequest;

/**
 * IP 工具
 */
public class IpUtils {

    private IpUtils() {
    }

    /**
     * 客户端 IP，同 {@link RequestUtil#getIp(HttpServletRequest)}
     */
    public static String getIpAddr(HttpServletRequest request) {
        return RequestUtil.getIp(request);
    }
}

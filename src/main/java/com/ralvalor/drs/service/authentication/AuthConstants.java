/*
 * Integer status codes: 0 for success, 1xx for parameter and app-secret errors, 2xx for session
 * errors and 999 for unknown, plus a string success code for authentication replies.
 */
package com.ralvalor.drs.service.authentication;

public class AuthConstants {

    public static final int SUCCESS_CODE = 0;
    public static final int ERROR_PARAMEMPTY_CODE = 101;
    public static final int ERROR_APPSECRET_EMPTY_CODE = 102;
    public static final int ERROR_UNKNOW_CODE = 999;

    public static final int ERROR_SESSION_INVALID_CODE = 201;
    public static final int ERROR_SESSION_EXPIRE_CODE = 202;

    //////// 认证返回码
    public static final String SUCCESS_AUTH_CODE = "0";

}

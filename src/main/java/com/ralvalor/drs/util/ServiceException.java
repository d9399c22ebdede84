/*
 * Checked exception carrying only a message for service-related failures.
 */
package com.ralvalor.drs.util;

/**
 * 服务相关异常
 */
public class ServiceException extends Exception {
    private static final long serialVersionUID = -2840722008420950526L;

    public ServiceException(String msg) {
        super(msg);
    }
}

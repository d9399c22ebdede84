/*
 * Unchecked exception carrying only a message, thrown by AssertUtil.sysValidate.
 */
package com.ralvalor.drs.exception;

public class ServiceException extends RuntimeException {

    public ServiceException(String msg) {
        super(msg);
    }
}

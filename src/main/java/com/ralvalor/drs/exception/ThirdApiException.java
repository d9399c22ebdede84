/*
 * Unchecked exception carrying only a message, thrown by AssertUtil.apiValidate.
 */
package com.ralvalor.drs.exception;

public class ThirdApiException extends RuntimeException {
    public ThirdApiException(String msg) {
        super(msg);
    }
}

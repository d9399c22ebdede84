/*
 * Unchecked base for the threshold and request-parameter exceptions in this package, so throwing
 * them needs no throws clause. Each constructor passes its arguments straight to RuntimeException.
 */
package com.ralvalor.drs.exception;

/**
 * 日志审计异常
 *
 */
public class LogAuditException extends RuntimeException {

    private static final long serialVersionUID = 1L;
    
    public LogAuditException() {
    }

    /**
     * Lets the caller turn off suppression and stack-trace capture for this instance.
     */
    public LogAuditException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public LogAuditException(String message, Throwable cause) {
        super(message, cause);
    }

    public LogAuditException(String message) {
        super(message);
    }

    public LogAuditException(Throwable cause) {
        super(cause);
    }

}

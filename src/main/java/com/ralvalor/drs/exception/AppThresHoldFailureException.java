/*
 * Subtype of LogAuditException with only the implicit no-argument constructor, so it carries no
 * message.
 */
package com.ralvalor.drs.exception;

/**
 * 应用阀值达到失败数据的 异常信息<br>
 * <br>
 *
 */
public class AppThresHoldFailureException extends LogAuditException {
    private static final long serialVersionUID = 1L;
}

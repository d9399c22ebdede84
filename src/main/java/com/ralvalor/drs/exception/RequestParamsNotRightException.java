/*
 * Subtype of LogAuditException with only the implicit no-argument constructor, so it carries no
 * message.
 */
package com.ralvalor.drs.exception;

/**
 * 请求参数错误 的异常信息<br>
 * <br>
 *
 */
public class RequestParamsNotRightException extends LogAuditException {
    private static final long serialVersionUID = 1L;
}

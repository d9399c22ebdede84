/*
 * Stand-in for the DragonSoft RBSP node adapter client library (com.dragonsoft.node.adapter.*,
 * com.dragonsoft.pci.*), written from its callers in this project; it talks to the stand-in server
 * in stubs/.
 */
package com.dragonsoft.pci.exception;

/**
 * A failed call through the node adapter. The error code is the node's (reply header
 * X-RBSP-ErrorCode); it is null when the call failed before the node answered.
 */
public class InvokeServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String errorCode;

    public InvokeServiceException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public InvokeServiceException(String errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}

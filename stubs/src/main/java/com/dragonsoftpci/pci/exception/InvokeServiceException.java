/*
 * Stand-in for the DragonSoft PCI task-bus client library (com.dragonsoftpci.pci.*), written from
 * its callers in this project; it talks to the stand-in server in stubs/.
 */
package com.dragonsoftpci.pci.exception;

/**
 * A failed call on the PCI bus. The error code is the one the bus reported (header
 * X-PCI-ErrorCode of the reply); it is null when the call failed before the bus answered
 * (connection refused, time-out, unreadable reply).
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

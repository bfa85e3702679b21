package com.installshield.wizard.service;

/**
 * Stand-in for the host framework's service error: a code and a message, or the cause it wraps.
 */
public class ServiceException extends Exception {
    private final int code;

    public ServiceException(int code, String message) {
        super(message);
        this.code = code;
    }

    /**
     * A wrapped cause carries no code of its own, so the code is 0.
     */
    public ServiceException(Throwable cause) {
        super(cause);
        this.code = 0;
    }

    public int getCode() {
        return code;
    }
}

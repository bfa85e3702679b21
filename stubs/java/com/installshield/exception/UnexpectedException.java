package com.installshield.exception;

/**
 * Stand-in for the host framework's unchecked wrapper of an error that a caller cannot handle.
 */
public class UnexpectedException extends RuntimeException {
    public UnexpectedException(Throwable cause) {
        super(cause);
    }
}

package com.installshield.util;

/**
 * Stand-in for the host framework's command result: the exit code and what went to stderr.
 */
public class CommandResult {
    private final int exitCode;
    private final String stderr;

    public CommandResult(int exitCode, String stderr) {
        this.exitCode = exitCode;
        this.stderr = stderr;
    }

    public int getExitCode() {
        return exitCode;
    }

    public String getStderr() {
        return stderr;
    }
}

package com.installshield.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the host framework's command runner: starts the process and waits for it.
 */
public class CommandUtils {
    /**
     * stdout is dropped and stderr kept for the result.
     */
    public static CommandResult executeCommand(String command, String[] args) throws IOException, InterruptedException {
        List<String> line = new ArrayList<>();
        line.add(command);
        line.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(line).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        String stderr = new String(process.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
        return new CommandResult(process.waitFor(), stderr);
    }
}

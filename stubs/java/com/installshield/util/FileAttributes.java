package com.installshield.util;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the host framework's file attributes: a plain holder of permission flags.
 */
public class FileAttributes {
    private final Set<Integer> flags = new HashSet<>();

    public void setFlag(int flag, boolean on) {
        if (on) {
            flags.add(flag);
        } else {
            flags.remove(flag);
        }
    }

    public boolean isFlagSet(int flag) {
        return flags.contains(flag);
    }
}

package com.installshield.boot;

/**
 * Stand-in for the host framework's file name helpers.
 */
public class CoreFileUtils {
    /**
     * The path with the separator at its end, added only where it is not there yet.
     */
    public static String appendSeparator(String path, String separator) {
        return path.endsWith(separator) ? path : path + separator;
    }
}

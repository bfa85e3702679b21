package com.installshield.wizard.platform.common.util;

import com.installshield.util.FileAttributes;

/**
 * Stand-in for the host framework's Unix file attributes: converts between a Unix mode and the
 * permission flags of a FileAttributes, so that a round trip keeps the mode.
 */
public class GenericUnixFileAttributes {
    public static final int S_ISUID = 04000;
    public static final int S_ISGID = 02000;
    public static final int S_ISVTX = 01000;
    public static final int S_IRUSR = 0400;
    public static final int S_IWUSR = 0200;
    public static final int S_IXUSR = 0100;
    public static final int S_IRGRP = 040;
    public static final int S_IWGRP = 020;
    public static final int S_IXGRP = 010;
    public static final int S_IROTH = 04;
    public static final int S_IWOTH = 02;
    public static final int S_IXOTH = 01;

    private static final int[] BITS = {S_ISUID, S_ISGID, S_ISVTX, S_IRUSR, S_IWUSR, S_IXUSR,
        S_IRGRP, S_IWGRP, S_IXGRP, S_IROTH, S_IWOTH, S_IXOTH};

    /**
     * fileName names the file that the mode was read from; the flags come from the mode alone.
     */
    public static FileAttributes getAttributeObject(String fileName, int mode) {
        FileAttributes attributes = new FileAttributes();
        for (int bit : BITS) {
            attributes.setFlag(bit, (mode & bit) != 0);
        }
        return attributes;
    }

    public static int getMode(FileAttributes attributes) {
        int mode = 0;
        for (int bit : BITS) {
            if (attributes.isFlagSet(bit)) {
                mode |= bit;
            }
        }
        return mode;
    }
}

package com.installshield.wizard.service.system;

import java.io.File;

/**
 * Stand-in for the host framework's system utility service: queued files are deleted when the JVM
 * exits.
 */
public class PureJavaSystemUtilServiceImpl implements SystemUtilService {
    public void deleteFileOnExit(String fileName) {
        new File(fileName).deleteOnExit();
    }
}

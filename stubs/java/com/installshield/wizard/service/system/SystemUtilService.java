package com.installshield.wizard.service.system;

/**
 * Stand-in for the host framework's system utility service, registered as "systemUtilService".
 */
public interface SystemUtilService {
    void deleteFileOnExit(String fileName);
}

package com.installshield.product;

import java.util.Date;

/**
 * Stand-in for the host framework's software object: the getters that a registry reads. Option
 * and status codes are -1 when not set.
 */
public interface SoftwareObject {
    SoftwareObjectKey getKey();

    boolean isActive();

    Date getDateBuilt();

    String getDescription();

    String getDisplayName();

    int getInstallFailureOption();

    int getReplaceFailureOption();

    String getInstallLocation();

    int getInstallStatus();

    String getLocale();

    String getProductNumber();

    boolean isPubliclyShareable();

    String getName();

    int getRemoveOption();

    int getReplaceOption();

    String getUninstaller();

    String getVendor();

    String getVendorWebsite();

    String[] getSources();

    SoftwareVersion[] getCompatibleVersions();

    SoftwareObjectKey[] getParents();

    SoftwareObjectReference[] getRequired();
}

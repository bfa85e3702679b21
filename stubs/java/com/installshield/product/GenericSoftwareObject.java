/*
 * Each getter backed by a field returns the stored reference as it was set, without copying the
 * arrays or the Date, so a caller that later changes an array it passed in changes what this
 * object reports.
 */
package com.installshield.product;

import java.util.Date;

/**
 * Stand-in for the host framework's software object bean. Option and status codes are -1 until
 * set. Only the setters that the example and the tests use to build their input are here; the
 * other getters give the unset value.
 */
public class GenericSoftwareObject extends ProductBean implements SoftwareObject {
    private SoftwareObjectKey key;
    private String name;
    private String displayName;
    private String vendor;
    private String installLocation;
    private Date dateBuilt;
    private int installFailureOption = -1;
    private int removeOption = -1;
    private int installStatus = -1;
    private String[] sources;
    private SoftwareVersion[] compatibleVersions;

    public SoftwareObjectKey getKey() {
        return key;
    }

    public void setKey(SoftwareObjectKey key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getInstallLocation() {
        return installLocation;
    }

    public void setInstallLocation(String installLocation) {
        this.installLocation = installLocation;
    }

    public Date getDateBuilt() {
        return dateBuilt;
    }

    public void setDateBuilt(Date dateBuilt) {
        this.dateBuilt = dateBuilt;
    }

    public int getInstallFailureOption() {
        return installFailureOption;
    }

    public void setInstallFailureOption(int option) {
        this.installFailureOption = option;
    }

    public int getRemoveOption() {
        return removeOption;
    }

    public void setRemoveOption(int option) {
        this.removeOption = option;
    }

    public int getInstallStatus() {
        return installStatus;
    }

    public void setInstallStatus(int status) {
        this.installStatus = status;
    }

    public String[] getSources() {
        return sources;
    }

    public void setSources(String[] sources) {
        this.sources = sources;
    }

    public SoftwareVersion[] getCompatibleVersions() {
        return compatibleVersions;
    }

    public void setCompatibleVersions(SoftwareVersion[] versions) {
        this.compatibleVersions = versions;
    }

    public boolean isActive() {
        return false;
    }

    public String getDescription() {
        return null;
    }

    public int getReplaceFailureOption() {
        return -1;
    }

    public String getLocale() {
        return null;
    }

    public String getProductNumber() {
        return null;
    }

    public boolean isPubliclyShareable() {
        return false;
    }

    public int getReplaceOption() {
        return -1;
    }

    public String getUninstaller() {
        return null;
    }

    public String getVendorWebsite() {
        return null;
    }

    public SoftwareObjectKey[] getParents() {
        return null;
    }

    public SoftwareObjectReference[] getRequired() {
        return null;
    }
}

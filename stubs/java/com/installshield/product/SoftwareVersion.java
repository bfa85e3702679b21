/*
 * Compares the five parts as plain strings, so "1" and "01" differ and no order between versions
 * is defined.
 */
package com.installshield.product;

import java.util.Objects;

/**
 * Stand-in for the host framework's software version: five string parts, any of them null, equal
 * when every part is.
 */
public class SoftwareVersion {
    private final String major;
    private final String minor;
    private final String maintenance;
    private final String update;
    private final String formatted;

    public SoftwareVersion(String major, String minor, String maintenance, String update, String formatted) {
        this.major = major;
        this.minor = minor;
        this.maintenance = maintenance;
        this.update = update;
        this.formatted = formatted;
    }

    public String getMajor() {
        return major;
    }

    public String getMinor() {
        return minor;
    }

    public String getMaintenance() {
        return maintenance;
    }

    public String getUpdate() {
        return update;
    }

    public String getFormatted() {
        return formatted;
    }

    public boolean equals(Object o) {
        if (!(o instanceof SoftwareVersion)) {
            return false;
        }
        SoftwareVersion v = (SoftwareVersion) o;
        return Objects.equals(major, v.major) && Objects.equals(minor, v.minor)
            && Objects.equals(maintenance, v.maintenance) && Objects.equals(update, v.update)
            && Objects.equals(formatted, v.formatted);
    }

    public int hashCode() {
        return Objects.hash(major, minor, maintenance, update, formatted);
    }
}

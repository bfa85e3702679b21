package com.installshield.product;

import java.util.Objects;

/**
 * Stand-in for the host framework's software object key: a UID, a version and an instance number.
 * equals ignores the instance; equalsWithInstance does not.
 */
public class SoftwareObjectKey implements Cloneable {
    private final String uid;
    private final SoftwareVersion version;
    private int instance;

    public SoftwareObjectKey(String uid, SoftwareVersion version, int instance) {
        this.uid = uid;
        this.version = version;
        this.instance = instance;
    }

    public String getUID() {
        return uid;
    }

    public SoftwareVersion getVersion() {
        return version;
    }

    public int getInstance() {
        return instance;
    }

    public void setInstance(int instance) {
        this.instance = instance;
    }

    /**
     * The version cannot change, so the copy shares it.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }

    public boolean equals(Object o) {
        return o instanceof SoftwareObjectKey && Objects.equals(uid, ((SoftwareObjectKey) o).uid)
            && Objects.equals(version, ((SoftwareObjectKey) o).version);
    }

    public boolean equalsWithInstance(SoftwareObjectKey key) {
        return equals(key) && instance == key.instance;
    }

    public int hashCode() {
        return Objects.hash(uid, version);
    }
}

package com.installshield.product;

/**
 * Stand-in for the host framework's reference to a software object, by its key.
 */
public class SoftwareObjectReference {
    private SoftwareObjectKey key;

    public SoftwareObjectKey getKey() {
        return key;
    }

    public void setKey(SoftwareObjectKey key) {
        this.key = key;
    }
}

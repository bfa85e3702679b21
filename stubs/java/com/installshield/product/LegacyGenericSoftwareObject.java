package com.installshield.product;

/**
 * Stand-in for the host framework's legacy software object bean.
 */
public class LegacyGenericSoftwareObject extends GenericSoftwareObject implements LegacySoftwareObject {
    public LegacySoftwareObjectReference[] getRequired() {
        return null;
    }
}

package com.installshield.product;

/**
 * Stand-in for the host framework's legacy software object: the same getters, with legacy
 * references to what it requires.
 */
public interface LegacySoftwareObject extends SoftwareObject {
    LegacySoftwareObjectReference[] getRequired();
}

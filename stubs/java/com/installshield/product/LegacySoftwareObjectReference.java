package com.installshield.product;

/**
 * Stand-in for the host framework's legacy reference to a software object, by its key.
 */
public class LegacySoftwareObjectReference extends SoftwareObjectReference {
}

package com.installshield.product;

/**
 * Stand-in for the host framework's product tree, which knows where each of its beans installs.
 */
public interface ProductTree {
    String getInstallLocation(ProductBean bean);
}

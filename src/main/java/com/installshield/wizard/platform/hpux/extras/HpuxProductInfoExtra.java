/*
 * Holds two strings, both null until set; HpuxRegistryTest shows them copied into a record's tag
 * and vendor tag attributes.
 */
package com.installshield.wizard.platform.hpux.extras;

/**
 * The HP-UX details of a product, which the host keeps in the product bean's extended properties
 * under "HpuxProductInfo": the product's tag and its vendor's tag in the package registry.
 */
public class HpuxProductInfoExtra {
    private String tag;
    private String vendorTag;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getVendorTag() {
        return vendorTag;
    }

    public void setVendorTag(String vendorTag) {
        this.vendorTag = vendorTag;
    }
}

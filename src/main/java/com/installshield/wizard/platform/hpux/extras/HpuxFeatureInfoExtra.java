/*
 * Holds one string, the feature's tag, which stays null until it is set.
 */
package com.installshield.wizard.platform.hpux.extras;

/**
 * The HP-UX tag of a feature, kept in the bean's extended properties under "HpuxFeatureInfo".
 */
public class HpuxFeatureInfoExtra {
    private String tag;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}

/*
 * Holds one string, the component's tag, which stays null until it is set.
 */
package com.installshield.wizard.platform.hpux.extras;

/**
 * The HP-UX tag of a component, kept in the bean's extended properties under "HpuxComponentInfo".
 */
public class HpuxComponentInfoExtra {
    private String tag;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}

package com.installshield.wizard.i18n;

import java.util.ListResourceBundle;

/**
 * Stand-in for the host framework's wizard strings: the one string that the pack uses.
 */
public class WizardResources extends ListResourceBundle {
    protected Object[][] getContents() {
        return new Object[][] {
            {"FileServiceImpl.invalidCharacters", "The file name may not contain any of these characters: {0}"}
        };
    }
}

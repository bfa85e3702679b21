package com.installshield.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Stand-in for the host framework's string resolver: the bundle's string with the arguments in.
 */
public class LocalizedStringResolver {
    public static String resolve(String bundle, String key, String[] args) {
        return MessageFormat.format(ResourceBundle.getBundle(bundle).getString(key), (Object[]) args);
    }
}

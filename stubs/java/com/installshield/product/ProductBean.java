package com.installshield.product;

import java.util.Dictionary;
import java.util.Hashtable;

/**
 * Stand-in for the host framework's product bean: the extended properties that platform packs
 * read their extras from.
 */
public class ProductBean {
    private final Hashtable extendedProperties = new Hashtable();

    public Dictionary getExtendedProperties() {
        return extendedProperties;
    }

    /**
     * The host puts a bean in a product tree when it builds one; no tree is built here, so a bean
     * stands alone.
     */
    public ProductTree getProductTree() {
        return null;
    }
}

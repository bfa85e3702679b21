package com.installshield.product;

/**
 * Stand-in for the host framework's product: the top software object of an install.
 */
public class Product extends GenericSoftwareObject {
}

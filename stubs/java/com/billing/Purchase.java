/*
 * Stand-in for an in-app billing purchase (no store is reachable here): the product bought.
 */
package com.billing;

public class Purchase {

    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}

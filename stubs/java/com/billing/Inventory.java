/*
 * Stand-in for the in-app billing inventory (no store is reachable here): the products the
 * stand-in store says the user owns.
 */
package com.billing;

import java.util.HashSet;
import java.util.Set;

public class Inventory {

    private final Set<String> ownedSkus;

    Inventory(Set<String> ownedSkus) {
        this.ownedSkus = new HashSet<String>(ownedSkus);
    }

    public boolean hasPurchase(String sku) {
        return ownedSkus.contains(sku);
    }
}

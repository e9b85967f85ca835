// Stand-in for the store billing helper's inventory: the SKUs the store account owns.
package com.example.android.trivialdrivesample.util;

import java.util.Set;

public class Inventory {

    private final Set<String> skus;

    Inventory(Set<String> skus) {
        this.skus = skus;
    }

    public boolean hasPurchase(String sku) {
        return skus.contains(sku);
    }
}

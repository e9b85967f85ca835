package com.example.android.trivialdrivesample.util;

/** Test access to the billing stand-in: what the store account owns. */
public class StoreAccount {

    public static void own(String sku) {
        IabHelper.owned.add(sku);
    }

    public static void clear() {
        IabHelper.owned.clear();
    }
}

// Stand-in for the store billing helper's record of one purchase (nothing creates it here).
package com.example.android.trivialdrivesample.util;

public class Purchase {

    private final String sku;
    private final String token;
    private final String developerPayload;

    Purchase(String sku, String token, String developerPayload) {
        this.sku = sku;
        this.token = token;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}

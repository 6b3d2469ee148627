/*
 * Collects purchases and listings in two maps keyed by SKU. They are filled only through the
 * package-private add methods, which BillingHelper calls on its worker thread. They are read
 * afterwards through hasPurchase and getSkuDetails.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24.a;

import java.util.HashMap;
import java.util.Map;

/**
 * What a queryInventory call found: the user's purchases and the listings of the queried items.
 */
public class Inventory {

    private Map<String, SkuDetails> skuDetails = new HashMap<>();
    private Map<String, Purchase> purchases = new HashMap<>();

    void addSkuDetails(SkuDetails details) {
        // A second listing with the same SKU replaces the first one.
        skuDetails.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    /**
     * Null for an item that was not queried or that the store does not list.
     */
    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }
}

/*
 * Keeps only the productId of the purchase JSON; malformed JSON or a missing productId makes the
 * constructor throw JSONException.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24.a;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One owned item, read from the purchase data JSON that the store returns.
 */
public class Purchase {

    private String sku;

    public Purchase(String purchaseJson) throws JSONException {
        sku = new JSONObject(purchaseJson).getString("productId");
    }

    public String getSku() {
        return sku;
    }
}

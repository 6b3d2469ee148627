/*
 * Reads productId and price from one listing JSON; malformed JSON or either field missing throws
 * JSONException, which BillingHelper turns into a failed inventory result.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24.a;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store listing of one item, read from the details JSON that the store returns.
 */
public class SkuDetails {

    private String sku;
    private String price;

    public SkuDetails(String detailsJson) throws JSONException {
        JSONObject json = new JSONObject(detailsJson);
        sku = json.getString("productId");
        price = json.getString("price");
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}

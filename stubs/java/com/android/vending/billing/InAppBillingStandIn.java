/*
 * Stand-in (see README) for the store's billing service, which can't be reached here. It lists
 * the items of catalogue.json beside it, owns nothing, and answers every purchase unpaid
 * (response 1, as when the buyer backs out). Only a test's own call to ownForTest gives the
 * user a purchase. Each call it answers is written to the log under the tag InAppBilling.
 */
package com.android.vending.billing;

import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InAppBillingStandIn implements IInAppBillingService {

    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int ERROR = 6;

    private static final List<String> owned = new ArrayList<>();

    /** For tests only: the user owns exactly these items from now on (none when called empty). */
    public static synchronized void ownForTest(String... skus) {
        owned.clear();
        owned.addAll(Arrays.asList(skus));
    }

    private static List<JSONObject> catalogue(String type) throws Exception {
        try (InputStream in = InAppBillingStandIn.class.getResourceAsStream("catalogue.json")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            List<JSONObject> items = new ArrayList<>();
            for (String line : new String(bytes.toByteArray(), StandardCharsets.UTF_8).split("\n")) {
                if (line.trim().isEmpty()) continue;
                JSONObject item = new JSONObject(line);
                if (item.getString("type").equals(type)) items.add(item);
            }
            return items;
        }
    }

    private static Bundle answer(int response) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", response);
        return bundle;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // The type argument is ignored, and only the version decides.
        return apiVersion == 3 ? OK : ERROR;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        try {
            List<String> wanted = skusBundle.getStringArrayList("ITEM_ID_LIST");
            ArrayList<String> details = new ArrayList<>();
            for (JSONObject item : catalogue(type)) {
                if (wanted.contains(item.getString("productId"))) details.add(item.toString());
            }
            Bundle bundle = answer(OK);
            bundle.putStringArrayList("DETAILS_LIST", details);
            Log.i("InAppBilling", "details of " + type + ": " + details.size());
            return bundle;
        } catch (Exception e) {
            return answer(ERROR);
        }
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Log.i("InAppBilling", "buy " + sku + ": unpaid");
        // No BUY_INTENT is ever included, unlike the store.
        return answer(USER_CANCELED);
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
            String continuationToken) {
        try {
            ArrayList<String> data = new ArrayList<>();
            for (JSONObject item : catalogue(type)) {
                String sku = item.getString("productId");
                if (owned.contains(sku)) {
                    data.add(new JSONObject().put("packageName", packageName).put("productId", sku)
                            .put("purchaseState", 0).toString());
                }
            }
            Bundle bundle = answer(OK);
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            Log.i("InAppBilling", "purchases of " + type + ": " + data.size());
            return bundle;
        } catch (Exception e) {
            return answer(ERROR);
        }
    }
}

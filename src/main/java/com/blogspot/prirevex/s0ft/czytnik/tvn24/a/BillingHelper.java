/*
 * Wraps the store's in-app billing service for subscription purchases. startSetup must succeed
 * first, because queryInventory and launchPurchase throw ReaderException until setupDone is set.
 * startSetup answers on a later turn of the main thread. queryInventory reads purchases and
 * listings on a new thread and posts the filled Inventory back. launchPurchase stores a request
 * code and listener that handleActivityResult consumes once. Every posted answer goes through
 * post, which drops it once dispose has run.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24.a;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's in-app billing service (API version 3) for subscriptions. Every answer
 * reaches its listener on the main thread; none arrives after dispose.
 */
public class BillingHelper {

    /**
     * Success code for the service's RESPONSE_CODE values; BillingResult.isSuccess also compares
     * against this constant.
     */
    static final int RESULT_OK = 0;
    /**
     * Code used for every failure found locally: remote exceptions, setup checks, unreadable
     * purchase data and a purchase result that carries no data.
     */
    private static final int RESULT_ERROR = 6;
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String ITEM_TYPE_SUBS = "subs";

    public interface BillingSetupListener {
        void onBillingSetupFinished(BillingResult result);
    }

    public interface InventoryListener {
        void onInventoryLoaded(BillingResult result, Inventory inventory);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    private String packageName;
    private IInAppBillingService service;
    /**
     * Answers go to the main looper's queue, so they reach listeners on the main thread even when
     * produced on queryInventory's worker thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set only by a successful startSetup and cleared by dispose; checkSetupDone requires it to be
     * true.
     */
    private boolean setupDone;
    private boolean disposed;
    /**
     * Request code and listener of the single pending purchase; a new launchPurchase overwrites
     * both, and handleActivityResult clears the listener so a repeated result with the same code
     * returns false.
     */
    private int purchaseRequestCode;
    private PurchaseListener purchaseListener;

    public BillingHelper(Context context, IInAppBillingService service) {
        this.packageName = context.getPackageName();
        this.service = service;
    }

    /**
     * The disposed check runs when the runnable is taken off the queue, not when it is posted, so
     * an answer queued before dispose is still dropped.
     */
    private void post(Runnable answer) {
        mainHandler.post(() -> {
            if (!disposed) answer.run();
        });
    }

    /**
     * A bundle without RESPONSE_CODE reads as RESULT_OK, so only an explicit nonzero code counts
     * as failure.
     */
    private static int responseCode(Bundle bundle) {
        return bundle.getInt("RESPONSE_CODE", RESULT_OK);
    }

    /**
     * Throws on the caller's thread instead of answering a listener. For example, operation "query
     * the inventory" gives "Billing is not set up: can't query the inventory".
     */
    private void checkSetupDone(String operation) throws ReaderException {
        if (!setupDone || disposed) {
            throw new ReaderException(RESULT_ERROR, "Billing is not set up: can't " + operation);
        }
    }

    /**
     * Asks the store whether it sells subscriptions to this app; the answer comes as a service
     * connection would, on a later turn of the main thread.
     */
    public void startSetup(final BillingSetupListener listener) {
        // Posting means the listener never runs inside startSetup itself; the isBillingSupported
        // call is made later on the main thread, when the runnable runs.
        post(() -> {
            int response;
            try {
                response = service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS);
            } catch (RemoteException e) {
                response = RESULT_ERROR;
            }
            // Any nonzero code, including RESULT_ERROR from a RemoteException, leaves setupDone
            // false, so later queries and purchases throw.
            setupDone = response == RESULT_OK;
            listener.onBillingSetupFinished(new BillingResult(response,
                    setupDone ? "Setup successful" : "Subscriptions are not supported"));
        });
    }

    /**
     * Reads the user's purchases and, when querySkuDetails is set, the listings of the given
     * in-app items and subscriptions, off the main thread.
     */
    public void queryInventory(final boolean querySkuDetails, final List<String> moreItemSkus,
                               final List<String> moreSubsSkus, final InventoryListener listener)
            throws ReaderException {
        // Checked before the worker starts; a dispose after this point still suppresses the answer
        // through post.
        checkSetupDone("query the inventory");
        new Thread(() -> {
            Inventory inventory = new Inventory();
            BillingResult result = new BillingResult(RESULT_OK, "Inventory loaded");
            try {
                // Both item types are read in turn, and the first failing call ends the whole
                // read, skipping the steps after it.
                readPurchases(ITEM_TYPE_INAPP, inventory);
                readPurchases(ITEM_TYPE_SUBS, inventory);
                if (querySkuDetails) {
                    readSkuDetails(ITEM_TYPE_INAPP, moreItemSkus, inventory);
                    readSkuDetails(ITEM_TYPE_SUBS, moreSubsSkus, inventory);
                }
            } catch (ReaderException e) {
                // A store error keeps the store's own code; the listener still receives the
                // inventory, holding whatever was read before the failure.
                result = e.getInfo();
            } catch (RemoteException | JSONException e) {
                result = new BillingResult(RESULT_ERROR, "Inventory read failed: " + e);
            }
            // Copied into a final local because result is reassigned above, and a lambda may only
            // capture an effectively final variable.
            final BillingResult answer = result;
            post(() -> listener.onInventoryLoaded(answer, inventory));
        }).start();
    }

    private void readPurchases(String itemType, Inventory inventory)
            throws RemoteException, JSONException, ReaderException {
        // The first page is asked for with a null token. Each response may carry
        // INAPP_CONTINUATION_TOKEN, and the loop asks again with it until none comes back, so
        // every page lands in the same inventory.
        String continuationToken = null;
        do {
            Bundle owned = service.getPurchases(API_VERSION, packageName, itemType, continuationToken);
            if (responseCode(owned) != RESULT_OK) {
                throw new ReaderException(responseCode(owned), "Purchases of " + itemType + " unreadable");
            }
            ArrayList<String> purchaseData = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            for (String json : purchaseData) {
                // Inventory keys purchases by SKU, so a later purchase of the same SKU replaces an
                // earlier one.
                inventory.addPurchase(new Purchase(json));
            }
            continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (continuationToken != null);
    }

    private void readSkuDetails(String itemType, List<String> skus, Inventory inventory)
            throws RemoteException, JSONException, ReaderException {
        // Nothing is asked of the store for a null or empty list, so no listings of that type
        // appear in the inventory.
        if (skus == null || skus.isEmpty()) return;
        Bundle query = new Bundle();
        // Copied into an ArrayList because Bundle.putStringArrayList takes that type, whatever
        // List the caller passed.
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
        Bundle details = service.getSkuDetails(API_VERSION, packageName, itemType, query);
        if (responseCode(details) != RESULT_OK) {
            throw new ReaderException(responseCode(details), "Listings of " + itemType + " unreadable");
        }
        for (String json : details.getStringArrayList("DETAILS_LIST")) {
            inventory.addSkuDetails(new SkuDetails(json));
        }
    }

    /**
     * Starts the store's purchase screen for a subscription; its result must be handed to
     * handleActivityResult. A store that refuses at once is reported to the listener.
     */
    public void launchPurchase(Activity activity, String sku, int requestCode, PurchaseListener listener)
            throws ReaderException {
        checkSetupDone("launch a purchase");
        try {
            Bundle buy = service.getBuyIntent(API_VERSION, packageName, sku, ITEM_TYPE_SUBS, "");
            if (responseCode(buy) != RESULT_OK) {
                // This refusal is answered synchronously on the caller's thread and leaves no
                // pending purchase, so handleActivityResult ignores any result for this request
                // code.
                listener.onPurchaseFinished(new BillingResult(responseCode(buy), "Not bought: " + sku), null);
                return;
            }
            PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
            // Saved before the purchase screen starts, because its result only comes back later
            // through the activity and must be matched by request code.
            purchaseRequestCode = requestCode;
            purchaseListener = listener;
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            // Remote and send failures reach the caller as a thrown ReaderException rather than a
            // listener call.
            throw new ReaderException(RESULT_ERROR, "Purchase of " + sku + " could not start", e);
        }
    }

    /**
     * Returns false for a result that is not the answer to the pending purchase.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false without consuming anything when no purchase is pending or the code belongs
        // to another request, so the caller can handle that result itself.
        if (purchaseListener == null || requestCode != purchaseRequestCode) return false;
        PurchaseListener listener = purchaseListener;
        // Cleared before any listener call, so each launched purchase is answered at most once,
        // even if the listener starts another purchase.
        purchaseListener = null;
        // Missing data counts as RESULT_ERROR; data without a RESPONSE_CODE extra counts as
        // success.
        int response = data == null ? RESULT_ERROR : data.getIntExtra("RESPONSE_CODE", RESULT_OK);
        if (resultCode != Activity.RESULT_OK || response != RESULT_OK) {
            // If the activity result is not RESULT_OK while the response code is 0, code 1 is put
            // in its place so the result still reads as a failure; otherwise the response code is
            // passed on as it is.
            listener.onPurchaseFinished(new BillingResult(response == RESULT_OK ? 1 : response, "Purchase not completed"), null);
            return true;
        }
        try {
            // The purchase is built from the INAPP_PURCHASE_DATA extra; if that cannot be parsed,
            // the listener gets RESULT_ERROR and a null purchase instead.
            listener.onPurchaseFinished(new BillingResult(RESULT_OK, "Purchase successful"),
                    new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA")));
        } catch (JSONException e) {
            listener.onPurchaseFinished(new BillingResult(RESULT_ERROR, "Purchase data unreadable"), null);
        }
        return true;
    }

    /**
     * Only flags are changed: posted answers stop, checkSetupDone throws from now on, and
     * handleActivityResult returns false.
     */
    public void dispose() {
        disposed = true;
        setupDone = false;
        purchaseListener = null;
    }
}

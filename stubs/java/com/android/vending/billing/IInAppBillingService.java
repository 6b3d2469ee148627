/*
 * Stand-in (see README): the store's in-app billing service interface, API version 3, with only
 * the calls that the app makes. Answers are Bundles keyed as the store keys them.
 */
package com.android.vending.billing;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Unlike the interface generated from the store's AIDL, this one doesn't extend IInterface and has
 * no Stub.
 */
public interface IInAppBillingService {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    /** skusBundle holds ITEM_ID_LIST; the answer RESPONSE_CODE and DETAILS_LIST (JSON). */
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
            throws RemoteException;

    /** RESPONSE_CODE and BUY_INTENT, a PendingIntent for the store's purchase screen. */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) throws RemoteException;

    /** RESPONSE_CODE, INAPP_PURCHASE_DATA_LIST (JSON) and INAPP_CONTINUATION_TOKEN. */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;
}

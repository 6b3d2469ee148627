package com.blogspot.prirevex.s0ft.czytnik.tvn24.a;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBillingStandIn;

/**
 * Hands BillingHelper the store's billing service. The store can't be reached here, so this is
 * the stand-in from stubs/ (see README).
 */
public class BillingClientFactory {

    public static IInAppBillingService create() {
        return new InAppBillingStandIn();
    }
}

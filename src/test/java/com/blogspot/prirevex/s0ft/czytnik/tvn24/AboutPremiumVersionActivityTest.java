/*
 * Drives AboutPremiumVersionActivity under Robolectric, with the billing answers set up by
 * StandIn.start before each test. Tests check that both subscription prices are shown, that a tap
 * starts a purchase, and that an owned plan shows congratulations. They also check that
 * NewsListActivity then sets up no ads. The last test calls the activity's listener methods
 * directly, so it checks the screen's reactions without any service answer.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingStandIn;
import com.blogspot.prirevex.s0ft.czytnik.tvn24.a.BillingResult;
import com.blogspot.prirevex.s0ft.czytnik.tvn24.a.Purchase;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AboutPremiumVersionActivityTest {

    private static final String ONE_MONTH = "premium_version_subscription_one_month";
    private static final String SIX_MONTHS = "premium_version_subscription_six_months";

    @Before
    public void server() throws Exception {
        StandIn.start();
    }

    @After
    public void ownNothing() {
        // Called with no SKUs after each test, so a plan owned in one test is not owned in the
        // next.
        InAppBillingStandIn.ownForTest();
    }

    private static boolean storeSaid(String line) {
        // Compares whole log messages under the InAppBilling tag, never substrings.
        return ShadowLog.getLogsForTag("InAppBilling").stream().anyMatch(log -> log.msg.equals(line));
    }

    private static AboutPremiumVersionActivity awaitPremiumScreen() {
        AboutPremiumVersionActivity activity = Robolectric.setupActivity(AboutPremiumVersionActivity.class);
        // idleUntil's result is asserted, so a wait that ends before main_content shows fails the
        // test instead of checking a half-loaded screen.
        assertTrue(StandIn.idleUntil(() -> activity.findViewById(R.id.main_content).getVisibility() == View.VISIBLE));
        return activity;
    }

    private static String text(AboutPremiumVersionActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsBothPricesAndSubscribingStartsAPurchase() {
        AboutPremiumVersionActivity activity = awaitPremiumScreen();
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        assertEquals("4.99 PLN", text(activity, R.id.premium_version_subscription_one_month_price));
        assertEquals("24.99 PLN", text(activity, R.id.premium_version_subscription_six_months_price));

        activity.findViewById(R.id.button_premium_version_subscription_six_months).performClick();
        // The purchase request reached the service but stayed unpaid, so the congratulations must
        // remain hidden.
        assertTrue(storeSaid("buy " + SIX_MONTHS + ": unpaid"));
        assertEquals(View.GONE, activity.findViewById(R.id.premium_version_subscription_congratulations).getVisibility());
    }

    @Test
    public void anOwnedPlanShowsCongratulationsAndStopsTheAds() throws Exception {
        // Owning the six-month plan alone must be enough for the congratulations.
        InAppBillingStandIn.ownForTest(SIX_MONTHS);
        AboutPremiumVersionActivity premium = awaitPremiumScreen();
        assertEquals(View.VISIBLE, premium.findViewById(R.id.premium_version_subscription_congratulations).getVisibility());

        // Cleared so the wait below matches only log lines written after NewsListActivity starts.
        ShadowLog.clear();
        NewsListActivity newsList = Robolectric.setupActivity(NewsListActivity.class);
        StandIn.idleUntil(() -> storeSaid("details of subs: 2"));
        long answered = System.nanoTime() + 300_000_000L;  // the answer is posted right after
        // Idles about 300 ms so the answer posted after the details log line reaches
        // NewsListActivity before its ad views are inspected.
        StandIn.idleUntil(() -> System.nanoTime() > answered);
        AdView banner = newsList.findViewById(R.id.newsListBannerAdView);
        assertEquals(View.GONE, banner.getVisibility());
        // A banner without a listener and a null interstitialAd field, read by reflection, show
        // that the ads were never set up, not merely hidden.
        assertNull(banner.getAdListener());
        Field interstitial = NewsListActivity.class.getDeclaredField("interstitialAd");
        interstitial.setAccessible(true);
        assertNull(interstitial.get(newsList));
    }

    @Test
    public void failedBillingKeepsTheProgressBarAndOnlyOwnPlansCongratulate() throws Exception {
        AboutPremiumVersionActivity activity = Robolectric.buildActivity(AboutPremiumVersionActivity.class).create().get();
        // Failure codes are handed straight to the listener methods, with a null inventory as
        // after a failed read.
        activity.onBillingSetupFinished(new BillingResult(3, "Billing unavailable"));
        activity.onInventoryLoaded(new BillingResult(6, "Inventory read failed"), null);
        // After both failures the progress bar stays and the content stays hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.main_content).getVisibility());

        View congratulations = activity.findViewById(R.id.premium_version_subscription_congratulations);
        // A successful purchase of an unrelated SKU must not congratulate; only a premium plan SKU
        // does.
        activity.onPurchaseFinished(new BillingResult(0, "OK"), new Purchase("{\"productId\":\"another_item\"}"));
        assertEquals(View.GONE, congratulations.getVisibility());
        activity.onPurchaseFinished(new BillingResult(0, "OK"), new Purchase("{\"productId\":\"" + ONE_MONTH + "\"}"));
        assertEquals(View.VISIBLE, congratulations.getVisibility());
    }
}

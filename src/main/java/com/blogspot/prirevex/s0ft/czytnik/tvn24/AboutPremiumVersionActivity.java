package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.blogspot.prirevex.s0ft.czytnik.tvn24.a.BillingClientFactory;
import com.blogspot.prirevex.s0ft.czytnik.tvn24.a.BillingHelper;
import com.blogspot.prirevex.s0ft.czytnik.tvn24.a.BillingResult;
import com.blogspot.prirevex.s0ft.czytnik.tvn24.a.Inventory;
import com.blogspot.prirevex.s0ft.czytnik.tvn24.a.ReaderException;
import com.blogspot.prirevex.s0ft.czytnik.tvn24.a.Purchase;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen for buying the premium subscription. It shows both plans' prices and a note if either
 * plan is already owned. Its content stays hidden behind the progress bar until the inventory has
 * loaded.
 */
public class AboutPremiumVersionActivity
        extends AppCompatActivity
        implements BillingHelper.PurchaseListener,
        BillingHelper.BillingSetupListener,
        BillingHelper.InventoryListener {

    // Views
    private View progressBar;
    private View mainContent;
    private View oneMonthButton;
    private View sixMonthsButton;
    private TextView oneMonthPriceView;
    private TextView sixMonthsPriceView;
    private TextView congratulationsView;

    // Subscription SKUs
    private String oneMonthSku;
    private String sixMonthsSku;

    // Billing helper
    private BillingHelper billingHelper;

    /**
     * Moves a leading PLN, EUR or USD code to the end, e.g. "PLN9.99" becomes "9.99 PLN" and "PLN
     * 9.99" becomes "9.99 PLN" after the trim. Other prices are only trimmed. price must not be
     * null.
     */
    private String formatPrice(String price) {
        if (price.startsWith("PLN")) {
            price = price.substring(3) + " PLN";
        }
        if (price.startsWith("EUR")) {
            price = price.substring(3) + " EUR";
        }
        if (price.startsWith("USD")) {
            price = price.substring(3) + " USD";
        }
        return price.trim();
    }

    private void startPurchase(String sku) {
        // A ReaderException here ends the attempt without any change to the screen.
        try {
            billingHelper.launchPurchase(
                    this,
                    sku,
                    0,
                    this);
        }
        catch (ReaderException ignored) {
        }
    }

    // BillingSetupListener

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // billingHelper is null after onDestroy, so a setup result that arrives late does nothing.
        if (billingHelper == null) return;
        if (!billingResult.isSuccess()) return;
        List<String> skus = new ArrayList<>();
        skus.add(oneMonthSku);
        skus.add(sixMonthsSku);
        try {
            // Both plans are queried together. The result arrives in onInventoryLoaded.
            billingHelper.queryInventory(true, null, skus, this);
        }
        catch (ReaderException ignored) {
        }
    }

    // InventoryListener

    @Override
    public void onInventoryLoaded(BillingResult billingResult, Inventory inventory) {
        // On failure the progress bar stays up, the content stays hidden and the buttons get no
        // listeners.
        if (billingResult.isFailure()) return;

        // getPrice is called directly on the details of both SKUs, so the inventory must hold
        // details for both.
        String oneMonthPrice = inventory.getSkuDetails(oneMonthSku).getPrice();
        String sixMonthsPrice = inventory.getSkuDetails(sixMonthsSku).getPrice();

        String formattedOneMonthPrice = formatPrice(oneMonthPrice);
        String formattedSixMonthsPrice = formatPrice(sixMonthsPrice);

        oneMonthPriceView.setText(formattedOneMonthPrice);
        sixMonthsPriceView.setText(formattedSixMonthsPrice);

        // Click listeners are attached only once prices are known, so the buttons do nothing
        // before then.
        oneMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startPurchase(oneMonthSku);
            }
        });
        sixMonthsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startPurchase(sixMonthsSku);
            }
        });

        // Owning either plan counts as subscribed.
        boolean isSubscribed = inventory.hasPurchase(oneMonthSku)
                || inventory.hasPurchase(sixMonthsSku);

        if (isSubscribed) {
            congratulationsView.setVisibility(View.VISIBLE);
        }

        // The content appears only after prices, listeners and the subscribed note are all set.
        progressBar.setVisibility(View.GONE);
        mainContent.setVisibility(View.VISIBLE);
    }

    // PurchaseListener

    @Override
    public void onPurchaseFinished(BillingResult billingResult, Purchase purchase) {
        if (billingResult.isFailure()) return;
        // A purchase of any other SKU changes nothing here.
        if (purchase.getSku().equals(oneMonthSku) || purchase.getSku().equals(sixMonthsSku)) {
            congratulationsView.setVisibility(View.VISIBLE);
        }
    }

    // Activity lifecycle

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Once the helper is disposed, results are not passed on, not even to super.
        if (billingHelper == null) return;
        // The helper sees the result first. Only results it does not handle reach super.
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_premium_version);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        progressBar = findViewById(R.id.progress_bar);
        mainContent = findViewById(R.id.main_content);
        oneMonthButton = findViewById(R.id.button_premium_version_subscription_one_month);
        sixMonthsButton = findViewById(R.id.button_premium_version_subscription_six_months);
        oneMonthPriceView = (TextView) findViewById(R.id.premium_version_subscription_one_month_price);
        sixMonthsPriceView = (TextView) findViewById(R.id.premium_version_subscription_six_months_price);
        congratulationsView = (TextView) findViewById(R.id.premium_version_subscription_congratulations);

        oneMonthSku = getResources().getString(R.string.billing_premium_version_subscription_one_month_id);
        sixMonthsSku = getResources().getString(R.string.billing_premium_version_subscription_six_months_id);

        // Setup starts last because its callbacks read the SKUs and views assigned above.
        billingHelper = new BillingHelper(this, BillingClientFactory.create());
        billingHelper.startSetup(this);
    }

    @Override
    public void onDestroy() {
        if (billingHelper != null) {
            billingHelper.dispose();
            // Cleared so that late billing callbacks and onActivityResult return early.
            billingHelper = null;
        }
        super.onDestroy();
    }
}

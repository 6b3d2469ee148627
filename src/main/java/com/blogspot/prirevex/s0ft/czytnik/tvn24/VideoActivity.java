/*
 * Full-screen video player. The URL from the launching intent goes into an EMVideoView, which
 * starts playing as soon as it is prepared and shows a toast on error. Billing setup starts in
 * onCreate, and for users without either premium subscription a banner is requested; the banner
 * and the area around it appear only when playback completes after a banner has loaded. The
 * billing helper lives from onCreate to onDestroy.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Toast;

import com.blogspot.prirevex.s0ft.czytnik.tvn24.a.BillingClientFactory;
import com.blogspot.prirevex.s0ft.czytnik.tvn24.a.BillingHelper;
import com.blogspot.prirevex.s0ft.czytnik.tvn24.a.BillingResult;
import com.blogspot.prirevex.s0ft.czytnik.tvn24.a.Inventory;
import com.blogspot.prirevex.s0ft.czytnik.tvn24.a.ReaderException;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.EMVideoView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class VideoActivity extends Activity
        implements BillingHelper.InventoryListener, BillingHelper.BillingSetupListener,
            OnPreparedListener,
            OnErrorListener,
            OnCompletionListener {
    /**
     * Intent extra key that carries the video URL as a string; VideoComponent sets it and
     * loadVideoUrl reads it.
     */
    public final static String INTENT_VIDEO_URL = "com.blogspot.prirevex.s0ft.czytnik.tvn24.VideoActivity.INTENT_VIDEO_URL";

    private EMVideoView videoView;
    private AdView adView;
    /**
     * Clickable area around the banner; tapping it hides both views and requests a new ad.
     */
    private View outsideAdView;

    private BillingHelper billingClient;
    private String monthlySkuId, sixMonthSkuId;
    /**
     * True only once the current banner request has loaded; onCompletion checks it.
     */
    private boolean adLoaded;

    private void setupVideoListeners() {
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
    }

    /**
     * Tapping outside hides both views and requests a new banner. They stay hidden until onCompletion() runs
     * again with adLoaded set.
     */
    private void setupOutsideAdClick() {
        outsideAdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adView.setVisibility(View.INVISIBLE);
                outsideAdView.setVisibility(View.INVISIBLE);
                loadAd();
            }
        });
    }

    /**
     * adLoaded is reset first so that onCompletion() cannot show the views while the new banner is still
     * loading.
     */
    private void loadAd() {
        adLoaded = false;
        AdLoader.loadBannerAd(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adLoaded = true;
            }
        });
    }

    /**
     * Reads the URL that the launching component put in the intent; onPrepared starts playback
     * once the player is ready.
     */
    private void loadVideoUrl() {
        Intent intent = getIntent();
        String videoLink = intent.getStringExtra(INTENT_VIDEO_URL);
        videoView.setVideoURI(Uri.parse(videoLink));
    }

    @Override
    public void onPrepared() {
        videoView.start();
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        // billingClient is null only after onDestroy, so a result that arrives then is dropped.
        if (billingClient == null)
            return;

        if (!result.isSuccess())
            return;

        // Both subscription SKUs are listed so the inventory reports a purchase of either.
        List<String> additionalSkuList = new ArrayList<>();
        additionalSkuList.add(monthlySkuId);
        additionalSkuList.add(sixMonthSkuId);

        try {
            billingClient.queryInventory(true, null, additionalSkuList, this);
        } catch (ReaderException e) {
        }
    }

    @Override
    public void onInventoryLoaded(BillingResult result, Inventory inventory) {
        if (result.isFailure())
            return; //Failed to read user purchases.

        // Premium users never call loadAd, so adLoaded stays false and onCompletion() never shows the ad
        // views.
        boolean premiumVersion = inventory.hasPurchase(monthlySkuId) || inventory.hasPurchase(sixMonthSkuId);
        if (premiumVersion)
            return;

        loadAd();
    }

    @Override
    public boolean onError() {
        // The long toast is built with the application context rather than the activity.
        Context context = getApplicationContext();
        String errorMessage = getString(R.string.video_error_message);
        int duration = Toast.LENGTH_LONG;

        Toast toast = Toast.makeText(context, errorMessage, duration);
        toast.show();
        return true; //signalizing that we handled the error
    }

    // Fades in the ad and its surrounding view once an ad has been loaded
    @Override
    public void onCompletion() {
        // Every completion shows the views again, so after a tap on the outside area, a later
        // completion shows the newly loaded banner.
        if (adLoaded == false)
            return;

        outsideAdView.setVisibility(View.VISIBLE);
        adView.setVisibility(View.VISIBLE);

        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(500);
        // With setFillAfter(false), the views drop the animation's final state when the fade ends.
        // One animation object drives both views, so they fade together.
        anim.setFillAfter(false);
        outsideAdView.startAnimation(anim);
        adView.startAnimation(anim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video);

        videoView = (EMVideoView)findViewById(R.id.video);
        outsideAdView = findViewById(R.id.outsideAd);
        adView = (AdView) findViewById(R.id.ad);

        setupVideoListeners();
        setupOutsideAdClick();

        // The SKU ids are set before startSetup because onBillingSetupFinished reads them.
        monthlySkuId = getResources().getString(R.string.billing_premium_version_subscription_one_month_id);
        sixMonthSkuId = getResources().getString(R.string.billing_premium_version_subscription_six_months_id);
        billingClient = new BillingHelper(this, BillingClientFactory.create());
        billingClient.startSetup(this);

        // The listeners are attached before the video URL is set, so onPrepared and onError are in
        // place when loading begins.
        adLoaded = false;
        loadVideoUrl();
    }

    @Override
    public void onDestroy() {
        // Disposed only here, so billing stays set up for the whole life of the activity.
        if (billingClient != null) {
            billingClient.dispose();
            billingClient = null;
        }

        super.onDestroy();
    }
}

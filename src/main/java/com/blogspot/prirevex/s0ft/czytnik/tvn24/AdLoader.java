/*
 * Builds Google Mobile Ads requests that register one fixed test device id, and starts loading
 * them into a banner view or an interstitial ad that the caller supplies. Nothing is kept between
 * calls.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Advertisement loading logic, used for filling our controls with ads.
 */
public class AdLoader {
    /**
     * Loading is asynchronous, so a caller that needs to know when the banner has arrived attaches
     * an AdListener to the view.
     */
    public static void loadBannerAd(AdView bannerAdView) {
        String testDeviceId = "74C20DE24887630CDA90501FBDCE9497";
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder()
            .addTestDevice(testDeviceId);
        AdRequest adRequest = adRequestBuilder.build();
        bannerAdView.loadAd(adRequest);
    }

    public static void loadInterstitialAd(InterstitialAd interstitialAd) {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder()
            .addTestDevice("74C20DE24887630CDA90501FBDCE9497");
        AdRequest adRequest = adRequestBuilder.build();
        interstitialAd.loadAd(adRequest);
    }
}

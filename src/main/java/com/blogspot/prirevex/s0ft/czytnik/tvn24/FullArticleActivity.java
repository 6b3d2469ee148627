package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import com.blogspot.prirevex.s0ft.czytnik.tvn24.a.BillingClientFactory;
import com.blogspot.prirevex.s0ft.czytnik.tvn24.a.BillingHelper;
import com.blogspot.prirevex.s0ft.czytnik.tvn24.a.BillingResult;
import com.blogspot.prirevex.s0ft.czytnik.tvn24.a.Inventory;
import com.blogspot.prirevex.s0ft.czytnik.tvn24.a.ReaderException;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Pages through the article previews passed in the intent. Banner and interstitial ads are loaded
 * only when the inventory shows neither plan is owned.
 */
public class FullArticleActivity
        extends AppCompatActivity
        implements BillingHelper.BillingSetupListener,
        BillingHelper.InventoryListener {

    ArrayList<ArticleSummary> articles;
    String channelTitle;
    private int currentIndex;

    private ViewPager pager;
    private ArticlePagerAdapter pagerAdapter;
    private AppBarLayout appBar;
    private Toolbar toolbar;
    private AdView bannerAdView;
    private InterstitialAd interstitialAd;
    private AnalyticsTracker tracker;
    private Random random;

    // Subscription SKUs
    private String oneMonthSku;
    private String sixMonthsSku;

    // Billing helper
    private BillingHelper billingHelper;

    private void animateAppBarTo(float translationY) {
        // Skips the 200 ms animation when the app bar is already at the target.
        if (appBar.getTranslationY() == translationY) return;
        ValueAnimator animator = ValueAnimator
                .ofFloat(appBar.getTranslationY(), translationY)
                .setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // This local shadows the parameter. It is the current animated value, not the
                // target.
                float translationY = (float)valueAnimator.getAnimatedValue();
                appBar.setTranslationY(translationY);
            }
        });
        animator.start();
    }

    private void maybeShowInterstitialAd() {
        // nextInt(20) == 0 gives a 1 in 20 chance per call. The only caller is the inventory
        // callback, so there is at most one interstitial per successful setup.
        boolean showAd = this.random.nextInt(20) == 0;
        if (!showAd) return;
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.full_article_fullscreen_ad_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });
        AdLoader.loadInterstitialAd(interstitialAd);
    }

    private void updateSubtitle() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) return;
        // currentIndex is zero-based. For example, index 2 of 12 articles shows the title, three
        // spaces and "3/12".
        actionBar.setSubtitle(channelTitle + "   " +
                (currentIndex + 1) + "/" + articles.size());
    }

    // Getters and helpers

    public AppBarLayout getAppBar() {
        return appBar;
    }

    // BillingSetupListener

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingHelper == null) return;
        if (!billingResult.isSuccess()) return;
        List<String> skus = new ArrayList<>();
        skus.add(oneMonthSku);
        skus.add(sixMonthsSku);
        try {
            billingHelper.queryInventory(true, null, skus, this);
        }
        catch (ReaderException ignored) {
        }
    }

    // InventoryListener

    @Override
    public void onInventoryLoaded(BillingResult billingResult, Inventory inventory) {
        // A failed inventory query shows no ads, the same as for a subscriber.
        if (billingResult.isFailure()) return;

        boolean isSubscribed = inventory.hasPurchase(oneMonthSku)
                || inventory.hasPurchase(sixMonthsSku);

        if (!isSubscribed) {
            AdLoader.loadBannerAd(bannerAdView);
            // The banner stays hidden until an ad has loaded.
            bannerAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    bannerAdView.setVisibility(View.VISIBLE);
                }
            });

            maybeShowInterstitialAd();
        }
    }

    // General logic

    public void loadCurrentArticle() {
        // Uses the thread pool so the viewing does not queue behind other AsyncTasks on the
        // default serial executor. currentIndex must be a valid index into articles.
        new ArticleViewingTask().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                articles.get(currentIndex).getId());
        // The article is marked viewed when its load starts, not when it finishes.
        articles.get(currentIndex).incrementViewings();
    }

    public boolean isAppBarShown() {
        return appBar.getTranslationY() == 0;
    }

    public boolean isAppBarHidden() {
        // During an animation neither this nor isAppBarShown is true.
        return appBar.getTranslationY() == -appBar.getHeight();
    }

    public void showAppBar() {
        animateAppBarTo(0);
    }

    public void hideAppBar() {
        // The height is read when the call is made.
        animateAppBarTo(-appBar.getHeight());
    }

    // Activity lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_article);

        // Set up the Twitter kit
        TwitterAuthConfig authConfig =
                new TwitterAuthConfig("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
        Fabric.with(this, new Twitter(authConfig));

        // Get intent data
        Intent intent = getIntent();
        // articles must be present in the intent, since updateSubtitle and the pager read it. A
        // missing start index defaults to 0.
        channelTitle = intent.getStringExtra("com.blogspot.prirevex.s0ft.czytnik.tvn24.FULL_ARTICLE_ACTIVITY.INTENT_CHANNEL_TITLE");
        articles = intent.getParcelableArrayListExtra("com.blogspot.prirevex.s0ft.czytnik.tvn24.FULL_ARTICLE_ACTIVITY.INTENT_ARTICLE_PREVIEWS");
        currentIndex = intent.getIntExtra("com.blogspot.prirevex.s0ft.czytnik.tvn24.FULL_ARTICLE_ACTIVITY.INTENT_INITIAL_ARTICLE_INDEX", 0);

        // Initialize views and adapters
        appBar = (AppBarLayout) findViewById(R.id.app_bar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        tracker = new AnalyticsTracker(this);

        // Needs the action bar set and the intent data read, both done above.
        updateSubtitle();

        pager = (ViewPager) findViewById(R.id.pager);
        bannerAdView = (AdView) findViewById(R.id.fullArticleBannerAdView);
        // Receives savedInstanceState to restore what onSaveInstanceState stored through
        // saveState.
        pagerAdapter = new ArticlePagerAdapter(getSupportFragmentManager(), articles, savedInstanceState);
        pager.setAdapter(pagerAdapter);
        pager.setPageTransformer(true, new DepthPageTransformer());
        // The position is set before the page listener is added, so the first article is loaded
        // only by the explicit call below.
        pager.setCurrentItem(currentIndex);
        loadCurrentArticle();

        // Set page change callback
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                // Updated first because the subtitle and the load below read currentIndex.
                currentIndex = index;
                showAppBar();
                updateSubtitle();
                loadCurrentArticle();
                tracker.trackSwipeArticle();
            }
        });

        // Created before billing setup starts, because maybeShowInterstitialAd uses it from the
        // inventory callback.
        random = new Random();

        // Initialize billing helper
        oneMonthSku = getResources().getString(R.string.billing_premium_version_subscription_one_month_id);
        sixMonthsSku = getResources().getString(R.string.billing_premium_version_subscription_six_months_id);

        billingHelper = new BillingHelper(this, BillingClientFactory.create());
        billingHelper.startSetup(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_full_article, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        if (billingHelper != null) {
            billingHelper.dispose();
            billingHelper = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The adapter writes into outState before super saves the rest.
        pagerAdapter.saveState(outState);
        super.onSaveInstanceState(outState);
    }
}

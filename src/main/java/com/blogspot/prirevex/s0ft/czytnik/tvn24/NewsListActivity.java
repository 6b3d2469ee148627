/*
 * Main screen that lists news articles in a RecyclerView, with pull-to-refresh, a navigation
 * drawer and ads. onCreate wires the views, adapter and drawer, and it schedules a first load when
 * there is no saved state or NewsListReloadPrefs says a reload is due. Each onResume creates a
 * fresh BillingHelper and starts setup. A successful setup queries the inventory for the two
 * premium subscription SKUs, and onInventoryLoaded then either hides ads for subscribers or loads
 * a banner and an interstitial. onPause disposes the helper and sets it to null, which makes a
 * late setup callback return early.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.blogspot.prirevex.s0ft.czytnik.tvn24.a.BillingClientFactory;
import com.blogspot.prirevex.s0ft.czytnik.tvn24.a.BillingHelper;
import com.blogspot.prirevex.s0ft.czytnik.tvn24.a.BillingResult;
import com.blogspot.prirevex.s0ft.czytnik.tvn24.a.Inventory;
import com.blogspot.prirevex.s0ft.czytnik.tvn24.a.ReaderException;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class NewsListActivity extends AppCompatActivity
        implements BillingHelper.InventoryListener, BillingHelper.BillingSetupListener {
    private DrawerLayout drawerLayout;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView articleList;
    private NewsListReloadPrefs preferences;
    private AdView bannerAdView;
    /**
     * Null until the inventory shows no premium subscription, and set back to null for
     * subscribers; loadInterstitialAd and showInterstitialAd check for null first.
     */
    private InterstitialAd interstitialAd;
    private Random random;
    /**
     * Created in onResume, then disposed and set to null in onPause, so it is non-null only
     * between those two calls.
     */
    private BillingHelper billingClient;
    /**
     * Premium subscription product ids, read from resources at the end of onCreate. They are ready
     * before any billing callback because setup only starts in onResume, which runs after
     * onCreate.
     */
    private String monthlySkuId, sixMonthSkuId;
    private AnalyticsTracker tracker;
    /**
     * Adapter of articleList. It is also passed to the drawer adapter and asked to save its state
     * in onSaveInstanceState.
     */
    private NewsListAdapter adapter;
    /**
     * Created in setupDrawer and used by onPostCreate, onConfigurationChanged and
     * onOptionsItemSelected, so setupDrawer must run during onCreate.
     */
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Uses drawerLayout, adapter and tracker, so onCreate must call this after it has created
     * all three.
     */
    private void setupDrawer() {
        ListView drawerList = (ListView) findViewById(R.id.navigation_view_list);

        // Set the adapter for the list view
        DrawerAdapter adapter = new DrawerAdapter(this, this, drawerLayout, this.adapter, tracker);
        drawerList.setAdapter(adapter);

        // Opening or closing the drawer invalidates the options menu so the menu is rebuilt;
        // setDrawerListener then makes the layout report drawer movement to this toggle.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }
        };

        drawerToggle.setDrawerIndicatorEnabled(true);
        drawerLayout.setDrawerListener(drawerToggle);
    }

    /**
     * Requests the next interstitial. It does nothing for subscribers, or before the inventory has
     * loaded, because interstitialAd is null in both cases.
     */
    private void loadInterstitialAd() {
        if (interstitialAd == null)
            return;
        AdLoader.loadInterstitialAd(interstitialAd);
    }

    public void showRefreshing() {
        swipeRefresh.setRefreshing(true);
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        // billingClient is null once onPause has disposed it, so a setup result that arrives after
        // pausing is ignored.
        if (billingClient == null)
            return;

        if (!result.isSuccess())
            return;

        // Both subscription SKUs are listed so that the inventory can report whether either one
        // has been bought.
        List<String> additionalSkuList = new ArrayList<>();
        additionalSkuList.add(monthlySkuId);
        additionalSkuList.add(sixMonthSkuId);

        try {
            billingClient.queryInventory(true, null, additionalSkuList, this);
        } catch (ReaderException e) {
        }
    }

    public void setCurrentSection(Section section) {
    }

    @Override
    public void onInventoryLoaded(BillingResult result, Inventory inventory) {
        // On a failed read, the ad state is left as it was; on a first run interstitialAd
        // therefore stays null and no ads load.
        if (result.isFailure())
            return; //Failed to read user purchases.

        // Either subscription counts as premium.
        boolean premiumVersion = inventory.hasPurchase(monthlySkuId) || inventory.hasPurchase(sixMonthSkuId);
        if (premiumVersion) {
            // For subscribers the banner is hidden and interstitialAd is cleared, which turns
            // loadInterstitialAd and showInterstitialAd into no-ops.
            bannerAdView.setVisibility(View.GONE);
            interstitialAd = null;
            return;
        }

        AdLoader.loadBannerAd(bannerAdView);
        // The banner is made visible only from this listener, that is, once an ad has actually
        // loaded.
        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                bannerAdView.setVisibility(View.VISIBLE);
            }
        });

        // A new InterstitialAd is created on each successful inventory load, and since onResume
        // restarts billing, coming back to the screen replaces the previous one.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.news_list_fullscreen_ad_id));
        // Closing an ad immediately starts loading the next one, so a later showInterstitialAd
        // usually finds an ad ready.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitialAd(); //Preload next ad
            }
        });

        loadInterstitialAd(); //preload the first advertisement
    }

    public void setToolbarTitle(String sectionName) {
        ActionBar bar = getSupportActionBar();
        if (bar != null)
            bar.setTitle(sectionName);
    }

    public void hideRefreshing() {
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Shows an ad only when all three checks pass: the user is not premium (interstitialAd is
     * non-null), a one-in-fifty draw succeeds, and an ad is loaded. nextInt(50) returns 0 to 49,
     * so each call has a 1/50 chance, for example about two ads per hundred calls when ads are
     * loaded.
     */
    public void showInterstitialAd() {
        if (interstitialAd == null)
            return;

        if (random.nextInt(50) != 0)
            return;

        if (interstitialAd.isLoaded())
            interstitialAd.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);

        random = new Random();
        tracker = new AnalyticsTracker(this);
        preferences = new NewsListReloadPrefs(this);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        articleList = (RecyclerView) findViewById(R.id.channelContent);
        bannerAdView = (AdView) findViewById(R.id.newsListBannerAdView);

        Toolbar mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mActionBarToolbar);

        //Enable drawer button on the actionbar
        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setHomeButtonEnabled(true);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        articleList.setLayoutManager(llm);

        adapter = new NewsListAdapter(this, preferences, new ArticleClickListenerFactory(tracker, this), savedInstanceState);
        articleList.setAdapter(adapter);

        swipeRefresh.setColorSchemeResources(R.color.blue_primary);
        // Refreshes whatever adapter the list currently holds, cast to BaseNewsAdapter, and then
        // records the swipe in analytics.
        swipeRefresh.setOnRefreshListener(() -> {
            ((BaseNewsAdapter)articleList.getAdapter()).refresh();
            tracker.trackRefreshBySwipe();
        });

        // Read once, so the same answer decides both the reload and its analytics event.
        boolean needsLoad = preferences.isReloadNeeded();
        if (savedInstanceState != null) { //Restore the toolbar title
            // Falls back to the app name when the bundle holds no title, for example when the
            // action bar was null at save time.
            CharSequence sectionName = savedInstanceState.getCharSequence(BUNDLE_TOOLBAR_TITLE,
                    "Czytnik TVN24");
            getSupportActionBar().setTitle(sectionName);
        }

        // A reload runs on a fresh start or when the prefs say a reload is due; a restored
        // instance that needs no reload keeps what the adapter restored. post() defers the spinner
        // and forceReload to a later message on the UI thread, after onCreate has returned.
        if ((savedInstanceState == null) || (needsLoad)) {
            swipeRefresh.post(() -> {
                swipeRefresh.setRefreshing(true);
                adapter.forceReload();
            });

            // Only the reload-due case is tracked as an automatic refresh; a plain first launch is
            // not.
            if (needsLoad) {
                tracker.trackRefreshAutomatically();
            }
        }

        // setupDrawer needs drawerLayout, adapter and tracker, and all three are assigned above.
        setupDrawer();
        monthlySkuId = getResources().getString(R.string.billing_premium_version_subscription_one_month_id);
        sixMonthSkuId = getResources().getString(R.string.billing_premium_version_subscription_six_months_id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_news_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The premium and refresh items are handled here. Any other item, including the home
        // button, goes to drawerToggle, which returns true when it handled the tap.
        switch(item.getItemId()) {
            case R.id.action_premium_version:
                startActivity(new Intent(this, AboutPremiumVersionActivity.class));
                tracker.trackPremiumFromActionBar();
                return true;
            case R.id.action_refresh:
                tracker.trackRefreshFromActionBar();
                // This local adapter shadows the field and is read from the list itself.
                BaseNewsAdapter adapter = (BaseNewsAdapter)articleList.getAdapter();
                adapter.refresh();
                return true;
        }

        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // A failing dispose does not stop onPause from reaching super.onPause, and nulling the
        // field marks billing as stopped for late callbacks.
        if (billingClient != null) {
            try {
                billingClient.dispose();
            } catch (Exception e) {
            }
            billingClient = null;
        }

        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after the restored state has been applied makes the indicator match whether the
        // drawer is open.
        drawerToggle.syncState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes any open drawer each time the screen returns, then starts billing afresh, which
        // leads to onBillingSetupFinished.
        drawerLayout.closeDrawers();

        billingClient = new BillingHelper(this, BillingClientFactory.create());
        billingClient.startSetup(this);
    }

    /**
     * Bundle key for the toolbar title; the class-qualified name keeps it apart from other keys in
     * the same bundle.
     */
    private static final String BUNDLE_TOOLBAR_TITLE = "com.blogspot.prirevex.s0ft.czytnik.tvn24.NewsListActivity.BUNDLE_TOOLBAR_TITLE";
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The toolbar title and the adapter's own state go into the same bundle, and onCreate
        // reads both back.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            outState.putCharSequence(BUNDLE_TOOLBAR_TITLE, actionBar.getTitle());
        }

        adapter.saveState(outState);

        super.onSaveInstanceState(outState);
    }
}

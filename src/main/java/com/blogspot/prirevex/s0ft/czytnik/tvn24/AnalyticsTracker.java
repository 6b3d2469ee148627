/*
 * Turns user actions into analytics events. The actions come from the article list, the full
 * article view, the update dialogs and the Twitter callbacks. Each public track method passes a
 * fixed pair of strings to logSelectContent, which packs them into a new Bundle and logs it
 * through the single FirebaseAnalytics instance taken in the constructor. No other state is kept,
 * so after construction the methods can be called in any order and any number of times.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Analytics wrapper: every tracked action is logged as a Firebase SELECT_CONTENT event with a
 * content type and an item id.
 */
public class AnalyticsTracker
{
    /**
     * Assigned only in the constructor and shared by every event this tracker logs.
     */
    private FirebaseAnalytics analytics;

    public AnalyticsTracker(Context context)
    {
        // Takes the Firebase Analytics instance for the given context.
        analytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * The content type names the screen or dialog and the item id names the action; each event
     * gets its own Bundle.
     */
    private void logSelectContent(String type, String id)
    {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type);
        params.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        // Every call uses the same SELECT_CONTENT event name, so reports can tell actions apart
        // only by their content type and item id pair.
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    public void trackOptionalUpdateDownload()
    {
        // The optional and mandatory update dialogs use different content types, so the shared
        // "Download" item id is counted separately for each dialog.
        logSelectContent("Optional Application Update", "Download");
    }

    /**
     * The item id is the menu title passed in, so these events vary with the menu wording.
     */
    public void trackArticleListMenu(String title)
    {
        logSelectContent("Article List View - Menu", title);
    }

    public void trackOptionalUpdateRemindLater()
    {
        logSelectContent("Optional Application Update", "Remind Later");
    }

    public void trackMandatoryUpdateDownload()
    {
        logSelectContent("Mandatory Application Update", "Download");
    }

    public void trackMandatoryUpdateQuit()
    {
        logSelectContent("Mandatory Application Update", "Quit");
    }

    public void trackRefreshAutomatically()
    {
        // The three list refresh triggers share one content type; the item id records how the
        // refresh was started.
        logSelectContent("Article List View", "Refresh Automatically");
    }

    public void trackRefreshBySwipe()
    {
        logSelectContent("Article List View", "Refresh by Swipe");
    }

    public void trackRefreshFromActionBar()
    {
        logSelectContent("Article List View", "Refresh from Action Bar");
    }

    public void trackPremiumFromActionBar()
    {
        logSelectContent("Article List View", "Premium Version from Action Bar");
    }

    public void trackOpenArticle()
    {
        logSelectContent("Article List View", "Open Article");
    }

    public void trackAboutApp()
    {
        // These fixed menu ids share their content type with trackArticleListMenu, which logs the
        // raw menu title instead. Both kinds of event therefore land under the same type.
        logSelectContent("Article List View - Menu", "About App");
    }

    public void trackRateApp()
    {
        logSelectContent("Article List View - Menu", "Rate App");
    }

    public void trackShareApp()
    {
        logSelectContent("Article List View - Menu", "Share App");
    }

    public void trackRemoveAds()
    {
        logSelectContent("Article List View - Menu", "Remove Ads");
    }

    public void trackFullArticleRefreshBySwipe()
    {
        // The full article view reuses the list's refresh item ids under its own content type, so
        // refreshes on the two screens are counted apart.
        logSelectContent("Full Article View", "Refresh by Swipe");
    }

    public void trackFullArticleRefreshFromActionBar()
    {
        logSelectContent("Full Article View", "Refresh from Action Bar");
    }

    public void trackFullArticleShare()
    {
        logSelectContent("Full Article View", "Share from Action Bar");
    }

    public void trackSwipeArticle()
    {
        logSelectContent("Full Article View", "Swipe Article");
    }

    public void trackImage()
    {
        logSelectContent("Full Article View", "Image");
    }

    public void trackMainVideo()
    {
        logSelectContent("Full Article View", "Main Video");
    }

    public void trackVideo()
    {
        logSelectContent("Full Article View", "Video");
    }

    public void trackShowComments()
    {
        // Showing and hiding are separate item ids, so each direction of the comments toggle is
        // counted on its own.
        logSelectContent("Full Article View", "Show Comments");
    }

    public void trackHideComments()
    {
        logSelectContent("Full Article View", "Hide Comments");
    }

    public void trackRelatedArticle()
    {
        logSelectContent("Full Article View", "Related Article");
    }

    /**
     * Both Twitter outcomes share one content type and differ only in the item id.
     */
    public void trackTwitterSuccess()
    {
        logSelectContent("Twitter", "Success Exception");
    }

    public void trackTwitterFailure()
    {
        logSelectContent("Twitter", "Failure Exception");
    }
}

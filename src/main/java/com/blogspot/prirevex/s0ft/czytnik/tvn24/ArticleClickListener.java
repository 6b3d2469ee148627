/*
 * Handles a tap on an article preview: it records the open with the tracker, then starts
 * FullArticleActivity. The intent carries the channel title, the whole preview list and the tapped
 * item's index, so the next screen gets the same list together with the article to start at.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

public class ArticleClickListener implements View.OnClickListener {

    private AnalyticsTracker tracker;
    private Context context;
    private String channelTitle;
    /**
     * Held by reference, so the list's contents at tap time, not at construction, are what goes
     * into the intent.
     */
    private ArrayList<ArticleSummary> articles;
    private int articleIndex;

    ArticleClickListener(AnalyticsTracker tracker, Context context, String channelTitle,
            ArrayList<ArticleSummary> articles, int articleIndex) {
        this.tracker = tracker;
        this.context = context;
        this.channelTitle = channelTitle;
        this.articles = articles;
        this.articleIndex = articleIndex;
    }

    private void trackClick() {
        tracker.trackOpenArticle();
    }

    private void openFullArticle() {
        Intent intent = new Intent(context, FullArticleActivity.class);
        intent.putExtra(
                "com.blogspot.prirevex.s0ft.czytnik.tvn24.FULL_ARTICLE_ACTIVITY.INTENT_CHANNEL_TITLE",
                channelTitle
        );
        intent.putParcelableArrayListExtra(
                "com.blogspot.prirevex.s0ft.czytnik.tvn24.FULL_ARTICLE_ACTIVITY.INTENT_ARTICLE_PREVIEWS",
                articles
        );
        // The index is sent unchecked; it only points at an article if it lies within articles.
        intent.putExtra(
                "com.blogspot.prirevex.s0ft.czytnik.tvn24.FULL_ARTICLE_ACTIVITY.INTENT_INITIAL_ARTICLE_INDEX",
                articleIndex
        );
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Tracking runs first, then navigation.
        trackClick();
        openFullArticle();
    }
}

/*
 * Holds the tracker and context shared by every article tap, so callers supply only the per-item
 * title, list and index; each call returns a new ArticleClickListener.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.content.Context;

import java.util.ArrayList;

public class ArticleClickListenerFactory {

    private AnalyticsTracker tracker;
    private Context context;

    ArticleClickListenerFactory(AnalyticsTracker tracker, Context context) {
        this.tracker = tracker;
        this.context = context;
    }

    public ArticleClickListener createClickListener(String channelTitle,
            ArrayList<ArticleSummary> articles, int articleIndex) {
        return new ArticleClickListener(tracker, context, channelTitle, articles, articleIndex);
    }
}

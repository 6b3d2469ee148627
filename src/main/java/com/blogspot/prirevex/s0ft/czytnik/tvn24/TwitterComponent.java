/*
 * Article item that embeds one tweet by id. The first bind starts an asynchronous
 * TweetUtils.loadTweet; on success a TweetView is built, placed in the tweet container and faded
 * in over 500 ms, and on failure the tracker records it. tweetLayout is refreshed on every bind,
 * so the callback fills whichever holder was bound most recently.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetui.TweetUtils;
import com.twitter.sdk.android.tweetui.TweetView;

public class TwitterComponent implements ComponentFactory {
    private long tweetId;
    private Activity activity;
    private AnalyticsTracker tracker;
    private LinearLayout tweetLayout;
    /**
     * Set before the request starts, so it stays true after a failed request and a later bind
     * starts no new request.
     */
    private boolean loaded;

    public TwitterComponent(Activity activity, AnalyticsTracker tracker, long tweetId) {
        this.activity = activity;
        this.tracker = tracker;
        this.tweetId = tweetId;
        loaded = false;
    }

    @Override
    public NewsViewHolder createViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.full_article_component_content_twitter, parent, false);
        return new NewsViewHolder(view);
    }

    @Override
    public void bindView(NewsViewHolder holder) {
        tweetLayout = (LinearLayout) holder.getView().findViewById(R.id.tweetLayout);
        if (loaded)
            return; //load once

        loaded = true;
        TweetUtils.loadTweet(tweetId, new Callback<Tweet>() {
            @Override
            public void success(Result<Tweet> result) {
                try {
                    TweetView tweetView = new TweetView(
                            activity, result.data);
                    // Clearing the container first drops whatever it held before the new TweetView
                    // is added.
                    tweetLayout.removeAllViews();
                    tweetLayout.addView(tweetView);

                    AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
                    anim.setDuration(500);
                    // setFillAfter keeps the view at full opacity when the fade ends.
                    anim.setFillAfter(true);
                    tweetView.startAnimation(anim);
                } catch (Throwable e) {
                    tracker.trackTwitterSuccess();
                }
            }

            @Override
            public void failure(TwitterException exception) {
                tracker.trackTwitterFailure();
            }
        });
    }
}

/*
 * Stand-in (see README) for Twitter Kit's tweet view: the author's name and handle above the
 * tweet's text.
 */
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.twitter.sdk.android.core.models.Tweet;

public class TweetView extends LinearLayout {

    public TweetView(Context context, Tweet tweet) {
        super(context);
        setOrientation(VERTICAL);
        TextView author = new TextView(context);
        author.setTypeface(Typeface.DEFAULT_BOLD);
        author.setText(tweet.user.name + " @" + tweet.user.screenName);
        addView(author);
        TextView text = new TextView(context);
        text.setText(tweet.text);
        addView(text);
    }
}

/*
 * Stand-in (see README) for the Twitter kit: started through Fabric.with, it lets TweetUtils
 * load tweets.
 */
package com.twitter.sdk.android;

import android.content.Context;

import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Kit;

public class Twitter extends Kit {

    private static TwitterAuthConfig startedWith;

    private final TwitterAuthConfig authConfig;

    public Twitter(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
    }

    @Override
    protected void onStart(Context context) {
        startedWith = authConfig;
    }

    /** Null until the kit has been started. */
    public static TwitterAuthConfig getAuthConfig() {
        return startedWith;
    }
}

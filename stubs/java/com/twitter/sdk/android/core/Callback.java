/*
 * Stand-in (see README) for Twitter Kit's callback: success or failure, on the main thread.
 */
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}

/*
 * Stand-in (see README) for Twitter Kit's failure.
 */
package com.twitter.sdk.android.core;

/**
 * There is only the message constructor, while Twitter Kit's also takes a cause.
 */
public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }
}

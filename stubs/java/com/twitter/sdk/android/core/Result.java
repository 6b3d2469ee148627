/*
 * Stand-in (see README) for Twitter Kit's result holder.
 */
package com.twitter.sdk.android.core;

/**
 * Unlike Twitter Kit's Result, there is no response field.
 */
public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}

/*
 * Stand-in (see README) for ExoMedia's OnErrorListener.
 */
package com.devbrackets.android.exomedia.listener;

public interface OnErrorListener {
    boolean onError();
}

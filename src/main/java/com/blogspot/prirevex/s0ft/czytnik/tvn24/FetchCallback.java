/*
 * Receives a fetched page's text together with the final URL it came from.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

public interface FetchCallback {
    public void onPageLoaded(String url, String page);
}

/*
 * Receives the parsed front page, or null when loading failed.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

public interface LoadCallback {

    void onFrontPageLoaded(SmartChannelContentStart result);

}

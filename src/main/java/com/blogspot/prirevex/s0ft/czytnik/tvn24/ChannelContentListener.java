/*
 * Callback that ChannelContentLoader calls with the finished ChannelContent.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

public interface ChannelContentListener {

    void onChannelContentLoaded(ChannelContent content);

}

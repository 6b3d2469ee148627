/*
 * Receives the result of SmartChannelContentTask, called from its onPostExecute.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

public interface SmartChannelContentListener
{
    public void onContentLoaded(SmartChannelContent content);
}

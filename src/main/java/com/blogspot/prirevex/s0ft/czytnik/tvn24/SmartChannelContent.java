/*
 * Result of loading one smart channel: the channel id it was requested for and its article
 * previews, so the adapter can drop results for a channel it no longer shows.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import java.util.ArrayList;

public class SmartChannelContent
{
    private String channelId;
    private ArrayList<ArticleSummary> previews;

    public SmartChannelContent(String channelId, ArrayList<ArticleSummary> previews)
    {
        this.channelId = channelId;
        this.previews = previews;
    }

    public String getChannelId()
    {
        return channelId;
    }

    public ArrayList<ArticleSummary> getPreviews()
    {
        return previews;
    }
}

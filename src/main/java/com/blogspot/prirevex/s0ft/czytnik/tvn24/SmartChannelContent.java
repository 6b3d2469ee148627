package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import java.util.ArrayList;

/**
 * Result of one channel fetch. The task always builds it with a non-null list, which is empty on
 * failure.
 */
public class SmartChannelContent
{
    private String channelId;
    private ArrayList<ArticlePreview> previews;

    public SmartChannelContent(String channelId, ArrayList<ArticlePreview> previews)
    {
        this.channelId = channelId;
        this.previews = previews;
    }

    public ArrayList<ArticlePreview> getPreviews()
    {
        return previews;
    }
}

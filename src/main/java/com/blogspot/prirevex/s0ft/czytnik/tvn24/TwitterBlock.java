/*
 * Carries a tweet id as a long; accept passes it to addTwitter, which frames one tweet row between
 * thin rulers.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

public class TwitterBlock implements ContentBlock
{
    private long tweetId;

    public TwitterBlock(long tweetId)
    {
        this.tweetId = tweetId;
    }

    public long getTweetId()
    {
        return tweetId;
    }

    @Override
    public void accept(ArticleAdapter adapter)
    {
        adapter.addTwitter(this);
    }
}

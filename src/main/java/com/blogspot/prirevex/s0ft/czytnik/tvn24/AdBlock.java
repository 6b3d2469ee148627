/*
 * Holds one ad image URL; accept asks ArticleAdapter to add it as an image row followed by a gap.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

public class AdBlock implements ContentBlock
{
    private String imageUrl;

    public AdBlock(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    @Override
    public void accept(ArticleAdapter adapter)
    {
        adapter.addAd(this);
    }
}

/*
 * Image of a related object; accept routes it to addRelatedObject, which builds an
 * ImageComponentFactory row from this URL.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

public class RelatedObjectBlock implements ContentBlock
{
    private String imageUrl;

    public RelatedObjectBlock(String imageUrl)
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
        adapter.addRelatedObject(this);
    }
}

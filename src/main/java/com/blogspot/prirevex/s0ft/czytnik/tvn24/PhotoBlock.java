/*
 * A captioned photo with a title, an image URL and a float width. accept passes it to addPhoto,
 * which gives all three, along with the fragment's context and the tracker, to one
 * ImageWithTitleComponentFactory row followed by a gap.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

public class PhotoBlock implements ContentBlock
{
    private String title;
    private String imageUrl;
    private float width;

    public PhotoBlock(String title, String imageUrl, float width)
    {
        this.title = title;
        this.imageUrl = imageUrl;
        this.width = width;
    }

    public String getTitle()
    {
        return title;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public float getWidth()
    {
        return width;
    }

    @Override
    public void accept(ArticleAdapter adapter)
    {
        adapter.addPhoto(this);
    }
}

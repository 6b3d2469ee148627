/*
 * A list of photo URLs; accept passes it to addGallery, which turns the whole list into one
 * gallery row plus a gap.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import java.util.ArrayList;

public class GalleryBlock implements ContentBlock
{
    private ArrayList<String> photoUrls;

    public GalleryBlock(ArrayList<String> photoUrls)
    {
        this.photoUrls = photoUrls;
    }

    public ArrayList<String> getPhotoUrls()
    {
        return photoUrls;
    }

    @Override
    public void accept(ArticleAdapter adapter)
    {
        adapter.addGallery(this);
    }
}

/*
 * Feeds a ViewPager with one image page per photo URL, plus a padding page at each end. getCount
 * is n + 2, and instantiateItem maps pager position p to photo p − 1, clamped so that positions 0
 * and n + 1 show the first and last photo again. Each page is a new ImageView filled by
 * ImageLoader at 640×360. The page object is the view itself, which is why destroyItem can remove
 * it directly.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;

public class GalleryPagerAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<String> photoUrls;

    public GalleryPagerAdapter(Context context, ArrayList<String> photoUrls) {
        this.context = context;
        this.photoUrls = photoUrls;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Two more than the photo count, for the padding pages at either end.
        return photoUrls.size() + 2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With 3 photos, positions 0, 1, 2, 3, 4 map to photos 0, 0, 1, 2, 2. The list must hold
        // at least one URL: with none, the clamp ends at −1 and get throws.
        int correctedPosition = position - 1;
        if (correctedPosition < 0) {
            correctedPosition = 0;
        }
        if (correctedPosition >= photoUrls.size()) {
            correctedPosition = photoUrls.size() - 1;
        }

        ImageView photo = (ImageView) LayoutInflater.
                from(context).inflate(R.layout.full_article_component_content_gallery_item, container, false);
        // The URL asks for 640×360 (16:9), and the loader is given the same target size.
        String imageUrl = ImageUrlBuilder.buildImageUrl(photoUrls.get(correctedPosition), 640, 360);
        ImageSize imageSize = new ImageSize(640, 360);
        ImageLoader.getInstance().displayImage(imageUrl, photo, imageSize);
        container.addView(photo);
        return photo;
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        // Valid because instantiateItem returns the added view as the page object.
        return view == object;
    }

}

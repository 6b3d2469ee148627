/*
 * Shows one article image at a fixed 640 by 360 size. bindView asks ImageUrlBuilder for a URL at
 * that size, loads it into the view through ImageLoader with a matching ImageSize, and attaches an
 * ImageClickListener with the raw URL and the same dimensions.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

public class ImageComponentFactory implements ComponentFactory {

    private String imageUrl;
    private int width;
    private int height;

    private Context context;
    private AnalyticsTracker tracker;

    public ImageComponentFactory(Context context, AnalyticsTracker tracker, String imageUrl) {
        this.context = context;
        this.tracker = tracker;
        this.imageUrl = imageUrl;
        this.width = 640;
        // 640 * 9 / 16 = 360 in integer math, a 16:9 frame.
        this.height = width * 9 / 16;
    }

    @Override
    public NewsViewHolder createViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new NewsViewHolder(inflater.inflate(R.layout.full_article_component_content_image, parent, false));

    }

    @Override
    public void bindView(NewsViewHolder holder) {
        ImageView image = (ImageView) holder.getView().findViewById(R.id.image);
        String fullImageUrl = ImageUrlBuilder.buildImageUrl(imageUrl, width, height);
        ImageSize imageSize = new ImageSize(width, height);
        ImageLoader.getInstance().displayImage(fullImageUrl, image, imageSize);
        // The listener gets the unsized imageUrl, not fullImageUrl, together with the dimensions.
        image.setOnClickListener(new ImageClickListener(context, tracker, imageUrl, width, height));
    }
}

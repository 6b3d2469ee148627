/*
 * Article item that shows one remote image. The URL given to the constructor is handed unchanged
 * to Universal Image Loader on each bind, and the loader fetches and decodes it into the image
 * view of the inflated layout.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageComponent implements ComponentFactory {
    private String imageUrl;

    public ImageComponent(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public NewsViewHolder createViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater
                .inflate(R.layout.full_article_component_content_targeo, parent, false);
        return new NewsViewHolder(view);
    }

    @Override
    public void bindView(NewsViewHolder holder) {
        //Load a image from internet
        ImageView imageView = (ImageView)holder.getView().findViewById(R.id.image);

        // The 640x360 target size lets the loader decode a bitmap at that size. Unlike
        // VideoComponent, this component does not pass the URL through ImageUrlBuilder first.
        ImageSize targetSize = new ImageSize(640, 360);
        ImageLoader.getInstance().displayImage(imageUrl, imageView, targetSize);
    }
}

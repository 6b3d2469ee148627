/*
 * Shows an article image with a caller-chosen aspect ratio plus a title text. The width is fixed
 * at 640 and the height follows the ratio. bindView loads the sized URL from ImageUrlBuilder
 * through ImageLoader, attaches an ImageClickListener and sets the title.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

public class ImageWithTitleComponentFactory implements ComponentFactory {

    private String imageUrl;
    private String title;
    private int width;
    private int height;

    private Context context;
    private AnalyticsTracker tracker;

    public ImageWithTitleComponentFactory(Context context, AnalyticsTracker tracker, String title,
            String imageUrl, float imageRatio) {
        this.context = context;
        this.tracker = tracker;
        this.title = title;
        this.imageUrl = imageUrl;
        this.width = 640;
        // imageRatio is height over width: 0.75 gives 480, and the cast truncates, so 0.5626 gives
        // (int) 360.064 = 360.
        this.height = (int) (imageRatio * width);
    }

    @Override
    public NewsViewHolder createViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new NewsViewHolder(inflater.inflate(R.layout.full_article_component_content_image_with_title, parent, false));

    }

    @Override
    public void bindView(NewsViewHolder holder) {
        ImageView image = (ImageView) holder.getView().findViewById(R.id.image);
        String fullImageUrl = ImageUrlBuilder.buildImageUrl(imageUrl, width, height);
        ImageSize imageSize = new ImageSize(width, height);
        ImageLoader.getInstance().displayImage(fullImageUrl, image, imageSize);
        // As in the plain image component, the listener receives the raw URL, not the sized one.
        image.setOnClickListener(new ImageClickListener(context, tracker, imageUrl, width, height));
        ((TextView) holder.getView().findViewById(R.id.title)).setText(title);
    }

}

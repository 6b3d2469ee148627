/*
 * Fills one small row of the start page from the article at a fixed position in a shared list. The
 * start adapter creates one per row, calls createViewHolder to inflate the small layout, then
 * bindViewHolder on the holder it got back. The click listener receives the section title, the
 * whole list and this row's index, not just the single article.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;

public class ArticleItem implements NewsListItem
{
    private ArticleClickListenerFactory clickHandler;
    private String title;
    private ArrayList<ArticleSummary> articles;
    /**
     * Position of this row's article in articles; it must be a valid index when bindViewHolder
     * runs, or get throws.
     */
    private int index;

    public ArticleItem(String title, ArrayList<ArticleSummary> articles, int index, ArticleClickListenerFactory clickHandler)
    {
        this.title = title;
        this.articles = articles;
        this.index = index;
        this.clickHandler = clickHandler;
    }

    @Override
    public NewsViewHolder createViewHolder(ViewGroup parent)
    {
        LayoutInflater inflater;
        View view;

        inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false so the RecyclerView, not the inflater, adds the row to parent.
        view = inflater.inflate(R.layout.news_list_item_small, parent, false);
        return new NewsViewHolder(view);
    }

    @Override
    public void bindViewHolder(NewsViewHolder holder)
    {
        View articleLayout;
        ImageView imageView;
        TextView titleView;
        TextView timestampView;
        TextView viewingsView;
        int imageWidth;
        int imageHeight;
        ArticleSummary preview;
        ImageSize size;
        String imageUrl;

        // The image is requested at 320x180, a 16:9 half of the 640x360 used by big rows; unlike
        // the big rows, the view's height is left as the layout sets it.
        imageWidth = 320;
        imageHeight = 180;
        articleLayout = holder.getView().findViewById(R.id.articleLayout);
        imageView = (ImageView) holder.getView().findViewById(R.id.image);
        titleView = (TextView) holder.getView().findViewById(R.id.title);
        timestampView = (TextView) holder.getView().findViewById(R.id.timestamp);
        viewingsView = (TextView) holder.getView().findViewById(R.id.viewings);

        preview = articles.get(index);
        titleView.setText(preview.getTitle());
        imageUrl = ImageUrlBuilder.buildImageUrl(preview.getImageUrl(), imageWidth, imageHeight);
        size = new ImageSize(imageWidth, imageHeight);
        ImageLoader.getInstance().displayImage(imageUrl, imageView, size);
        timestampView.setText(TextFormatter.formatShortTime(preview.getTimestamp()));
        viewingsView.setText(TextFormatter.intToString(preview.getViewings()));
        articleLayout.setOnClickListener(clickHandler.createClickListener(title, articles, index));
    }
}

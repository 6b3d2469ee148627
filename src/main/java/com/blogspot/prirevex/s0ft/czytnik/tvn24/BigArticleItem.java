/*
 * Inflates one of three big layouts by the urgent news colour and fills it with the urgent
 * article. The image view is sized to full screen width at 16:9. A click hands the listener a list
 * that starts with the lead article and continues with the other articles.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.app.Activity;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;

/**
 * Lead row of the start page, whose layout colour depends on the urgent news colour.
 */
public class BigArticleItem implements NewsListItem
{
    /**
     * Needed only to read the display size for the image height.
     */
    private Activity activity;
    private ArticleClickListenerFactory clickHandler;
    private UrgentNews leadArticle;
    /**
     * Articles that follow the lead in the list given to the click listener; the start adapter
     * passes its main articles here.
     */
    private ArrayList<ArticleSummary> otherArticles;

    public BigArticleItem(Activity activity, UrgentNews leadArticle, ArrayList<ArticleSummary> otherArticles, ArticleClickListenerFactory clickHandler)
    {
        this.activity = activity;
        this.leadArticle = leadArticle;
        this.otherArticles = otherArticles;
        this.clickHandler = clickHandler;
    }

    @Override
    public NewsViewHolder createViewHolder(ViewGroup parent)
    {
        LayoutInflater inflater;
        int layoutId;
        View view;

        inflater = LayoutInflater.from(parent.getContext());
        // Colours other than "red" and "yellow" get the plain big layout. getColor must not return
        // null here.
        if (leadArticle.getColor().equals("red")) {
            layoutId = R.layout.news_list_item_big_red;
        } else if (leadArticle.getColor().equals("yellow")) {
            layoutId = R.layout.news_list_item_big_yellow;
        } else {
            layoutId = R.layout.news_list_item_big;
        }
        view = inflater.inflate(layoutId, parent, false);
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
        Display display;
        Point screenSize;
        int screenWidth;

        // The image is always fetched at 640x360; only the view's height follows the screen.
        imageWidth = 640;
        imageHeight = 360;
        articleLayout = holder.getView().findViewById(R.id.articleLayout);
        imageView = (ImageView) holder.getView().findViewById(R.id.image);
        titleView = (TextView) holder.getView().findViewById(R.id.title);
        timestampView = (TextView) holder.getView().findViewById(R.id.timestamp);
        viewingsView = (TextView) holder.getView().findViewById(R.id.viewings);

        // 16:9 image across the full screen width
        display = activity.getWindowManager().getDefaultDisplay();
        screenSize = new Point();
        display.getSize(screenSize);
        screenWidth = screenSize.x;
        // Integer arithmetic rounds down: a 1080 px wide screen gives 1080 * 9 / 16 = 607 px.
        imageView.getLayoutParams().height = screenWidth * 9 / 16;

        preview = leadArticle.getArticle();
        titleView.setText(preview.getTitle());
        imageUrl = ImageUrlBuilder.buildImageUrl(preview.getImageUrl(), imageWidth, imageHeight);
        size = new ImageSize(imageWidth, imageHeight);
        ImageLoader.getInstance().displayImage(imageUrl, imageView, size);
        // The big row shows relative time and a pluralised view count, where small rows use short
        // time and a bare number.
        timestampView.setText(TextFormatter.formatRelativeTime(preview.getTimestamp()));
        viewingsView.setText(TextFormatter.pluralizeViews(preview.getViewings()));
        // A fresh list is built on each bind with the lead at index 0, so the listener's index 0
        // points at the lead and the other articles follow from index 1.
        ArrayList<ArticleSummary> list = new ArrayList<>();
        list.add(preview);
        list.addAll(otherArticles);
        articleLayout.setOnClickListener(clickHandler.createClickListener("Najważniejsze", list, 0));
    }
}

/*
 * Holds the fragment, tracker and article given at construction. Each bindView takes the thumbnail
 * URL and title from the ArticleLink and fills the inflated related-article layout.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Link to another article with a thumbnail and title. Tapping it tracks the click and hands the
 * article to the fragment.
 */
public class RelatedArticleComponent implements ComponentFactory {
    private FullArticleFragment fragment;
    private ArticleLink article;
    private AnalyticsTracker tracker;

    public RelatedArticleComponent(FullArticleFragment fragment,
                                   AnalyticsTracker tracker,
                                   ArticleLink article) {
        this.fragment = fragment;
        this.tracker = tracker;
        this.article = article;
    }

    @Override
    public NewsViewHolder createViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater
                .inflate(R.layout.full_article_component_related_article, parent, false);
        return new NewsViewHolder(view);
    }

    @Override
    public void bindView(NewsViewHolder holder) {
        //Load a image from internet
        ImageView imageView = (ImageView)holder.getView().findViewById(R.id.image);

        // ImageUrlBuilder rebuilds the thumbnail URL for 300x200, and the same size is passed to
        // the loader as its decode target, so the URL and the bitmap dimensions stay in step.
        String imageUrlFullsize = ImageUrlBuilder.buildImageUrl(article.getImageUrl(), 300, 200);
        ImageSize targetSize = new ImageSize(300, 200);
        ImageLoader.getInstance().displayImage(imageUrlFullsize, imageView, targetSize);

        TextView titleView = (TextView) holder.getView().findViewById(R.id.title);
        titleView.setText(article.getTitle());

        // Only clickableWrapper reacts to taps. The click is tracked before the article is shown.
        holder.getView().findViewById(R.id.clickableWrapper).setOnClickListener(new View.OnClickListener() {
            // A new listener replaces the old one on every bind, so a recycled holder opens the
            // article it currently shows.
            @Override
            public void onClick(View view) {
                tracker.trackRelatedArticle();
                fragment.showRelatedArticle(article);
            }
        });
    }
}

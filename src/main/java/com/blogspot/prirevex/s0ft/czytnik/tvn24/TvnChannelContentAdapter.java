/*
 * Supplies a RecyclerView with article previews for one news channel, showing the first article
 * large and the rest small. setChannel, refresh and forceReload start a ChannelContentLoader with
 * the channel key; when onChannelContentLoaded receives a matching result, it swaps in the new
 * list and tells the host adapter to redraw. The channel and the list are shared state that
 * bindArticle reads together, so a channel must be set, or restored from the Bundle that saveState
 * writes, before any item is bound. Calls on the activity keep the toolbar title, the current
 * section and the refresh indicator in step with loading.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;

public class TvnChannelContentAdapter extends BaseNewsAdapter implements ChannelContentListener
{
    /**
     * Keys that saveState writes and the constructor reads back; the class-name prefix keeps them
     * distinct from other entries in the same Bundle.
     */
    private static final String BUNDLE_CHANNEL_CHANNEL = "com.blogspot.prirevex.s0ft.czytnik.tvn24.TvnChannelContentAdapter.BUNDLE_CHANNEL_CHANNEL";
    private static final String BUNDLE_ARTICLE_PREVIEWS = "com.blogspot.prirevex.s0ft.czytnik.tvn24.TvnChannelContentAdapter.BUNDLE_ARTICLE_PREVIEWS";
    // View types are offset by the item position; this value marks the first (big) item
    private static final int TOP_POSITION_VIEW_TYPE = 2000;

    private RecyclerView recyclerView;
    private Section channel;
    private ArrayList<ArticleSummary> articlePreviews;
    /**
     * Every change notification in this class goes through this host adapter, never through this
     * adapter itself.
     */
    private NewsListAdapter adapterHost;
    private NewsListActivity activity;
    private ArticleClickListenerFactory clickHandler;

    public TvnChannelContentAdapter(NewsListAdapter adapterHost, NewsListActivity activity, ArticleClickListenerFactory clickHandler, Bundle savedInstanceState)
    {
        this.adapterHost = adapterHost;
        this.activity = activity;
        this.clickHandler = clickHandler;
        recyclerView = null;

        // With no saved state the channel stays null until setChannel is called; restored state
        // falls back to an empty list when the key is missing.
        if(savedInstanceState == null)
        {
            articlePreviews = new ArrayList<ArticleSummary>();
        }
        else
        {
            channel = savedInstanceState.getParcelable(BUNDLE_CHANNEL_CHANNEL);
            articlePreviews = savedInstanceState.getParcelableArrayList(BUNDLE_ARTICLE_PREVIEWS);
            if(articlePreviews == null) articlePreviews = new ArrayList<ArticleSummary>();
        }
    }

    public int getViewTypeCount()
    {
        return 3;
    }

    public NewsViewHolder createHolder(ViewGroup parent, int viewType)
    {
        // Only position 0 has TOP_POSITION_VIEW_TYPE, so it alone inflates the big layout;
        // position 3, for example, has type 2003 and gets the small one.
        int layout = viewType == TOP_POSITION_VIEW_TYPE ? R.layout.news_list_item_big : R.layout.news_list_item_small;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new NewsViewHolder(view);
    }

    public void saveState(Bundle outState)
    {
        outState.putParcelable(BUNDLE_CHANNEL_CHANNEL, channel);
        outState.putParcelableArrayList(BUNDLE_ARTICLE_PREVIEWS, articlePreviews);
    }

    public void bindArticle(NewsViewHolder holder, int position)
    {
        // The top item requests 640x360 and the rest 320x180, both 16:9; the same numbers go into
        // the image URL and into the ImageSize given to the loader.
        int w = position == 0 ? 640 : 320;
        int h = position == 0 ? 360 : 180;
        

        View articleLayout = holder.getView().findViewById(R.id.articleLayout);
        ImageView image = (ImageView) holder.getView().findViewById(R.id.image);
        TextView title = (TextView) holder.getView().findViewById(R.id.title);
        TextView timestamp = (TextView) holder.getView().findViewById(R.id.timestamp);
        TextView viewings = (TextView) holder.getView().findViewById(R.id.viewings);


        if (position ==  0)
        {
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);

            // Sets the top image's height from the screen width at 16:9; a 1080-pixel-wide display
            // gives 1080*9/16 = 607 after integer division.
            image.getLayoutParams().height = point.x*9/16;
        }

        ArticleSummary p = articlePreviews.get(position);
        title.setText(p.getTitle());
        String url = ImageUrlBuilder.buildImageUrl(p.getImageUrl(), w, h);
        ImageSize size = new ImageSize(w, h);
        ImageLoader.getInstance().displayImage(url, image, size);

        // The top item shows relative time and a pluralized view count, the others short time and
        // the plain number.
        timestamp.setText(position == 0 ? TextFormatter.formatRelativeTime(p.getTimestamp()) : TextFormatter.formatShortTime(p.getTimestamp()));
        viewings.setText(position == 0 ? TextFormatter.pluralizeViews(p.getViewings()) : TextFormatter.intToString(p.getViewings()));

        // The listener gets the whole list and the position rather than the single article; this
        // line needs a non-null channel.
        articleLayout.setOnClickListener(clickHandler.createClickListener(channel.getTitle(), articlePreviews, position));
    }

    public void setChannel(Section channel)
    {
        this.channel = channel;
        // Starts loading the new channel, then empties the old list so its items vanish until
        // onChannelContentLoaded delivers.
        refresh();
        articlePreviews.clear();
        adapterHost.notifyDataSetChanged();
    }

    @Override
    public void onChannelContentLoaded(ChannelContent content)
    {
        // A null result, or one for a channel that is no longer shown, leaves the current list and
        // loading state as they are; hideRefreshing is not called.
        if (content == null || !content.getTitle().equals(channel.getKey()))
        {
            return;
        }
        // Replaces the list reference with the shown channel's result.
        articlePreviews = content.getArticles();

        activity.hideRefreshing();

        // Returns to the first article so a newly loaded channel opens at its top; skipped while
        // no RecyclerView is attached.
        if (recyclerView != null)
        {
            recyclerView.getLayoutManager().scrollToPosition(0);
        }

        adapterHost.notifyDataSetChanged();
    }

    @Override
    public void refresh()
    {
        // Throws if no channel is set. The loader runs on the thread pool executor, so loads for
        // different channels can overlap; the key check in onChannelContentLoaded discards results
        // for a channel no longer shown.
        activity.setToolbarTitle(channel.getTitle());
        activity.setCurrentSection(channel);
        new ChannelContentLoader(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, channel.getKey());
        activity.showRefreshing();
    }

    @Override
    public void forceReload()
    {
        // Empties the list before loading starts, whereas setChannel starts loading and then
        // empties it.
        articlePreviews.clear();
        adapterHost.notifyDataSetChanged();
        refresh();
    }

    /**
     * Saved and restored by NewsListAdapter; 1 and 2 are the start and smart channel adapters.
     */
    public int getAdapterId()
    {
        return 3;
    }

    public Section getChannel()
    {
        return channel;
    }

    @Override
    public int getItemCount()
    {
        return articlePreviews.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        return TOP_POSITION_VIEW_TYPE + position;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        // Held only while attached, so onChannelContentLoaded can scroll back to the top.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position)
    {
        bindArticle(holder, position);
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createHolder(parent, viewType);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView)
    {
        // With the reference cleared, onChannelContentLoaded skips the scroll to the top.
        this.recyclerView = null;
    }
}

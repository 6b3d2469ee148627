/*
 * Shows one smart channel as a list whose first article is a big full-width row and the rest small
 * rows. showChannel or refresh start a SmartChannelContentTask for the channel key; its result
 * arrives in onContentLoaded on the main thread, which swaps in the new previews, hides the
 * refresh indicator and scrolls to the top. The channel and the previews are written to the
 * saved-state bundle and read back in the constructor. The RecyclerView reference comes from the
 * parent adapter's attach and detach calls.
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

public class SmartChannelContentAdapter extends BaseNewsAdapter implements SmartChannelContentListener
{
    private NewsListActivity activity;
    private ArticleClickListenerFactory clickHandler;
    /**
     * Null after a fresh start until showChannel runs; refresh, forceReload and binding read its
     * title or key.
     */
    private Section channel;
    /**
     * The constructor falls back to an empty list when nothing was saved.
     */
    private ArrayList<ArticleSummary> articles;
    private NewsListAdapter parentAdapter;
    private RecyclerView recyclerView;

    public SmartChannelContentAdapter(NewsListAdapter parentAdapter, NewsListActivity activity, ArticleClickListenerFactory clickHandler, Bundle savedState)
    {
        this.parentAdapter = parentAdapter;
        this.activity = activity;
        this.clickHandler = clickHandler;
        recyclerView = null;
        if (savedState == null) {
            articles = new ArrayList<>();
        } else {
            channel = savedState.getParcelable("com.blogspot.prirevex.s0ft.czytnik.tvn24.SmartChannelContentDefaultAdapter.BUNDLE_CHANNEL_CHANNEL");
            articles = savedState.getParcelableArrayList("com.blogspot.prirevex.s0ft.czytnik.tvn24.SmartChannelContentDefaultAdapter.BUNDLE_ARTICLE_PREVIEWS");
            if (articles == null) {
                articles = new ArrayList<>();
            }
        }
    }

    public int getAdapterId()
    {
        // Fixed id 2 that NewsListAdapter compares against the saved adapter type.
        return 2;
    }

    @Override
    public int getItemCount()
    {
        return articles.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // Each position gets its own view type, offset by 1000, so createItemViewHolder can tell
        // the first row (type 1000) from the rest, and a holder is only rebound at the position it
        // was created for.
        return 1000 + position;
    }

    public NewsViewHolder createItemViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater;
        int layoutId;
        View view;

        // the first article is shown big, the rest small
        layoutId = viewType == 1000 ? R.layout.news_list_item_big : R.layout.news_list_item_small;
        inflater = LayoutInflater.from(parent.getContext());
        view = inflater.inflate(layoutId, parent, false);
        return new NewsViewHolder(view);
    }

    public void bindItemViewHolder(NewsViewHolder holder, int position)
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

        // Row 0 is requested at 640x360 and the others at 320x180, matching the big and small
        // layouts picked by view type.
        imageWidth = position == 0 ? 640 : 320;
        imageHeight = position == 0 ? 360 : 180;
        articleLayout = holder.getView().findViewById(R.id.articleLayout);
        imageView = (ImageView) holder.getView().findViewById(R.id.image);
        titleView = (TextView) holder.getView().findViewById(R.id.title);
        timestampView = (TextView) holder.getView().findViewById(R.id.timestamp);
        viewingsView = (TextView) holder.getView().findViewById(R.id.viewings);

        if (position == 0) {
            display = activity.getWindowManager().getDefaultDisplay();
            screenSize = new Point();
            display.getSize(screenSize);
            screenWidth = screenSize.x;
            // Only the big row is resized: screen width times 9/16, rounded down, so a 720 px wide
            // screen gives 405 px.
            imageView.getLayoutParams().height = screenWidth * 9 / 16;
        }

        preview = articles.get(position);
        titleView.setText(preview.getTitle());
        imageUrl = ImageUrlBuilder.buildImageUrl(preview.getImageUrl(), imageWidth, imageHeight);
        size = new ImageSize(imageWidth, imageHeight);
        ImageLoader.getInstance().displayImage(imageUrl, imageView, size);
        timestampView.setText(position == 0 ? TextFormatter.formatRelativeTime(preview.getTimestamp()) : TextFormatter.formatShortTime(preview.getTimestamp()));
        viewingsView.setText(position == 0 ? TextFormatter.pluralizeViews(preview.getViewings()) : TextFormatter.intToString(preview.getViewings()));
        // The listener gets the whole current list and this position, titled with the channel's
        // title.
        articleLayout.setOnClickListener(clickHandler.createClickListener(channel.getTitle(), articles, position));
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position)
    {
        bindItemViewHolder(holder, position);
    }

    @Override
    public void onContentLoaded(SmartChannelContent content)
    {
        // A null result, or one for a channel that is no longer shown, is ignored, and then the
        // loading state is not finished here.
        if (content == null || !content.getChannelId().equals(channel.getKey()))
            return;
        // The adapter takes over the task's list by reference.
        articles = content.getPreviews();
        activity.hideRefreshing();
        if (recyclerView != null) {
            recyclerView.getLayoutManager().scrollToPosition(0);
        }
        notifyDataSetChanged();
    }

    @Override
    public void refresh()
    {
        activity.setToolbarTitle(channel.getTitle());
        activity.setCurrentSection(channel);
        // The load runs on the thread pool, so several loads can be in flight; the channel id
        // check in onContentLoaded drops results for a channel that has since been replaced.
        new SmartChannelContentTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { channel.getKey() });
        activity.showRefreshing();
    }

    @Override
    public void forceReload()
    {
        // The notification goes to the parent adapter, which forwards its calls here, so the
        // emptied list shows before the load starts.
        articles.clear();
        parentAdapter.notifyDataSetChanged();
        refresh();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView)
    {
        this.recyclerView = null;
    }

    public void saveState(Bundle bundle)
    {
        bundle.putParcelable("com.blogspot.prirevex.s0ft.czytnik.tvn24.SmartChannelContentDefaultAdapter.BUNDLE_CHANNEL_CHANNEL", channel);
        // putParcelableArrayList needs ArticleSummary to be Parcelable.
        bundle.putParcelableArrayList("com.blogspot.prirevex.s0ft.czytnik.tvn24.SmartChannelContentDefaultAdapter.BUNDLE_ARTICLE_PREVIEWS", articles);
    }

    public void showChannel(Section newChannel)
    {
        channel = newChannel;
        refresh();
        // Clearing after refresh still happens before any result arrives, since the task delivers
        // its result on the main thread only after this method returns.
        articles.clear();
        parentAdapter.notifyDataSetChanged();
    }

    public Section getChannel()
    {
        return channel;
    }
}

/*
 * Single adapter given to the RecyclerView that switches among three content adapters: the start
 * page, a smart channel and a secondary channel. Count, view type, create and bind calls are
 * forwarded to whichever one is active, and the show methods swap the active one and start its
 * load. currentAdapterType records the choice so saveState and the constructor can restore it, and
 * each show, refresh or reload stamps the reload time in NewsListReloadPrefs.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class NewsListAdapter extends BaseNewsAdapter
{
    private NewsListReloadPrefs settings;
    private SmartChannelContentStartAdapter startAdapter;
    private SmartChannelContentAdapter smartChannelAdapter;
    private TvnChannelContentAdapter secondaryAdapter;
    private BaseNewsAdapter activeAdapter;
    /**
     * Id of the active adapter as returned by its getAdapterId; this number, not the object, is
     * what is saved and restored.
     */
    private int currentAdapterType;

    public NewsListAdapter(NewsListActivity activity, NewsListReloadPrefs settings, ArticleClickListenerFactory clickHandler, Bundle savedState)
    {
        Section section;

        this.settings = settings;
        // All three sub-adapters are built and restore their own state from the same bundle,
        // whichever one ends up active.
        startAdapter = new SmartChannelContentStartAdapter(this, activity, clickHandler, savedState);
        smartChannelAdapter = new SmartChannelContentAdapter(this, activity, clickHandler, savedState);
        secondaryAdapter = new TvnChannelContentAdapter(this, activity, clickHandler, savedState);
        if (savedState == null) {
            currentAdapterType = startAdapter.getAdapterId();
            activeAdapter = startAdapter;
            section = startAdapter.getStartChannel();
        } else {
            // Ids 1 and 2 map to the start and smart channel adapters; any other saved value,
            // including the 0 getInt returns for a missing key, selects the secondary adapter.
            currentAdapterType = savedState.getInt("com.blogspot.prirevex.s0ft.czytnik.tvn24.NewsListAdapter.BUNDLE_CURRENT_ADAPTER_TAG");
            if (currentAdapterType == startAdapter.getAdapterId()) {
                activeAdapter = startAdapter;
                section = startAdapter.getStartChannel();
            } else if (currentAdapterType == smartChannelAdapter.getAdapterId()) {
                activeAdapter = smartChannelAdapter;
                section = smartChannelAdapter.getChannel();
            } else {
                activeAdapter = secondaryAdapter;
                section = secondaryAdapter.getChannel();
            }
        }
        // The activity is told which section is shown, but no load is started here.
        activity.setCurrentSection(section);
    }

    @Override
    public int getItemCount()
    {
        return activeAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position)
    {
        return activeAdapter.getItemViewType(position);
    }

    public NewsViewHolder createItemViewHolder(ViewGroup parent, int viewType)
    {
        return activeAdapter.onCreateViewHolder(parent, viewType);
    }

    public void bindItemViewHolder(NewsViewHolder holder, int position)
    {
        activeAdapter.onBindViewHolder(holder, position);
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
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        // Each sub-adapter gets the RecyclerView, not only the active one, so whichever is active
        // can scroll it back to the top when its data arrives.
        startAdapter.onAttachedToRecyclerView(recyclerView);
        smartChannelAdapter.onAttachedToRecyclerView(recyclerView);
        secondaryAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView)
    {
        startAdapter.onDetachedFromRecyclerView(recyclerView);
        smartChannelAdapter.onDetachedFromRecyclerView(recyclerView);
        secondaryAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    public void showStartContent()
    {
        // The active adapter is switched before reset starts the load, so the cleared list and
        // later the results are shown through the start adapter.
        currentAdapterType = startAdapter.getAdapterId();
        activeAdapter = startAdapter;
        startAdapter.reset();
        settings.markReloaded();
    }

    public void showSmartChannel(Section newChannel)
    {
        currentAdapterType = smartChannelAdapter.getAdapterId();
        activeAdapter = smartChannelAdapter;
        smartChannelAdapter.showChannel(newChannel);
        settings.markReloaded();
    }

    public void showSecondaryChannel(Section newSectionDirectLink)
    {
        currentAdapterType = secondaryAdapter.getAdapterId();
        activeAdapter = secondaryAdapter;
        secondaryAdapter.setChannel(newSectionDirectLink);
        settings.markReloaded();
    }

    @Override
    public void refresh()
    {
        activeAdapter.refresh();
        settings.markReloaded();
    }

    @Override
    public void forceReload()
    {
        activeAdapter.forceReload();
        settings.markReloaded();
    }

    public void saveState(Bundle bundle)
    {
        // This key must match the one read in the constructor; the sub-adapters add their own keys
        // to the same bundle.
        bundle.putInt("com.blogspot.prirevex.s0ft.czytnik.tvn24.NewsListAdapter.BUNDLE_CURRENT_ADAPTER_TAG", currentAdapterType);
        startAdapter.saveState(bundle);
        smartChannelAdapter.saveState(bundle);
        secondaryAdapter.saveState(bundle);
    }

}

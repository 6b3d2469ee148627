/*
 * Adapter for the start page that turns one SmartChannelContentStart into a flat list of rows: a
 * big lead row, then a header and article rows for each of the main, sport and weather sections.
 * refresh starts a FrontPageLoader, whose result arrives in onFrontPageLoaded; that rebuilds the
 * rows, hides the refresh indicator and scrolls to the top. Each row object creates and binds its
 * own view, and the view type is simply the row position.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;

public class SmartChannelContentStartAdapter extends BaseNewsAdapter implements LoadCallback
{
    private NewsListActivity activity;
    private ArticleClickListenerFactory clickHandler;
    private NewsListAdapter parentAdapter;
    private RecyclerView recyclerView;
    /**
     * Rows in display order, rebuilt from content by buildItems.
     */
    private ArrayList<NewsListItem> items;
    /**
     * Null until a load succeeds or a saved copy is restored; saveState skips it while null.
     */
    private SmartChannelContentStart content;

    public SmartChannelContentStartAdapter(NewsListAdapter parentAdapter, NewsListActivity activity, ArticleClickListenerFactory clickHandler, Bundle savedState)
    {
        this.parentAdapter = parentAdapter;
        this.activity = activity;
        this.clickHandler = clickHandler;
        recyclerView = null;
        items = new ArrayList<>();
        if (savedState != null) {
            content = savedState.getParcelable("com.blogspot.prirevex.s0ft.czytnik.tvn24.SmartChannelContentStartAdapter.BUNDLE_SMART_CHANNEL_CONTENT_START");
            buildItems();
        }
    }

    private void buildItems()
    {
        UrgentNews leadArticle;
        ArrayList<ArticleSummary> mainArticles;
        ArrayList<ArticleSummary> sportArticles;
        ArrayList<ArticleSummary> weatherArticles;

        // Without content nothing is built; with it, the main, sport and weather sets must be
        // non-null, since their lists are read without checks.
        if (content == null)
            return;
        leadArticle = content.getLeadArticle();
        mainArticles = content.getMainArticles().getArticles();
        sportArticles = content.getSportArticles().getArticles();
        weatherArticles = content.getWeatherArticles().getArticles();

        // at most 20 main articles and 5 each of sport and weather
        items.clear();
        // The lead row gets the full main list, not the capped one, so its click list has the lead
        // plus every main article.
        items.add(new BigArticleItem(activity, leadArticle, mainArticles, clickHandler));
        items.add(new SectionHeaderItem("NAJWA\u017bNIEJSZE", Section.sectionNajwazniejsze(), parentAdapter));
        for (int i = 0; i < mainArticles.size(); i++) {
            items.add(new ArticleItem("Najwa\u017cniejsze", mainArticles, i, clickHandler));
            // The break comes after the add, so i == 19 stops after the 20th row; 30 main, 8 sport
            // and 2 weather articles give 1 + 3 + 20 + 5 + 2 = 31 rows.
            if (i == 19)
                break;
        }
        items.add(new SectionHeaderItem("SPORT", Section.sectionSport(), parentAdapter));
        for (int i = 0; i < sportArticles.size(); i++) {
            items.add(new ArticleItem("Sport", sportArticles, i, clickHandler));
            if (i == 4)
                break;
        }
        items.add(new SectionHeaderItem("METEO", Section.sectionMeteo(), parentAdapter));
        for (int i = 0; i < weatherArticles.size(); i++) {
            items.add(new ArticleItem("Meteo", weatherArticles, i, clickHandler));
            if (i == 4)
                break;
        }
    }

    public int getAdapterId()
    {
        return 1;
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // The view type is the row position, which createItemViewHolder uses as an index into
        // items so each row can inflate its own layout.
        return position;
    }

    public NewsViewHolder createItemViewHolder(ViewGroup parent, int viewType)
    {
        return items.get(viewType).createViewHolder(parent);
    }

    public void bindItemViewHolder(NewsViewHolder holder, int position)
    {
        items.get(position).bindViewHolder(holder);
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

    public void saveState(Bundle bundle)
    {
        // When nothing is saved, the constructor's getParcelable returns null and buildItems
        // leaves the list empty after a restore.
        if (content != null) {
            bundle.putParcelable("com.blogspot.prirevex.s0ft.czytnik.tvn24.SmartChannelContentStartAdapter.BUNDLE_SMART_CHANNEL_CONTENT_START", content);
        }
    }

    @Override
    public void onFrontPageLoaded(SmartChannelContentStart startContent)
    {
        // A null result leaves the current rows and the refresh indicator as they are.
        if (startContent == null)
            return;
        content = startContent;
        buildItems();
        activity.hideRefreshing();
        if (recyclerView != null) {
            recyclerView.getLayoutManager().scrollToPosition(0);
        }
        notifyDataSetChanged();
    }

    @Override
    public void refresh()
    {
        activity.setToolbarTitle("Start");
        activity.setCurrentSection(Section.sectionStart());
        // The result comes back through onFrontPageLoaded on the main thread.
        new FrontPageLoader(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        activity.showRefreshing();
    }

    @Override
    public void forceReload()
    {
        items.clear();
        parentAdapter.notifyDataSetChanged();
        refresh();
    }

    /**
     * Unlike forceReload, the load is started before the rows are cleared; both orders clear the
     * list before any result, which arrives on the main thread afterwards.
     */
    public void reset()
    {
        refresh();
        items.clear();
        parentAdapter.notifyDataSetChanged();
    }

    public Section getStartChannel()
    {
        return Section.sectionStart();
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
}

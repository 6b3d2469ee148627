/*
 * Shows one article as a list under a 16:9 header image, and keeps track of whether the main
 * article or an opened related link is on screen. The article and related link come from the
 * arguments on first creation and from saved state after that, read with the same keys in
 * onCreate. onCreateView sizes the header and starts a load. loadArticle and showRelatedArticle
 * set fromRelated, show the spinner, and start both an ArticleLoader and an image load. The parsed
 * result comes back in onArticleLoaded, which builds the adapter, while scroll callbacks move the
 * header and hide or show the host FullArticleActivity's app bar.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

/**
 * Fragment showing one full article: a parallax header image above a list of component rows, with
 * swipe refresh, share and toolbar hiding on scroll. It shows either the main article or the last
 * related article the user opened from it.
 */
public class FullArticleFragment extends Fragment implements ArticleLoadListener, ObservableScrollViewCallbacks
{
    /**
     * Both keys serve the arguments bundle and saved state alike, which lets onCreate read either
     * bundle the same way.
     */
    private static final String BUNDLE_ARTICLE_PREVIEW = "com.blogspot.prirevex.s0ft.czytnik.tvn24.FullArticleFragment.BUNDLE_ARTICLE_PREVIEW";
    private static final String BUNDLE_LAST_SELECTED_RELATED_ARTICLE = "com.blogspot.prirevex.s0ft.czytnik.tvn24.FullArticleFragment.BUNDLE_LAST_SELECTED_RELATED_ARTICLE";

    /**
     * The main article; its URL, image, title and timestamp are used whenever no related link is
     * open.
     */
    private ArticleSummary article;
    /**
     * Header height in pixels, computed on each view creation and reused as part of the adapter's
     * top offset.
     */
    private int headerHeight;
    private SwipeRefreshLayout swipeRefresh;
    private ImageView imageView;
    /**
     * Non-null while a related article is on screen; refresh, share and state saving all branch on
     * it.
     */
    private ArticleLink lastSelectedRelated;
    /**
     * Read in onArticleLoaded to choose between the main article's timestamp and 0 for the
     * adapter.
     */
    private boolean fromRelated;
    /**
     * Made in onCreateView and shared by the refresh and share handlers and the adapter.
     */
    private AnalyticsTracker tracker;
    private ObservableRecyclerView recyclerView;

    /**
     * Arguments carry the article and the related link to restore; a null link means the main
     * article is shown.
     */
    public static FullArticleFragment newInstance(ArticleSummary article, ArticleLink lastSelectedRelated)
    {
        FullArticleFragment fragment = new FullArticleFragment();

        Bundle args = new Bundle();
        args.putParcelable(BUNDLE_ARTICLE_PREVIEW, article);
        // This may store null, which onCreate later reads back as the main article.
        args.putParcelable(BUNDLE_LAST_SELECTED_RELATED_ARTICLE, lastSelectedRelated);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Required by the scroll callbacks interface; a touch down needs no action here.
     */
    @Override
    public void onDownMotionEvent()
    {

    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging)
    {
        // Moves the header up at half the scroll speed; scrollY 200 shifts it 100 px up.
        imageView.setTranslationY(-scrollY / 2);
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState)
    {
        // The host must be FullArticleActivity, or this cast throws.
        FullArticleActivity activity = (FullArticleActivity)getActivity();
        // When getAppBar returns null, the scroll direction is ignored entirely.
        AppBarLayout appBarLayout = activity.getAppBar();
        if(appBarLayout == null)
            return;

        // Only UP and DOWN act; other states such as STOP leave the app bar as it is.
        if(scrollState == ScrollState.UP)
        {
            if(activity.isAppBarShown())
            {
                // Hides the toolbar only after scrolling past twice the app bar height, e.g. 112
                // px for a 56 px bar.
                if(recyclerView.getCurrentScrollY() > appBarLayout.getHeight() * 2)
                {
                    activity.hideAppBar();
                }
            }
        }
        else if(scrollState == ScrollState.DOWN)
        {
            // Scrolling down shows the toolbar at once, with no distance check.
            if(activity.isAppBarHidden())
            {
                activity.showAppBar();
            }
        }
    }

    public ArticleLink getLastSelectedRelated()
    {
        // Null while the main article is shown.
        return lastSelectedRelated;
    }

    /**
     * Reloads whatever is on screen: the related article if one was opened, otherwise the main
     * article, which also notifies the activity.
     */
    public void refresh()
    {
        // The branch matches the one in onCreateView, so a refresh reloads the same content that
        // the view first loaded.
        if(lastSelectedRelated == null)
        {
            loadArticle();
            FullArticleActivity activity = (FullArticleActivity)getActivity();
            activity.loadCurrentArticle();
        }
        else
        {
            showRelatedArticle(lastSelectedRelated);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Applies the header offset for the current scroll position before any scroll event
        // arrives; recyclerView is already set because onCreateView runs before this callback.
        onScrollChanged(recyclerView.getCurrentScrollY(), false, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Enables this fragment's menu callbacks, so onOptionsItemSelected receives the refresh
        // and share selections.
        setHasOptionsMenu(true);

        // On first creation the arguments bundle is read in place of saved state, so the related
        // link below comes from whichever bundle applies.
        if(savedInstanceState == null)
        {
            article = getArguments().getParcelable(BUNDLE_ARTICLE_PREVIEW);
            savedInstanceState = getArguments();
        }
        else
        {
            article = savedInstanceState.getParcelable(BUNDLE_ARTICLE_PREVIEW);
        }

        // The key may be absent, which yields null and means the main article.
        lastSelectedRelated = savedInstanceState.getParcelable(BUNDLE_LAST_SELECTED_RELATED_ARTICLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.fragment_full_article, container, false);
        swipeRefresh = (SwipeRefreshLayout)rootView.findViewById(R.id.swipeRefresh);
        imageView = (ImageView)rootView.findViewById(R.id.image);
        recyclerView = (ObservableRecyclerView)rootView.findViewById(R.id.recyclerView);
        // A new tracker is made each time the view is created, and the swipe listener and menu
        // handler use whichever one is current.
        tracker = new AnalyticsTracker(getActivity());

        swipeRefresh.setColorSchemeResources(R.color.blue_primary);
        // The refresh spinner stops 3 × 56 dp = 168 dp from the top.
        swipeRefresh.setProgressViewEndTarget(false, DisplayUtils.dpToPx(getContext(), 56) * 3);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // This is the same path as the menu refresh; only the logged event differs.
                refresh();

                tracker.trackFullArticleRefreshBySwipe();
            }
        });

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // The size is in pixels, which matches setting the layout height directly below.
        display.getSize(size);

        // Header image keeps a 16:9 aspect ratio across the screen width
        headerHeight = size.x * 9 / 16;
        // For a screen 1080 px wide the header is 1080 * 9 / 16 = 607 px, with integer division
        // dropping the fraction. It is set before loading, so the top offset in onArticleLoaded
        // includes it.
        imageView.getLayoutParams().height = headerHeight;

        // The activity layout must contain a ViewGroup with id root.
        recyclerView.setTouchInterceptionViewGroup((ViewGroup)getActivity().findViewById(R.id.root));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // This tells the list that its own size does not depend on adapter content.
        recyclerView.setHasFixedSize(true);
        // Sends scroll events to onScrollChanged and onUpOrCancelMotionEvent above.
        recyclerView.setScrollViewCallbacks(this);

        // Restores the related article if one was selected before recreation; otherwise loads the
        // main article.
        if(lastSelectedRelated == null)
            loadArticle();
        else
            showRelatedArticle(lastSelectedRelated);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case R.id.action_refresh:
                refresh();
                tracker.trackFullArticleRefreshFromActionBar();
                return true;
            case R.id.action_share:
                // The chooser wraps a plain-text send, so the user picks a target app each time.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                String subject;
                String text;

                // Shares the related article's title and link when one is open, otherwise fields
                // of the main article.
                if(lastSelectedRelated != null)
                {
                    subject = lastSelectedRelated.getTitle();
                    text = lastSelectedRelated.getUrl();
                }
                else
                {
                    subject = article.getTitle();
                    text = article.getUrl();
                }

                shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);

                try
                {
                    Intent chooser = Intent.createChooser(shareIntent, "Udost\u0119pniam\u00a0przez:");
                    startActivity(chooser);
                }
                catch(ActivityNotFoundException e)
                {
                    // No app available to share with
                }

                // This is logged whether or not a chooser could be started.
                tracker.trackFullArticleShare();
                return true;
        }

        // Other items fall through to the default handling, which reports them as not consumed
        // here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // The related link is written only when set; on restore the missing key reads as null,
        // meaning the main article.
        outState.putParcelable(BUNDLE_ARTICLE_PREVIEW, article);

        if(lastSelectedRelated != null)
            outState.putParcelable(BUNDLE_LAST_SELECTED_RELATED_ARTICLE, lastSelectedRelated);

        // The superclass still saves its own state after the fragment's two entries.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onArticleLoaded(ArticleData parsed)
    {
        // Loading can finish after the fragment is detached, and without an activity there is
        // nothing to draw into.
        if(getActivity() == null)
            return;

        // A failed parse arrives as null: the spinner stops and the page stays as it was.
        if(parsed == null)
        {
            swipeRefresh.setRefreshing(false);
            return;
        }

        // The app bar height is measured at load time; if the bar has not been laid out yet its
        // height is 0, and the offset equals headerHeight.
        AppBarLayout appBarLayout = ((FullArticleActivity)getActivity()).getAppBar();
        // Header height plus app bar height, handed to the adapter as the height of its first row.
        int topOffset = headerHeight + appBarLayout.getHeight();
        // Related articles pass timestamp 0, which the adapter treats as "no date row".
        ArticleAdapter adapter = new ArticleAdapter(this, tracker, parsed, topOffset, fromRelated ? 0 : article.getTimestamp());

        // Each successful load installs a fresh adapter, replacing the previous article's rows
        // wholesale.
        recyclerView.setAdapter(adapter);
        swipeRefresh.setRefreshing(false);
        // The header is made visible only after a successful load; the failure branch above never
        // touches it.
        imageView.setVisibility(View.VISIBLE);
    }

    public void showRelatedArticle(ArticleLink articleLink)
    {
        // Without an activity only the app bar step is skipped; the scroll reset, spinner and
        // fetch below still run.
        if(getActivity() != null)
        {
            FullArticleActivity activity = (FullArticleActivity)getActivity();
            // The app bar is shown so the new article starts with the toolbar visible, matching
            // the top scroll position set below.
            activity.showAppBar();
        }

        // Kept so that refresh, share and saved state follow the related article.
        lastSelectedRelated = articleLink;
        // Resetting to the top lets the new content start under the header rather than at the old
        // scroll offset.
        recyclerView.scrollToPosition(0);

        showRefreshing();

        // Set before fetching so the next result is built without the main article's date.
        fromRelated = true;
        // This fragment is the listener, so the result returns through onArticleLoaded.
        new ArticleLoader(this).fetchArticle(articleLink.getUrl());

        // The image is requested at 640x360, the same 16:9 ratio as the header.
        String url = ImageUrlBuilder.buildImageUrl(articleLink.getImageUrl(), 640, 360);
        // The same 640x360 pair goes to the URL builder and to ImageLoader as the target size.
        ImageSize size = new ImageSize(640, 360);
        // ImageLoader's shared instance loads the picture into the header view without blocking
        // this call.
        ImageLoader.getInstance().displayImage(url, imageView, size);
    }

    private void loadArticle()
    {
        showRefreshing();

        // Cleared before fetching, so the result is built with the main article's timestamp.
        fromRelated = false;
        // As with related links, the parsed result arrives later in onArticleLoaded through this
        // fragment as listener.
        new ArticleLoader(this).fetchArticle(article.getUrl());

        String url = ImageUrlBuilder.buildImageUrl(article.getImageUrl(), 640, 360);
        ImageSize size = new ImageSize(640, 360);
        ImageLoader.getInstance().displayImage(url, imageView, size);
    }

    /**
     * The change is posted to the view's queue and checked again when it runs, so a spinner
     * started in between is left alone.
     */
    private void showRefreshing()
    {
        // The outer check avoids posting at all when the spinner is already running.
        if(!swipeRefresh.isRefreshing())
        {
            // Posting runs the change from the view's queue rather than at once, which also covers
            // calls made from onCreateView before the view is attached.
            swipeRefresh.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // The spinner may have been started between posting and running, so it is
                    // checked again here.
                    if(!swipeRefresh.isRefreshing())
                        swipeRefresh.setRefreshing(true);
                }
            });
        }
    }
}

/*
 * Builds a flat, ordered list of component factories for one article and serves it to a
 * RecyclerView, one row per factory. The constructor appends a fixed header, then has each content
 * block call back into the add method for its own type, then appends the optional comments and
 * related sections and a closing disclaimer. Because getItemViewType returns the position,
 * onCreateViewHolder receives that position as the view type and uses the same factory that
 * onBindViewHolder later binds. All rows are appended while the constructor runs, so the item
 * count is set by the time the RecyclerView reads it.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ArticleAdapter extends RecyclerView.Adapter
{
    /**
     * Ordered rows; index i is both the adapter position and the view type of row i.
     */
    private ArrayList<ComponentFactory> components;
    private FullArticleFragment fragment;
    private AnalyticsTracker tracker;

    /**
     * Row order is anchor (video header sized by imageViewHeight), title, optional date, the body
     * blocks, a gap, the comments and related sections, then a thick ruler and the disclaimer. For
     * example, two text blocks, a zero timestamp, no comments and one related link give 2 + 4 + 1
     * + 2 + 2 + 1 + 2 = 14 rows.
     */
    public ArticleAdapter(FullArticleFragment fragment, AnalyticsTracker tracker, ArticleData article, int imageViewHeight, long articleTimestamp)
    {
        components = new ArrayList<>();

        this.fragment = fragment;
        this.tracker = tracker;

        components.add(new AnchorComponentFactory(this.fragment.getActivity(), tracker, article.getVideoUrl(), imageViewHeight));
        components.add(new TitleComponentFactory(article.getTitle()));
        // A zero timestamp adds no date row, so every later row moves up by one position.
        if(articleTimestamp != 0)
            components.add(new DateComponent(articleTimestamp));

        // Blocks run in list order, and each one appends its rows through an add method below, so
        // the rows keep the article's order.
        for(ContentBlock block : article.getBlocks())
        {
            block.accept(this);
        }

        components.add(new GapComponent());

        // isEmpty is called on the comments and related lists, so both must be non-null; an empty
        // list skips its whole section, including the ruler and the gap.
        if(!article.getComments().isEmpty())
        {
            components.add(new ThickRulerComponentFactory());
            // The two drawables are loaded here from the fragment's context and passed as the
            // expand-less and expand-more icons.
            components.add(new CommentsComponentFactory(
                    this.fragment.getContext(),
                    tracker,
                    article.getComments(),
                    ContextCompat.getDrawable(this.fragment.getContext(), R.drawable.ic_expand_less_black_24dp),
                    ContextCompat.getDrawable(this.fragment.getContext(), R.drawable.ic_expand_more_black_24dp)));
            components.add(new GapComponent());
        }

        if(!article.getRelated().isEmpty())
        {
            components.add(new ThickRulerComponentFactory());
            components.add(new RelatedHeaderComponent());

            // Every link gets its own thin ruler in front of it, so n links add 2n rows between
            // the header and the closing gap.
            for(ArticleLink link : article.getRelated())
            {
                components.add(new ThinRulerComponentFactory());
                components.add(new RelatedArticleComponent(fragment, tracker, link));
            }

            components.add(new GapComponent());
        }

        components.add(new ThickRulerComponentFactory());
        components.add(new DisclaimerComponent());
    }

    // Each position has its own view type, so the type indexes the component list
    public NewsViewHolder createComponentHolder(ViewGroup parent, int viewType)
    {
        ComponentFactory viewFactory = components.get(viewType);
        return viewFactory.createViewHolder(parent);
    }

    /**
     * RecyclerView reuses a holder only for a position with the same view type, and every position
     * has its own type, so a holder is always bound by the factory that created it.
     */
    public void bindComponentHolder(NewsViewHolder holder, int position)
    {
        ComponentFactory viewFactory = components.get(position);
        viewFactory.bindView(holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createComponentHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The cast holds because every holder comes from createComponentHolder, which returns a
        // NewsViewHolder.
        bindComponentHolder((NewsViewHolder)holder, position);
    }

    @Override
    public int getItemViewType(int position)
    {
        // RecyclerView pools holders by view type, so unique types keep each row's holders apart
        // from those of other rows.
        return position;
    }

    @Override
    public int getItemCount()
    {
        return components.size();
    }

    /**
     * Each add method below appends the block's component and then a GapComponent, so most blocks
     * add two rows.
     */
    public void addText(TextBlock element)
    {
        components.add(new TextComponent(element.getText()));
        components.add(new GapComponent());
    }

    public void addAd(AdBlock element)
    {
        components.add(new ImageComponent(element.getImageUrl()));
        components.add(new GapComponent());
    }

    public void addQuote(QuoteBlock element)
    {
        components.add(new QuoteComponent(element.getAuthor(), element.getQuote()));
        components.add(new GapComponent());
    }

    public void addLiveNews(LiveNewsElement element)
    {
        components.add(new LiveTimeComponent(element.getTime()));
        components.add(new GapComponent());
    }

    public void addPhoto(PhotoBlock element)
    {
        // The photo's width is passed on unchanged to the factory, together with the fragment's
        // context and the tracker.
        components.add(new ImageWithTitleComponentFactory(fragment.getContext(), tracker, element.getTitle(), element.getImageUrl(), element.getWidth()));
        components.add(new GapComponent());
    }

    public void addRelatedObject(RelatedObjectBlock element)
    {
        components.add(new ImageComponentFactory(fragment.getContext(), tracker, element.getImageUrl()));
        components.add(new GapComponent());
    }

    public void addGallery(GalleryBlock element)
    {
        components.add(new GalleryComponentFactory(fragment.getActivity(), element.getPhotoUrls()));
        components.add(new GapComponent());
    }

    /**
     * The tweet is framed by thin rulers above and below, so this block adds four rows instead of
     * two.
     */
    public void addTwitter(TwitterBlock element)
    {
        components.add(new ThinRulerComponentFactory());
        components.add(new TwitterComponent(fragment.getActivity(), tracker, element.getTweetId()));
        components.add(new ThinRulerComponentFactory());
        components.add(new GapComponent());
    }

    public void addVideo(VideoBlock element)
    {
        components.add(new VideoComponent(fragment.getActivity(), tracker, element.getTitle(), element.getImageUrl(), element.getVideoUrl()));
        components.add(new GapComponent());
    }

    public void addInstagram(InstagramBlock element)
    {
        components.add(new WebComponent(element.getUrl(), element.getHtml()));
        components.add(new GapComponent());
    }
}

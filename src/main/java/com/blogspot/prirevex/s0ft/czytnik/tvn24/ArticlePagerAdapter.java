/*
 * getItem builds each page's fragment with the related link saved for that index and keeps a
 * reference to it. saveState asks each kept fragment for its last selected related link and stores
 * it under the key prefix plus the index. The constructor reads those same keys back, so the
 * caller must pass in the Bundle that saveState filled, and the article list must keep the same
 * order and length between the two calls.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * Pager adapter with one FullArticleFragment per article. It keeps the related link each page had
 * open across recreation, keyed by page index.
 */
public class ArticlePagerAdapter extends FragmentStatePagerAdapter
{
    /**
     * Key prefix; the page index is appended, so page 3 is stored under this string followed by
     * "3".
     */
    private static final String BUNDLE_RELATED_ARTICLE = "com.blogspot.prirevex.s0ft.czytnik.tvn24.FullArticlePagerAdapter.BUNDLE_RELATED_ARTICLE";

    private ArrayList<ArticleSummary> articles;
    /**
     * One slot per article, null when no link was saved for that page; it is sized in the
     * constructor so that get and set by position stay in range.
     */
    private ArrayList<ArticleLink> relatedArticles;
    /**
     * Fragments made by getItem, null until a page is first created; saveState skips the null
     * slots.
     */
    private ArrayList<FullArticleFragment> fragments;

    public ArticlePagerAdapter(FragmentManager fm, ArrayList<ArticleSummary> articles, Bundle savedInstanceState)
    {
        super(fm);
        this.articles = articles;
        relatedArticles = new ArrayList<>();
        fragments = new ArrayList<>();

        for(int i = 0; i < articles.size(); i++)
        {
            relatedArticles.add(null);
        }

        if(savedInstanceState != null)
        {
            for(int i = 0; i < articles.size(); i++)
            {
                // getParcelable returns null for a missing key, so pages with no saved link keep
                // their null slot.
                ArticleLink related = savedInstanceState.getParcelable(BUNDLE_RELATED_ARTICLE + i);
                if(related != null)
                    relatedArticles.set(i, related);
            }
        }

        for(int i = 0; i < articles.size(); i++)
        {
            fragments.add(null);
        }
    }

    public void saveState(Bundle outState)
    {
        for(int i = 0; i < fragments.size(); i++)
        {
            if(fragments.get(i) != null)
            {
                ArticleLink related = fragments.get(i).getLastSelectedRelated();
                if(related != null)
                    outState.putParcelable(BUNDLE_RELATED_ARTICLE + i, related);
            }
        }
    }

    @Override
    public int getCount()
    {
        return articles.size();
    }

    @Override
    public Fragment getItem(int position)
    {
        FullArticleFragment fragment = FullArticleFragment.newInstance(articles.get(position), relatedArticles.get(position));
        // Replaces any earlier fragment for this position, so saveState reads from the one made
        // last.
        fragments.set(position, fragment);
        return fragment;
    }
}

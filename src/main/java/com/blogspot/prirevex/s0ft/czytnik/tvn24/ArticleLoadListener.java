package com.blogspot.prirevex.s0ft.czytnik.tvn24;

/**
 * Receives a parsed article; via ArticleParseTask it is called only with non-null data, on the
 * main thread.
 */
public interface ArticleLoadListener
{
    void onArticleLoaded(ArticleData parsed);
}

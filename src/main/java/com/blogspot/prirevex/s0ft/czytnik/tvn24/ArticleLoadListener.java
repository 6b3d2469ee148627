package com.blogspot.prirevex.s0ft.czytnik.tvn24;

/**
 * Receives a parsed article, or null when the parse failed, on the main thread.
 */
public interface ArticleLoadListener
{
    void onArticleLoaded(ArticleData parsed);
}

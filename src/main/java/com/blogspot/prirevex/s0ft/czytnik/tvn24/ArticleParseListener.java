package com.blogspot.prirevex.s0ft.czytnik.tvn24;

/**
 * Receives the result of ArticleParseTask; it is called only with non-null data.
 */
public interface ArticleParseListener
{
    void onArticleParsed(ArticleData parsed);
}

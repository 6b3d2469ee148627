package com.blogspot.prirevex.s0ft.czytnik.tvn24;

/**
 * Receives the result of ArticleParseTask, null when the parse failed.
 */
public interface ArticleParseListener
{
    void onArticleParsed(ArticleData parsed);
}

/*
 * An article body piece that, in accept, calls its matching ArticleAdapter add method.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

public interface ContentBlock
{
    void accept(ArticleAdapter adapter);
}

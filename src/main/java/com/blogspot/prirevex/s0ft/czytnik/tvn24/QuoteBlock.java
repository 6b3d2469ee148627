/*
 * Holds an author and the quote HTML, both set once in the constructor. accept() hands the block
 * back to ArticleAdapter.addQuote, so the adapter picks the quote handling without instanceof
 * checks.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

/**
 * Quotation block: the quoted person and the quote's HTML.
 */
public class QuoteBlock implements ContentBlock
{
    private String author;
    private String quote;

    public QuoteBlock(String author, String quote)
    {
        this.author = author;
        this.quote = quote;
    }

    public String getAuthor()
    {
        return author;
    }

    public String getQuote()
    {
        return quote;
    }

    @Override
    public void accept(ArticleAdapter adapter)
    {
        adapter.addQuote(this);
    }
}

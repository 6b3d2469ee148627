/*
 * Holds an embed's source URL and raw HTML exactly as given. accept passes the block to the
 * adapter's addInstagram, so the adapter picks how this block type is rendered.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

/**
 * Embedded HTML block (an Instagram post, a table) shown in a web view; relative links in the
 * HTML resolve against the URL.
 */
public class InstagramBlock implements ContentBlock
{
    private String url;
    private String html;

    public InstagramBlock(String url, String html)
    {
        this.url = url;
        this.html = html;
    }

    public String getUrl()
    {
        return url;
    }

    public String getHtml()
    {
        return html;
    }

    @Override
    public void accept(ArticleAdapter adapter)
    {
        adapter.addInstagram(this);
    }
}

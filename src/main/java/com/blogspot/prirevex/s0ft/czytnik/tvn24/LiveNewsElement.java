/*
 * A live-news time marker; accept passes it to addLiveNews, which shows the time string as its own
 * row.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

public class LiveNewsElement implements ContentBlock
{
    private String time;

    public LiveNewsElement(String time)
    {
        this.time = time;
    }

    public String getTime()
    {
        return time;
    }

    @Override
    public void accept(ArticleAdapter adapter)
    {
        adapter.addLiveNews(this);
    }
}

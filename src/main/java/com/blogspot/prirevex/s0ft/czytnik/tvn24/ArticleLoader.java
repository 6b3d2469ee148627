/*
 * Chains two tasks on the AsyncTask thread pool: fetchArticle starts an HttpFetchTask, its
 * onPageLoaded result starts an ArticleParseTask, and onArticleParsed passes that result to the
 * listener.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.os.AsyncTask;

public class ArticleLoader implements ArticleParseListener, FetchCallback
{
    private ArticleLoadListener listener;

    ArticleLoader(ArticleLoadListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onArticleParsed(ArticleData parsed)
    {
        listener.onArticleLoaded(parsed);
    }

    void fetchArticle(String articleUrl)
    {
        new HttpFetchTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{articleUrl});
    }

    @Override
    public void onPageLoaded(String url, String html)
    {
        // A null url ends the chain here, so the listener is never called for this load.
        if(url == null)
            return;

        new ArticleParseTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{url, html});
    }
}

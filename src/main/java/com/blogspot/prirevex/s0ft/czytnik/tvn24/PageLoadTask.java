package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.os.AsyncTask;

/**
 * Passes the first URL to ContentApi.postArticleViewing off the main thread; delivers no result.
 */
public class PageLoadTask extends AsyncTask<String, Void, Void> {
    private ContentApi loader = new ContentApi();

    protected Void loadPage(String... urls) {
        String url = urls[0];

        loader.postArticleViewing(url);

        return null;
    }

    @Override
    protected Void doInBackground(String... urls) {
        return loadPage(urls);
    }
}

/*
 * doInBackground hands its arguments to postViewing, which sends only element zero, so execute
 * needs at least one id. Each task creates its own ContentApi.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.os.AsyncTask;

/**
 * Passes the first article id to ContentApi.postArticleViewing off the main thread; delivers no
 * result.
 */
public class ArticleViewingTask extends AsyncTask<String, Void, Void> {
    private ContentApi api = new ContentApi();

    protected Void postViewing(String... articleIds) {
        String articleId = articleIds[0];

        api.postArticleViewing(articleId);

        return null;
    }

    @Override
    protected Void doInBackground(String... articleIds) {
        return postViewing(articleIds);
    }
}

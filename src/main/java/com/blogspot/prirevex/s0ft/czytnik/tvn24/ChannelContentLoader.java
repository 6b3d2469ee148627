/*
 * Fetches one channel's JSON off the main thread and turns it into a ChannelContent.
 * doInBackground hands the first parameter to loadContent, which calls ContentApi and reads the
 * tvn_channel_content.article_previews array into ArticleSummary objects. onPostExecute then
 * passes the result to the listener on the UI thread.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.os.AsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelContentLoader extends AsyncTask<String, Void, ChannelContent> {

    private ContentApi api;

    private ChannelContentListener listener;

    public ChannelContentLoader(ChannelContentListener listener)
    {
        api = new ContentApi();
        this.listener = listener;
    }

    @Override
    protected ChannelContent doInBackground(String... params) {
        // Only params[0] is read, so execute needs at least one string: the channel name, which
        // also becomes the content's title.
        return loadContent(params[0]);
    }

    protected ChannelContent loadContent(String channel) {
        String json = api.fetchTvnChannelContent(channel);
        ArrayList<ArticleSummary> articles = new ArrayList<ArticleSummary>();
        // Any exception stops parsing at that point: an empty response, a missing key or a wrong
        // type. Articles added before the failure are kept, so a failed fetch yields an empty
        // list, never a null content.
        try {
            JSONArray previews = new JSONObject(json)
                    .getJSONObject("tvn_channel_content")
                    .getJSONArray("article_previews");
            for (int i = 0; i < previews.length(); ++i) {
                JSONObject preview = previews.getJSONObject(i);
                String articleId = preview.getString("article_id");
                long creationTimestamp = preview.getLong("creation_timestamp");
                String title = preview.getString("title");
                String desc = preview.getString("description");
                String imgUrl = preview.getString("image_url");
                String contentUrl = preview.getString("full_article_url");
                int viewings = preview.getInt("viewings");
                // Cuts the query string off the image URL: "a.jpg?w=100" becomes "a.jpg".
                if (imgUrl.contains("?")) {
                    imgUrl = imgUrl.substring(0, imgUrl.indexOf("?"));
                }
                articles.add(new ArticleSummary(articleId, creationTimestamp, title, desc, imgUrl, contentUrl, viewings));
            }
        } catch (Exception e) {
        }
        return new ChannelContent(channel, articles);
    }

    @Override
    protected void onPostExecute(ChannelContent content) {
        listener.onChannelContentLoaded(content);
    }
}

/*
 * Loads one smart channel in the background: the channel id passed to execute is fetched through
 * ContentApi, parsed from JSON into ArticleSummary previews and handed to the listener on the main
 * thread. A fetch or parsing failure is swallowed and still yields a result carrying the requested
 * id.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.os.AsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmartChannelContentTask extends AsyncTask<String,Void,SmartChannelContent>
{
    private ContentApi fetcher;
    private SmartChannelContentListener listener;

    public SmartChannelContentTask(SmartChannelContentListener listener)
    {
        fetcher = new ContentApi();
        this.listener = listener;
    }

    protected SmartChannelContent loadSmartChannel(String... params)
    {
        String channelId;
        ArrayList<ArticleSummary> previews;

        // Only the first parameter is used.
        channelId = params[0];
        previews = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(fetcher.fetchSmartChannelContent(channelId));
            JSONArray jsonPreviews = json.getJSONObject("smart_channel_content").getJSONArray("article_previews");
            // A bad entry throws out of the loop, so previews parsed before it are kept and those
            // after it are lost.
            for (int j = 0; j < jsonPreviews.length(); j++) {
                JSONObject currentPreview = jsonPreviews.getJSONObject(j);
                String articleId = currentPreview.getString("article_id");
                long articleTimestamp = currentPreview.getLong("creation_timestamp");
                String articleTitle = currentPreview.getString("title");
                String articleDescription = currentPreview.getString("description");
                String articleImageUrl = currentPreview.getString("image_url");
                String articleAddress = currentPreview.getString("full_article_url");
                int articleViewings = currentPreview.getInt("viewings");
                // strip the query part of the image URL
                String imageUrl = articleImageUrl.contains("?") ? articleImageUrl.substring(0, articleImageUrl.indexOf("?")) : articleImageUrl;
                previews.add(new ArticleSummary(articleId, articleTimestamp, articleTitle, articleDescription, imageUrl, articleAddress, articleViewings));
            }
        } catch (Exception e) {
            // ignore
        }
        return new SmartChannelContent(channelId, previews);
    }

    protected void deliverResult(SmartChannelContent result)
    {
        listener.onContentLoaded(result);
    }

    @Override
    protected SmartChannelContent doInBackground(String... params)
    {
        // doInBackground runs on a worker thread and onPostExecute on the main thread, which is
        // why the listener may touch views.
        return loadSmartChannel(params);
    }

    @Override
    protected void onPostExecute(SmartChannelContent result)
    {
        deliverResult(result);
    }
}

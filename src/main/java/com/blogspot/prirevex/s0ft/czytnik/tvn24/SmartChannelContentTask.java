package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.os.AsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads one channel's article previews off the main thread and delivers them on the main thread.
 */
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
        SmartChannelContent result;

        // Only the first parameter, the channel id, is used.
        channelId = params[0];
        previews = new ArrayList<>();
        // Any failure stops parsing. Previews read before the failure are kept and the rest are
        // dropped; the result is never null.
        try {
            JSONObject json = new JSONObject(fetcher.fetchSmartChannelContent(channelId));
            JSONArray jsonPreviews = json.getJSONObject("smart_channel_content").getJSONArray("article_previews");
            for (int j = 0; j < jsonPreviews.length(); j++) {
                JSONObject currentPreview = jsonPreviews.getJSONObject(j);
                String articleId = currentPreview.getString("article_id");
                long articleTimestamp = currentPreview.getLong("creation_timestamp");
                // The "title" field is read back through getTitle, and "viewings" through
                // getViewings. The binders display them that way.
                String articleAuthor = currentPreview.getString("title");
                String articleDescription = currentPreview.getString("description");
                String articleImageUrl = currentPreview.getString("image_url");
                String articleAddress = currentPreview.getString("full_article_url");
                int articleCommentCount = currentPreview.getInt("viewings");
                // strip the query part of the image URL
                String imageUrl = articleImageUrl.contains("?") ? articleImageUrl.substring(0, articleImageUrl.indexOf("?")) : articleImageUrl;
                // For example, "a.jpg?w=320" is stored as "a.jpg", while a URL without "?" is
                // stored unchanged.
                previews.add(new ArticleSummary(articleId, articleTimestamp, articleAuthor, articleDescription, imageUrl, articleAddress, articleCommentCount));
            }
        } catch (Exception e) {
            // ignore
        }
        result = new SmartChannelContent(channelId, previews);
        return result;
    }

    protected void deliverResult(SmartChannelContent result)
    {
        listener.onContentLoaded(result);
    }

    @Override
    protected SmartChannelContent doInBackground(String... params)
    {
        return loadSmartChannel(params);
    }

    @Override
    protected void onPostExecute(SmartChannelContent result)
    {
        deliverResult(result);
    }
}

/*
 * Fetches the "start" smart-channel JSON through ContentApi, unwraps its smart_channel_content
 * object and builds urgent news plus three section lists (najwazniejsze, sport, meteo), each entry
 * parsed by parsePreview. The four parse steps run in a fixed order inside one try block. Any
 * missing key or bad value therefore stops the chain, and the listener receives null instead of a
 * partial result.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.os.AsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background task that fetches the "start" smart-channel JSON off the main thread and parses it
 * into a SmartChannelContentStart. The result reaches the listener through onPostExecute on the main thread.
 */
public class FrontPageLoader extends AsyncTask<Void, Void, SmartChannelContentStart> {

    private ContentApi api = new ContentApi();
    private LoadCallback listener;

    public FrontPageLoader(LoadCallback listener) {
        super();
        this.listener = listener;
    }

    /**
     * The urgent banner needs both a color string and a complete article_preview object; if either
     * is missing, a JSONException is thrown.
     */
    private UrgentNews parseUrgentNews(JSONObject smartChannel) throws JSONException {
        JSONObject json_urgent_news = smartChannel.getJSONObject("urgent_news");
        String color = json_urgent_news.getString("color");
        JSONObject json_preview = json_urgent_news.getJSONObject("article_preview");
        ArticleSummary preview = parsePreview(json_preview);
        return new UrgentNews(color, preview);
    }

    /**
     * Previews keep the JSON array order; an empty array gives a section with no previews.
     */
    private ChannelContent parseImportantPreviews(JSONObject smartChannel) throws JSONException {
        JSONArray json_previews = smartChannel.getJSONArray("najwazniejsze_article_previews");
        ArrayList<ArticleSummary> previews = new ArrayList<ArticleSummary>();
        for (int i = 0; i < json_previews.length(); ++i) {
            ArticleSummary preview = parsePreview(json_previews.getJSONObject(i));
            previews.add(preview);
        }
        return new ChannelContent("najwazniejsze", previews);
    }

    private ChannelContent parseSportPreviews(JSONObject smartChannel) throws JSONException {
        JSONArray json_previews = smartChannel.getJSONArray("sport_article_previews");
        ArrayList<ArticleSummary> previews = new ArrayList<ArticleSummary>();
        for (int i = 0; i < json_previews.length(); ++i) {
            ArticleSummary preview = parsePreview(json_previews.getJSONObject(i));
            previews.add(preview);
        }
        return new ChannelContent("sport", previews);
    }

    private ChannelContent parseMeteoPreviews(JSONObject smartChannel) throws JSONException {
        JSONArray json_previews = smartChannel.getJSONArray("meteo_article_previews");
        ArrayList<ArticleSummary> previews = new ArrayList<ArticleSummary>();
        for (int i = 0; i < json_previews.length(); ++i) {
            ArticleSummary preview = parsePreview(json_previews.getJSONObject(i));
            previews.add(preview);
        }
        return new ChannelContent("meteo", previews);
    }

    /**
     * Every field is required: getString, getLong or getInt throws when a key is missing or cannot
     * be converted, and that fails the whole front page.
     */
    private ArticleSummary parsePreview(JSONObject json_preview) throws JSONException {
        String id = json_preview.getString("article_id");
        long creationTimestamp = json_preview.getLong("creation_timestamp");
        String title = json_preview.getString("title");
        String description = json_preview.getString("description");
        String imageUrl = json_preview.getString("image_url");
        String fullArticleUrl = json_preview.getString("full_article_url");
        int viewings = json_preview.getInt("viewings");

        // Drops the query string so only the base image address is stored, so img/a.jpg?w=300
        // becomes img/a.jpg.
        if (imageUrl.contains("?")) {
            imageUrl = imageUrl.substring(0, imageUrl.indexOf("?"));
        }

        return new ArticleSummary(id, creationTimestamp, title, description, imageUrl, fullArticleUrl, viewings);
    }

    protected SmartChannelContentStart loadFrontPage(Void... args) {
        try {
            // The fetch and all JSON parsing happen here, on the worker thread, before anything is
            // handed back.
            JSONObject json_smart_channel_content = new JSONObject(api.fetchSmartChannelContent("start")).getJSONObject("smart_channel_content");
            UrgentNews urgentNews = parseUrgentNews(json_smart_channel_content);
            ChannelContent importantSectionNews = parseImportantPreviews(json_smart_channel_content);
            ChannelContent sportSectionNews = parseSportPreviews(json_smart_channel_content);
            ChannelContent meteoSectionNews = parseMeteoPreviews(json_smart_channel_content);
            return new SmartChannelContentStart(urgentNews, importantSectionNews, sportSectionNews, meteoSectionNews);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected SmartChannelContentStart doInBackground(Void... args) {
        // AsyncTask runs this on its worker thread, so it must not touch views.
        return loadFrontPage(args);
    }

    protected void deliverResult(SmartChannelContentStart result) {
        // Reached only through onPostExecute, so the listener runs on the main thread and must
        // handle a null result.
        listener.onFrontPageLoaded(result);
    }

    @Override
    protected void onPostExecute(SmartChannelContentStart result) {
        deliverResult(result);
    }
}

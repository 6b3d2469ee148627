/*
 * Makes blocking HTTP calls to the app backend. Each public method builds a URL from a fixed base
 * plus its argument, opens a GET or POST connection and reads the whole body as UTF-8 text. On any
 * failure, such as a bad URL, a network error or an HTTP error status, which makes getInputStream
 * throw, the stack trace is printed. The method then returns whatever text was read, often an
 * empty string. Because the calls block, they have to run off the main thread, as
 * ChannelContentLoader does.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ContentApi {

    private void readResponse(HttpURLConnection connection, StringBuilder builder)
            throws IOException
    {
        /**
         * Read response from open connection
         */
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
        // Lines are joined with no separator, so a body "a\nb" comes back as "ab".
        String line = null;
        while ((line = reader.readLine()) != null) {
            builder.append(line);
        }
    }

    private static HttpURLConnection openGetConnection(String url)
            throws IOException
    {
        /**
         * Open non-post (get) connection
         */
        URL urlObj = new URL(url);
        // Opening does not send anything yet; the request goes out when readResponse first asks
        // for the input stream.
        return (HttpURLConnection) urlObj.openConnection();
    }

    private static HttpURLConnection openPostConnection(String url)
            throws IOException
    {
        /**
         * Open post connection
         */
        URL urlObj = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) urlObj.openConnection();
        // The method has to be set before the connection is made, which is why it is set here. No
        // body is written, so the POST is sent empty.
        connection.setRequestMethod("POST");
        return connection;
    }

    public String fetchAppSettings()
    {
        StringBuilder builder = new StringBuilder();
        try {
            String url = "http://backend.example:80/android_app_settings";
            HttpURLConnection connection = openGetConnection(url);
            readResponse(connection, builder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On failure the builder may be empty or partly filled, and its text is returned either
        // way.
        return builder.toString();
    }

    public String fetchSmartChannelContent(String channelId)
    {
        StringBuilder builder = new StringBuilder();
        try {
            // channelId is appended as-is with no URL encoding, so it must already be valid as a
            // path segment.
            String url = "http://backend.example:80/smart_channel_content/" + channelId;
            HttpURLConnection connection = openGetConnection(url);
            readResponse(connection, builder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    public String fetchTvnChannelContent(String channelName)
    {
        StringBuilder builder = new StringBuilder();
        try {
            String url = "http://backend.example:80/tvn_channel_content/" + channelName;
            HttpURLConnection connection = openGetConnection(url);
            readResponse(connection, builder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    /**
     * Sends a POST to the article's viewings path and returns the reply text.
     */
    public String postArticleViewing(String articleId)
    {
        StringBuilder builder = new StringBuilder();
        try {
            String url = "http://backend.example:80/article_preview/" + articleId + "/viewings";
            HttpURLConnection connection = openPostConnection(url);
            readResponse(connection, builder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.toString();
    }
}

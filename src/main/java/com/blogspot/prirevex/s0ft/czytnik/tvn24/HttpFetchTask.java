/*
 * Downloads a page off the UI thread and hands its text to a FetchCallback on the UI thread.
 * doInBackground runs fetchPage, which reissues the request to the Location header for 301, 302
 * and 303 responses, records the final URL in lastUrl and joins the body lines. onPostExecute then
 * passes lastUrl and the text to the callback.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpFetchTask extends AsyncTask<String, Void, String> {
    private FetchCallback callback;
    private String lastUrl;

    public HttpFetchTask(FetchCallback callback) {
            this.callback = callback;
    }

    protected String fetchPage(String... urls) {
        HttpURLConnection con;
        boolean redirect = false;
        StringBuilder builder = new StringBuilder();

        try {
            String url = urls[0];

            do {
                redirect = false;
                URL obj = new URL(url);
                con = (HttpURLConnection) obj.openConnection();
                int status = con.getResponseCode();

                //normally, 3xx is redirect
                if (status != HttpURLConnection.HTTP_OK) {
                    if (status == HttpURLConnection.HTTP_MOVED_TEMP
                            || status == HttpURLConnection.HTTP_MOVED_PERM
                            || status == HttpURLConnection.HTTP_SEE_OTHER) {
                        redirect = true;
                    }

                }

                if (redirect) {
                    // A missing or relative Location makes new URL throw, ending in the catch with
                    // an empty result.
                    url = con.getHeaderField("Location");
                }
            } while (redirect);

            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            String line;
            lastUrl = con.getURL().toString();

            // readLine drops line terminators, so lines are joined with no newline between them.
            while ((line = in.readLine()) != null) {
                builder.append(line);
            }
        } catch (Exception e) {
            // For any failure, including error statuses that make getInputStream throw, the result
            // is whatever was read so far, possibly empty.
            e.printStackTrace();
        }

        return builder.toString();
    }

    protected void deliverResult(String page) {
        // lastUrl stays null if the fetch failed before the body was opened.
        callback.onPageLoaded(lastUrl, page);
    }

    @Override
    protected String doInBackground(String... urls) {
        return fetchPage(urls);
    }

    @Override
    protected void onPostExecute(String page) {
        deliverResult(page);
    }
}

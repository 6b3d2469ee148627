/*
 * Fetches the app settings JSON in the background, reads the minimum and recommended version codes
 * and passes them to the ParseCallback on the main thread.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.os.AsyncTask;

import org.json.JSONObject;

public class VersionCheckTask extends AsyncTask<Void,Void,ParseResult>
{
    private ContentApi settingsFetcher;
    private ParseCallback listener;

    public VersionCheckTask(ParseCallback listener)
    {
        settingsFetcher = new ContentApi();
        this.listener = listener;
    }

    protected ParseResult loadVersionInfo(Void... noParams)
    {
        JSONObject json;
        JSONObject androidSettings;
        int minimum;
        int recommended;

        // Zero is the fallback: if fetching or parsing fails, the failed value and everything
        // after it stay 0, so a missing recommended code still keeps the minimum read before it.
        minimum = 0;
        recommended = 0;
        try {
            json = new JSONObject(settingsFetcher.fetchAppSettings());
            androidSettings = json.getJSONObject("android_app_settings");
            minimum = androidSettings.getInt("minimum_version_code");
            recommended = androidSettings.getInt("recommended_version_code");
        } catch (Exception e) {
            // ignore
        }

        return new ParseResult(minimum, recommended);
    }

    protected void deliverResult(ParseResult result)
    {
        listener.onParsed(result);
    }

    @Override
    protected ParseResult doInBackground(Void... noParams)
    {
        return loadVersionInfo(noParams);
    }

    @Override
    protected void onPostExecute(ParseResult result)
    {
        deliverResult(result);
    }
}

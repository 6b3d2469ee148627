/*
 * Stand-in (see README) for Twitter Kit's tweet loader. It reads the tweet's JSON from
 * http://api.twitter.com/1.1/statuses/show/<id>.json (plain http, so a run's proxy setting can
 * point it at the stand-in server) off the main thread, and answers on the main thread.
 */
package com.twitter.sdk.android.tweetui;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.models.User;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class TweetUtils {

    public static void loadTweet(final long tweetId, final Callback<Tweet> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                if (Twitter.getAuthConfig() == null) {
                    throw new IllegalStateException("the Twitter kit has not been started");
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(
                        "http://api.twitter.com/1.1/statuses/show/" + tweetId + ".json").openConnection();
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IllegalStateException("HTTP " + connection.getResponseCode());
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
                }
                JSONObject json = new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
                JSONObject user = json.getJSONObject("user");
                final Tweet tweet = new Tweet(json.getLong("id"), json.getString("text"),
                        new User(user.getString("name"), user.getString("screen_name")));
                main.post(() -> callback.success(new Result<>(tweet)));
            } catch (Exception e) {
                main.post(() -> callback.failure(new TwitterException("Tweet " + tweetId + ": " + e.getMessage())));
            }
        }).start();
    }
}

/*
 * Stand-in (see README) for Firebase Analytics, which isn't served for the support library:
 * logEvent writes each event to the log under the tag FirebaseAnalytics, as
 * "<event> <key>=<value>, ..." with the keys in order.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeSet;

public final class FirebaseAnalytics {

    public static final class Event {
        public static final String SELECT_CONTENT = "select_content";
    }

    public static final class Param {
        public static final String CONTENT_TYPE = "content_type";
        public static final String ITEM_ID = "item_id";
    }

    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder line = new StringBuilder(name);
        String separator = " ";
        // Null params throw here, unlike Firebase, which accepts null for an event without
        // parameters.
        for (String key : new TreeSet<>(params.keySet())) {
            line.append(separator).append(key).append('=').append(params.get(key));
            separator = ", ";
        }
        Log.i("FirebaseAnalytics", line.toString());
    }
}

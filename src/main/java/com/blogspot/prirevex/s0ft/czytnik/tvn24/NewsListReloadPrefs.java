/*
 * Stores the time of the last list reload in the default shared preferences and reports whether 15
 * minutes have passed since then.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class NewsListReloadPrefs
{
    private SharedPreferences preferences;

    public NewsListReloadPrefs(Context context)
    {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void markReloaded()
    {
        SharedPreferences.Editor editor;

        editor = preferences.edit();
        editor.putLong("LastNewsListReloadTimestamp", System.currentTimeMillis());
        editor.apply();
    }

    /**
     * True when nothing was stored (read as 0) or the stamp is too old: a reload at t checked at t
     * + 16 min gives a limit of t + 1 min, and t is below it.
     */
    public boolean isReloadNeeded()
    {
        long reloadTimeout;
        long lastReloadTimestamp;
        long earliestAllowedReloadTimestamp;

        reloadTimeout = 15*60*1000L;    // 15 min
        lastReloadTimestamp = preferences.getLong("LastNewsListReloadTimestamp", 0);
        if (lastReloadTimestamp == 0)
            return true;
        earliestAllowedReloadTimestamp = System.currentTimeMillis() - reloadTimeout;
        return lastReloadTimestamp < earliestAllowedReloadTimestamp;
    }
}

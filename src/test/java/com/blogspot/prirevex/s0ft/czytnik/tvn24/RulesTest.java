/*
 * Checks the app's text and timing rules through their static helpers, then runs one round trip
 * through a real activity. Each test feeds fixed or clock-relative input and compares the text
 * that comes back. Times are built from System.currentTimeMillis so the expected band holds at any
 * hour the test runs. The last test calls StandIn.start() before the activity is set up, so
 * whatever the activity fetches is served by StandInServer. It then waits by running the main
 * looper rather than sleeping.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The rules that the jobs rest on: Polish wording of counts, times and dates, image addresses,
 * text extraction, the reload interval, and the saved state that brings a list back.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Durations are in milliseconds, the unit the formatters and System.currentTimeMillis use. The
     * L makes every product long arithmetic.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /** A moment this long before now, a little past the boundary so a slow test can't cross it. */
    private static long ago(long millis) {
        // Example: ago(2 * MINUTE) lies 125 s before now, so two full minutes have passed even if
        // the formatter reads the clock a few seconds later.
        return System.currentTimeMillis() - millis - 5000;
    }

    @Test
    public void viewingsTakeThePolishPluralForms() {
        // The cases cover all three Polish forms. 1 takes one form, and endings 2 to 4 outside the
        // teens (3, 22) take another. 0, 5 and the teens 12 and 112 take the third; 112 shows the
        // teens are judged by the last two digits, not by being under 20.
        assertEquals("1 wyświetlenie", TextFormatter.pluralizeViews(1));
        assertEquals("3 wyświetlenia", TextFormatter.pluralizeViews(3));
        assertEquals("22 wyświetlenia", TextFormatter.pluralizeViews(22));
        assertEquals("12 wyświetleń", TextFormatter.pluralizeViews(12));
        assertEquals("112 wyświetleń", TextFormatter.pluralizeViews(112));
        assertEquals("5 wyświetleń", TextFormatter.pluralizeViews(5));
        assertEquals("0 wyświetleń", TextFormatter.pluralizeViews(0));
    }

    @Test
    public void relativeTimeFallsIntoItsBands() {
        // This value has no ago() margin. By the time the formatter reads the clock it is a few
        // milliseconds past one minute, and the test still expects it to read as just now.
        assertEquals("przed chwilą", TextFormatter.formatRelativeTime(System.currentTimeMillis() - MINUTE));
        assertEquals("2 minuty temu", TextFormatter.formatRelativeTime(ago(2 * MINUTE)));
        assertEquals("5 minut temu", TextFormatter.formatRelativeTime(ago(5 * MINUTE)));
        assertEquals("12 minut temu", TextFormatter.formatRelativeTime(ago(12 * MINUTE)));
        assertEquals("1 godzinę temu", TextFormatter.formatRelativeTime(ago(HOUR)));
        assertEquals("3 godziny temu", TextFormatter.formatRelativeTime(ago(3 * HOUR)));
        assertEquals("5 godzin temu", TextFormatter.formatRelativeTime(ago(5 * HOUR)));
        assertEquals("22 godziny temu", TextFormatter.formatRelativeTime(ago(22 * HOUR)));
        // ago(DAY) is 24 h 5 s old, while 22 h above still counts in hours, so the day band starts
        // between the two.
        assertEquals("1 dzień temu", TextFormatter.formatRelativeTime(ago(DAY)));
        assertEquals("4 dni temu", TextFormatter.formatRelativeTime(ago(4 * DAY)));
        // Six days is past the day band, since 4 days still counts. The expected text is built
        // with the same pattern in the default zone and locale, so it doesn't depend on where the
        // test runs.
        long old = ago(6 * DAY);
        assertEquals(new SimpleDateFormat("dd.MM, HH:mm").format(old), TextFormatter.formatRelativeTime(old));

        // The short form keeps the just-now and absolute-date cases and shortens the middle bands
        // to a number with m, h or d.
        assertEquals("przed chwilą", TextFormatter.formatShortTime(System.currentTimeMillis() - MINUTE));
        assertEquals("5m", TextFormatter.formatShortTime(ago(5 * MINUTE)));
        assertEquals("3h", TextFormatter.formatShortTime(ago(3 * HOUR)));
        assertEquals("2d", TextFormatter.formatShortTime(ago(2 * DAY)));
        assertEquals(new SimpleDateFormat("dd.MM, HH:mm").format(old), TextFormatter.formatShortTime(old));
    }

    @Test
    public void datesAreWrittenInPolish() {
        // Calendar.set keeps the current seconds and milliseconds, which the formatted text drops.
        // The calendar uses the default time zone.
        Calendar date = Calendar.getInstance();
        date.set(2026, Calendar.MARCH, 5, 8, 7);
        assertEquals("5 marca 2026", PolishDateFormatter.formatDate(date.getTimeInMillis()));
        // Hour and minute are padded to two digits (8:07 becomes 08:07), and the month name is in
        // the genitive after the day.
        assertEquals("5 marca 2026, 08:07", PolishDateFormatter.formatDateTime(date.getTimeInMillis()));
        // The calendar can be reused because set overwrites all five fields; 21:30 checks the
        // 24-hour clock.
        date.set(2026, Calendar.DECEMBER, 15, 21, 30);
        assertEquals("15 grudnia 2026, 21:30", PolishDateFormatter.formatDateTime(date.getTimeInMillis()));
    }

    @Test
    public void imageAddressesAndExtractionFollowTheirAnchors() {
        // Width and height each appear twice, as source and destination size, while the rest of
        // the query is fixed and the base is kept as given.
        assertEquals("u?type=1&srcmode=1&srcx=1/2&srcy=1/2&srcw=300&srch=200&dstw=300&dsth=200",
                ImageUrlBuilder.buildImageUrl("u", 300, 200));
        // Only the first match counts, so the second pair, cd, is ignored.
        assertEquals("ab", TextExtractor.extractBetween("x[ab]y[cd]", "[", "]"));
        assertEquals("[ab]", TextExtractor.extractInclusive("x[ab]y", "[", "]"));
        // An end anchor that occurs only before the begin anchor gives null.
        assertNull(TextExtractor.extractBetween("x]ab[y", "[", "]"));
        assertNull(TextExtractor.extractInclusive("xab]y", "[", "]"));
        // the end anchor is looked for after the begin anchor, also when the two are the same
        assertEquals("a", TextExtractor.extractBetween("|a|b", "|", "|"));
        assertEquals("|a|", TextExtractor.extractInclusive("|a|b", "|", "|"));
    }

    @Test
    public void listReloadIsDueAfterFifteenMinutes() {
        // Robolectric gives each test empty preferences, so the first check sees no stored time
        // and must ask for a reload.
        NewsListReloadPrefs prefs = new NewsListReloadPrefs(RuntimeEnvironment.getApplication());
        assertTrue(prefs.isReloadNeeded());
        prefs.markReloaded();
        assertFalse(prefs.isReloadNeeded());
        // Writes straight to the key the prefs read, putting the last reload 14 min 5 s and then
        // 15 min 5 s in the past, on either side of the fifteen-minute line.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("LastNewsListReloadTimestamp", ago(14 * MINUTE)).apply();
        assertFalse(prefs.isReloadNeeded());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("LastNewsListReloadTimestamp", ago(15 * MINUTE)).apply();
        assertTrue(prefs.isReloadNeeded());
    }

    /** The adapter's saved state, through a parcel as Android keeps it, into a new adapter. */
    private static NewsListAdapter restored(NewsListActivity activity, NewsListAdapter adapter) {
        // Writing through a parcel makes any value that can't be parcelled fail here, as it would
        // when Android saves the activity. A bare Bundle would pass the objects through untouched.
        Bundle state = new Bundle();
        adapter.saveState(state);
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(state);
        parcel.setDataPosition(0);
        // The test's class loader is needed to read back any app classes stored in the bundle.
        Bundle read = parcel.readBundle(RulesTest.class.getClassLoader());
        parcel.recycle();
        // The new adapter gets fresh collaborators, so only the bundle carries the list across.
        return new NewsListAdapter(activity, new NewsListReloadPrefs(activity),
                new ArticleClickListenerFactory(new AnalyticsTracker(activity), activity), read);
    }

    private static List<String> rows(RecyclerView list, NewsListAdapter adapter) {
        // StandIn.rows reads the adapter from the list, so it has to be attached first.
        list.setAdapter(adapter);
        return StandIn.rows(list);
    }

    @Test
    public void savedStateBringsBackTheActiveList() throws Exception {
        StandIn.start();
        NewsListActivity activity = Robolectric.setupActivity(NewsListActivity.class);
        RecyclerView list = activity.findViewById(R.id.channelContent);
        NewsListAdapter adapter = (NewsListAdapter) list.getAdapter();
        StandIn.idleUntil(() -> adapter.getItemCount() > 0);
        // A second, detached list lets the restored adapter build rows without replacing the
        // activity's adapter.
        RecyclerView other = new RecyclerView(activity);
        other.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(activity));

        // Tries three states in turn: the list the activity opens with (the empty runnable), the
        // newest smart channel, and the sport secondary channel.
        for (Runnable show : Arrays.<Runnable>asList(() -> { }, () -> adapter.showSmartChannel(Section.sectionNewest()),
                () -> adapter.showSecondaryChannel(Section.sectionSport()))) {
            show.run();
            StandIn.idleUntil(() -> adapter.getItemCount() > 0);
            StandIn.awaitLoaded(activity.getWindow().getDecorView());
            List<String> shown = StandIn.rows(list);
            // The comparison is on row text, so the restored adapter must rebuild the same items
            // in the same order.
            assertEquals(shown, rows(other, restored(activity, adapter)));
        }
    }
}

/*
 * Runs the news list screen under Robolectric: channel rows, the navigation drawer, reloads, ads
 * and image loading. Before each test the activity is built and awaitList waits until the list has
 * rows and the window has loaded. awaitList also reads the activity and list again, so it can
 * follow a recreate, after which the old references point to a destroyed activity. Drawer rows are
 * made by calling the drawer adapter's getView directly, with or without a view to reuse, as a
 * ListView would. Viewing counts are read from the lead row's text and compared against the value
 * read at the start.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ImageView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsListActivityTest {

    /**
     * The controller lets tests recreate the activity; activity and list are reassigned by
     * awaitList each time.
     */
    private ActivityController<NewsListActivity> controller;
    private NewsListActivity activity;
    private RecyclerView list;

    @Before
    public void start() throws Exception {
        StandIn.start();
        controller = Robolectric.buildActivity(NewsListActivity.class).setup();
        awaitList();
    }

    private void awaitList() {
        activity = controller.get();
        list = activity.findViewById(R.id.channelContent);
        // Rows arrive after setup, so the adapter is polled until it has at least one item.
        assertTrue(StandIn.idleUntil(() -> list.getAdapter().getItemCount() > 0));
        StandIn.awaitLoaded(activity.getWindow().getDecorView());
    }

    private int leadViewings() {
        // The lead row's third text reads as a number, a space and a word; the part before the
        // first space is parsed, so "120 wyświetleń" gives 120.
        return Integer.parseInt(StandIn.texts(StandIn.row(list, 0)).get(2).split(" ")[0]);
    }

    private String title() {
        return activity.getSupportActionBar().getTitle().toString();
    }

    private View drawerRow(int position, View convertView) {
        ListView drawer = activity.findViewById(R.id.navigation_view_list);
        // Calls getView directly; passing a view in convertView lets a test check that a reused
        // view is refilled with the current state.
        return drawer.getAdapter().getView(position, convertView, drawer);
    }

    private void tap(View row) {
        // Drawer rows react to taps on their dot_and_title view, not on the row itself.
        row.findViewById(R.id.dot_and_title).performClick();
    }

    @Test
    public void startPageShowsLeadThenSections() {
        List<String> rows = StandIn.rows(list);
        // texts(list).get(0) is the lead title alone, while rows(list).get(0) joins all its texts
        // with " | ".
        assertEquals("Sejm przyjął ustawę budżetową na 2027 rok", StandIn.texts(list).get(0));
        assertEquals("Start", title());
        // The row is passed as the message so a failure shows what it contained.
        assertTrue(rows.get(0), rows.get(0).startsWith("Sejm przyjął ustawę budżetową na 2027 rok | "));
        assertTrue(rows.get(0).endsWith(" wyświetleń"));
        // The start page lists the lead, then section headers in capitals, each followed by its
        // articles: 14 rows in all.
        assertEquals("NAJWAŻNIEJSZE", rows.get(1));
        assertEquals("SPORT", rows.get(7));
        assertTrue(rows.get(8).startsWith("Polska pokonała Szwecję w eliminacjach | "));
        assertEquals("METEO", rows.get(11));
        assertEquals(14, rows.size());

        // Tapping a section header switches the list to that channel, with its name as title.
        StandIn.find(StandIn.row(list, 7), "SPORT").performClick();
        StandIn.awaitLoaded(activity.getWindow().getDecorView());
        assertEquals("Sport", title());
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void drawerListsSectionsAndGroupsAndOpensThem() {
        ListView drawer = activity.findViewById(R.id.navigation_view_list);
        // The drawer has 17 positions; positions 2 to 5 are the four main channels in this order.
        assertEquals(17, drawer.getAdapter().getCount());
        for (int i = 2; i <= 5; i++) {
            assertEquals(Arrays.asList("Start", "Najważniejsze", "Najnowsze", "Popularne").get(i - 2),
                    StandIn.texts(drawerRow(i, null)).get(0));
        }
        View channels = drawerRow(7, null);
        assertEquals("Kanały TVN24", StandIn.texts(channels).get(0));
        // Tapping a group header expands it; asking again for the row, with the old view to reuse,
        // must give all 17 channel entries.
        channels.findViewById(R.id.group_header).performClick();
        channels = drawerRow(7, channels);
        LinearLayout entries = channels.findViewById(R.id.group_entries);
        assertEquals(17, entries.getChildCount());
        // the list may ask again with a new view; the expanded group fills that one too
        assertEquals(17, ((LinearLayout) drawerRow(7, null).findViewById(R.id.group_entries)).getChildCount());
        View magazines = drawerRow(9, null);
        magazines.findViewById(R.id.group_header).performClick();
        // The magazines group expands to 14 entries and a second tap collapses it to none.
        assertEquals(14, ((LinearLayout) drawerRow(9, magazines).findViewById(R.id.group_entries)).getChildCount());
        magazines.findViewById(R.id.group_header).performClick();
        assertEquals(0, ((LinearLayout) drawerRow(9, magazines).findViewById(R.id.group_entries)).getChildCount());

        // Position 4 is Najnowsze; there only the lead row shows a viewing count, and the list has
        // 12 rows.
        tap(drawerRow(4, null));
        StandIn.awaitLoaded(activity.getWindow().getDecorView());
        assertEquals("Najnowsze", title());
        assertEquals("Sejm przyjął ustawę budżetową na 2027 rok", StandIn.texts(list).get(0));
        List<String> rows = StandIn.rows(list);
        assertEquals(12, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("Sejm przyjął ustawę budżetową na 2027 rok | "));
        assertTrue(rows.get(0).endsWith(" wyświetleń"));
        assertFalse(rows.get(1).endsWith(" wyświetleń"));

        // entries still holds the expanded channel views from above; its first entry opens Polska
        // with two items and records a menu event.
        tap(entries.getChildAt(0));
        StandIn.awaitLoaded(activity.getWindow().getDecorView());
        assertEquals("Polska", title());
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(StandIn.events().contains("Article List View - Menu / Polska"));
    }

    @Test
    public void swipeAndToolbarReloadAndRecreationRestores() throws Exception {
        int viewings = leadViewings();
        // Posting a viewing straight through ContentApi raises a1's count by one, which only a
        // reload can show.
        new ContentApi().postArticleViewing("a1");
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefresh);
        // SwipeRefreshLayout keeps its listener in the private mListener field; calling onRefresh
        // on it reloads without a touch gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        StandIn.idleUntil(() -> leadViewings() == viewings + 1);
        assertEquals(viewings + 1, leadViewings());

        new ContentApi().postArticleViewing("a1");
        // The toolbar refresh must show the second posted viewing in the same way.
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        StandIn.idleUntil(() -> leadViewings() == viewings + 2);
        assertEquals(viewings + 2, leadViewings());
        assertTrue(StandIn.events().containsAll(Arrays.asList(
                "Article List View / Refresh by Swipe", "Article List View / Refresh from Action Bar")));

        tap(drawerRow(5, null));
        StandIn.awaitLoaded(activity.getWindow().getDecorView());
        List<String> popular = StandIn.rows(list);
        String automatic = "Article List View / Refresh Automatically";
        // Counts automatic reloads before recreation, so a recreate is checked to restore
        // Popularne and its rows without adding one.
        long automaticReloads = StandIn.events().stream().filter(automatic::equals).count();
        controller.recreate();
        awaitList();
        assertEquals("Popularne", title());
        assertEquals(popular, StandIn.rows(list));
        assertEquals(automaticReloads, StandIn.events().stream().filter(automatic::equals).count());

        // Moving the last reload time 16 minutes back makes the next recreate reload on its own:
        // one more automatic event than before.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong("LastNewsListReloadTimestamp",
                System.currentTimeMillis() - Duration.ofMinutes(16).toMillis()).apply();
        controller.recreate();
        awaitList();
        assertEquals(automaticReloads + 1, StandIn.events().stream().filter(automatic::equals).count());
    }

    @Test
    public void drawerExtrasShowDateAndPhotoAndOpenTheirScreens() {
        View header = drawerRow(0, null);
        // The drawer header shows today's date formatted by PolishDateFormatter, and its photo
        // loads at a width of 90.
        assertEquals(PolishDateFormatter.formatDate(System.currentTimeMillis()), StandIn.texts(header).get(0));
        ImageView photo = header.findViewById(R.id.image);
        assertTrue(StandIn.idleUntil(() -> photo.getDrawable() != null && photo.getDrawable().getIntrinsicWidth() == 90));

        // Position 11 opens the about screen, built here from its intent to read the version text.
        tap(drawerRow(11, null));
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertTrue(StandIn.texts(Robolectric.buildActivity(AboutApplicationActivity.class, about).setup().get()
                .findViewById(android.R.id.content)).contains("Wersja 1.5.0"));

        // Position 12 opens the store page; position 13 shares the store link through a chooser's
        // EXTRA_INTENT.
        tap(drawerRow(12, null));
        assertEquals(Uri.parse("market://details?id=com.blogspot.prirevex.s0ft.czytnik.tvn24"),
                shadowOf(activity).getNextStartedActivity().getData());

        tap(drawerRow(13, null));
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.blogspot.prirevex.s0ft.czytnik.tvn24"));

        // Both the drawer's position 15 and the toolbar's premium item open
        // AboutPremiumVersionActivity.
        tap(drawerRow(15, null));
        assertEquals(AboutPremiumVersionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_premium_version);
        assertEquals(AboutPremiumVersionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        assertTrue(StandIn.events().containsAll(Arrays.asList("Article List View - Menu / About App",
                "Article List View - Menu / Rate App", "Article List View - Menu / Share App",
                "Article List View - Menu / Remove Ads", "Article List View / Premium Version from Action Bar")));
    }

    @Test
    public void adsAreRequestedWithoutAPlan() throws Exception {
        AdView banner = activity.findViewById(R.id.newsListBannerAdView);
        // The banner's listener is set once an ad is requested; the private interstitialAd field
        // is read by reflection and must also be set.
        assertTrue(StandIn.idleUntil(() -> banner.getAdListener() != null));
        Field interstitial = NewsListActivity.class.getDeclaredField("interstitialAd");
        interstitial.setAccessible(true);
        assertTrue(interstitial.get(activity) != null);
    }

    @Test
    public void listImagesLoadThroughTheConfiguredLoader() {
        // ImageLoader must already be initialised; getChildAt(0) is the first laid-out row, whose
        // image loads at a width of 64.
        assertTrue(ImageLoader.getInstance().isInited());
        ImageView image = list.getChildAt(0).findViewById(R.id.image);
        assertTrue(StandIn.idleUntil(() -> image.getDrawable() != null && image.getDrawable().getIntrinsicWidth() == 64));
    }
}

/*
 * Runs the article screen end to end under Robolectric. Each test opens the news list and taps a
 * row, then builds FullArticleActivity from the intent that tap recorded. It waits until the
 * current pager page has a RecyclerView with an adapter and its views have loaded. Helpers find
 * the current FullArticleFragment through the pager adapter and read row texts as strings. Viewing
 * counts come from the most-viewed channel, so tests assert a count relative to the one read
 * before the action. The controller and activity fields are set by open, so every helper that
 * reads them needs open to have run first.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.google.android.gms.ads.AdView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * Native graphics mode makes bitmaps and layout go through real rendering, which the drawable
 * widths and app bar height checked below rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FullArticleActivityTest {

    /**
     * The controller is kept so a test can recreate the activity; after recreate, the activity
     * field must be read again from it.
     */
    private ActivityController<FullArticleActivity> controller;
    private FullArticleActivity activity;

    @Before
    public void server() throws Exception {
        // Runs before every test; tests still read viewing counts first and assert on the
        // difference, never on an absolute count.
        StandIn.start();
    }

    /** Starts the list and taps its row as a user does; the article screen opens from that tap. */
    private void open(int listRow) {
        // setupActivity takes the list through create, start and resume, but its rows arrive
        // later, hence the wait on the adapter.
        NewsListActivity newsList = Robolectric.setupActivity(NewsListActivity.class);
        RecyclerView list = newsList.findViewById(R.id.channelContent);
        StandIn.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        // listRow is an adapter position, so section headers count: open(0) lands on article 1/6
        // and open(3) on 2/5.
        StandIn.row(list, listRow).findViewById(R.id.articleLayout).performClick();
        // The click only records an intent in the shadow; it is consumed here and used to build
        // the article activity, so calling getNextStartedActivity again afterwards would not
        // return it.
        controller = Robolectric.buildActivity(FullArticleActivity.class,
                shadowOf(newsList).getNextStartedActivity()).setup();
        activity = controller.get();
        awaitPage();
    }

    private void awaitPage() {
        // page() is null until the fragment has created its view, so the condition checks that
        // before it asks for the adapter.
        StandIn.idleUntil(() -> page() != null && page().getAdapter() != null);
        StandIn.awaitLoaded(fragment().getView());
    }

    private FullArticleFragment fragment() {
        ViewPager pager = activity.findViewById(R.id.pager);
        // instantiateItem is used to look up the fragment at the current position; the cast
        // assumes every page of the pager is a FullArticleFragment.
        return (FullArticleFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    private RecyclerView page() {
        View view = fragment().getView();
        // Returns null instead of throwing while the fragment has no view yet, so polling
        // conditions can call it early.
        return view == null ? null : (RecyclerView) view.findViewById(R.id.recyclerView);
    }

    /**
     * Returns the index of the first row whose text contains the given substring; the failure
     * message lists all rows so a miss shows what was on screen.
     */
    private int rowWith(String text) {
        List<String> rows = StandIn.rows(page());
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) return i;
        }
        throw new AssertionError("no row shows " + text + " in " + rows);
    }

    private String subtitle() {
        return activity.getSupportActionBar().getSubtitle().toString();
    }

    private static int viewings(String id) throws Exception {
        // Reads smart_channel_content.article_previews from the most_viewed channel and returns
        // the viewings of the preview whose article_id matches; an article absent from that
        // channel fails with its id.
        JSONArray previews = new JSONObject(new ContentApi().fetchSmartChannelContent("most_viewed"))
                .getJSONObject("smart_channel_content").getJSONArray("article_previews");
        for (int i = 0; i < previews.length(); i++) {
            if (previews.getJSONObject(i).getString("article_id").equals(id)) {
                return previews.getJSONObject(i).getInt("viewings");
            }
        }
        throw new AssertionError(id);
    }

    /** Waits until the backend has counted the article's viewings up to the given number. */
    private static void awaitViewings(String id, int expected) throws Exception {
        // The check inside the wait is checked exceptions wrapped into AssertionError, because the
        // lambda cannot throw them.
        StandIn.idleUntil(() -> {
            try {
                return viewings(id) >= expected;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Waiting uses at least and the assertion uses equality, so a viewing counted twice still
        // fails instead of passing the wait.
        assertEquals(expected, viewings(id));
    }

    @Test
    public void tappedArticleOpensCountsAViewingAndSwipesOn() throws Exception {
        // Both baselines are read before anything opens, so the swipe to a3 later is measured
        // against an untouched count.
        int a2 = viewings("a2");
        int a3 = viewings("a3");
        open(3);
        // The subtitle shows the channel name and a one-based position out of the channel's
        // article count.
        assertEquals("Najważniejsze   2/5", subtitle());
        // Opening a2 must add exactly one viewing to a2.
        awaitViewings("a2", a2 + 1);
        // a2's address answers with a redirect to its page
        assertEquals(1, rowWith("Nowe połączenia kolejowe od niedzieli"));

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        // Pager index 2 is the third article, so the subtitle reads 3/5, and the swipe alone must
        // count a viewing for a3.
        assertEquals("Najważniejsze   3/5", subtitle());
        awaitViewings("a3", a3 + 1);
        // containsAll ignores order and any other events recorded along the way.
        assertTrue(StandIn.events().containsAll(Arrays.asList(
                "Article List View / Open Article", "Full Article View / Swipe Article")));
    }

    @Test
    public void pageShowsItsPartsCommentsFoldAndToolbarActs() throws Exception {
        int viewings = viewings("a1");
        // Row 0 of the list is the lead article a1, which opens as 1/6.
        open(0);
        assertEquals("Najważniejsze   1/6", subtitle());
        List<String> rows = StandIn.rows(page());
        // Fixed order at the top of the page: video button, title, date line, then the lead
        // paragraph.
        assertEquals("Odtwórz wideo", rows.get(0));
        assertEquals("Sejm przyjął ustawę budżetową na 2027 rok", rows.get(1));
        assertTrue(rows.get(2).startsWith("15 grudnia 2026, "));
        assertTrue(rows.get(3).startsWith("Po całonocnej debacie Sejm przyjął ustawę"));
        // A row with several texts appears as one string, with its parts separated by " | ".
        assertTrue(rows.contains("To budżet na trudne czasy. | Minister finansów"));
        assertTrue(rows.contains("Nowe połączenia kolejowe od niedzieli"));
        // The last row is always the source note.
        assertTrue(rows.get(rows.size() - 1).startsWith("Treści pochodzą z serwisów TVN24."));

        // The comments row shows the comment count in its header and starts folded, with no entry
        // views.
        View comments = StandIn.row(page(), rowWith("Komentarze (2)"));
        LinearLayout entries = comments.findViewById(R.id.comments_entries);
        assertEquals(0, entries.getChildCount());
        // The first tap fills the entries with author then text for each comment; the second tap
        // removes them all again.
        comments.findViewById(R.id.comments_header).performClick();
        assertEquals(Arrays.asList("Czytelnik", "Wreszcie konkretne liczby.", "Anna", "Ciekawe, co zrobi Senat."),
                StandIn.texts(entries));
        comments.findViewById(R.id.comments_header).performClick();
        assertEquals(0, entries.getChildCount());

        // One viewing comes from opening the article; refresh rebuilds the page, so awaitPage runs
        // again before the second viewing is awaited.
        awaitViewings("a1", viewings + 1);
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        awaitPage();
        awaitViewings("a1", viewings + 2);

        shadowOf(activity).clickMenuItem(R.id.action_share);
        // Share starts a chooser, so the subject and link sit in the intent carried as its
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Sejm przyjął ustawę budżetową na 2027 rok", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("http://www.tvn24.pl/wiadomosci-z-kraju,3/budzet-przyjety,1.html",
                share.getStringExtra(Intent.EXTRA_TEXT));

        AppBarLayout appBar = activity.getAppBar();
        // After scrolling the page down, an up motion ending in ScrollState.UP must slide the app
        // bar up by its full height.
        page().scrollBy(0, 2000);
        fragment().onUpOrCancelMotionEvent(ScrollState.UP);
        // 300 ms of looper time lets the translation animation finish; the 0.5 tolerance absorbs
        // float rounding.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(-appBar.getHeight(), appBar.getTranslationY(), 0.5);
        // A DOWN end must bring the app bar back to zero translation.
        fragment().onUpOrCancelMotionEvent(ScrollState.DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0, appBar.getTranslationY(), 0.5);

        assertTrue(StandIn.events().containsAll(Arrays.asList("Full Article View / Show Comments",
                "Full Article View / Hide Comments", "Full Article View / Refresh from Action Bar",
                "Full Article View / Share from Action Bar")));
    }

    @Test
    public void relatedArticleLoadsInPlaceAndStaysAfterRecreation() {
        open(0);
        // A related article opens inside the same page: row 1 becomes its title instead of a new
        // screen starting.
        StandIn.row(page(), rowWith("Nowe połączenia kolejowe od niedzieli"))
                .findViewById(R.id.clickableWrapper).performClick();
        StandIn.idleUntil(() -> StandIn.rows(page()).get(1).equals("Nowe połączenia kolejowe od niedzieli"));
        assertEquals("Nowe połączenia kolejowe od niedzieli", StandIn.rows(page()).get(1));
        assertTrue(StandIn.events().contains("Full Article View / Related Article"));

        // After recreation the page must come back with the related article still shown, not the
        // article first opened; the wait also covers the fragment rebuilding its view.
        controller.recreate();
        activity = controller.get();
        StandIn.idleUntil(() -> page() != null && page().getAdapter() != null
                && StandIn.rows(page()).get(1).equals("Nowe połączenia kolejowe od niedzieli"));
        assertEquals("Nowe połączenia kolejowe od niedzieli", StandIn.rows(page()).get(1));
    }

    @Test
    public void tappedPhotoOpensFullScreenAtItsSize() {
        open(0);
        // The photo tap passes the photo's size in the intent, 640 by 360 here.
        StandIn.row(page(), rowWith("Sala posiedzeń Sejmu")).findViewById(R.id.image).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(640, intent.getIntExtra("com.blogspot.prirevex.s0ft.czytnik.tvn24.IMAGE_ACTIVITY.INTENT_IMAGE_WIDTH", 0));
        assertEquals(360, intent.getIntExtra("com.blogspot.prirevex.s0ft.czytnik.tvn24.IMAGE_ACTIVITY.INTENT_IMAGE_HEIGHT", 0));

        // The full-screen activity is built from that same intent; idleUntil returns whether the
        // condition held, so asserting it turns a timeout into a failure.
        ImageActivity image = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
        ImageView view = image.findViewById(R.id.image);
        assertTrue(StandIn.idleUntil(() -> view.getDrawable() != null && view.getDrawable().getIntrinsicWidth() == 64));
        assertTrue(StandIn.events().contains("Full Article View / Image"));
    }

    @Test
    public void videosPlayReportFailuresAndEndWithTheBanner() {
        open(0);
        // Row 0 holds the main video's anchor, and the inline video row opens the same file.
        StandIn.row(page(), 0).findViewById(R.id.anchor).performClick();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://www.tvn24.pl/sample/budzet.mp4", main.getStringExtra(VideoActivity.INTENT_VIDEO_URL));
        StandIn.row(page(), rowWith("Relacja z głosowania")).findViewById(R.id.videoLayout).performClick();
        assertEquals("http://www.tvn24.pl/sample/budzet.mp4",
                shadowOf(activity).getNextStartedActivity().getStringExtra(VideoActivity.INTENT_VIDEO_URL));
        assertTrue(StandIn.events().containsAll(Arrays.asList("Full Article View / Main Video", "Full Article View / Video")));

        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, main).setup().get();
        AdView banner = video.findViewById(R.id.ad);
        // The banner gets its listener only after setup has run, so the test waits for it before
        // calling onAdLoaded directly.
        assertTrue(StandIn.idleUntil(() -> banner.getAdListener() != null));
        banner.getAdListener().onAdLoaded();  // the ad network fills the banner
        // When playback completes with an ad loaded, the banner must be visible and no error toast
        // may appear.
        video.onCompletion();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        // An intent for a file the server cannot play must end in the error toast.
        Intent missing = new Intent().putExtra(VideoActivity.INTENT_VIDEO_URL, "http://www.tvn24.pl/sample/brak.mp4");
        Robolectric.buildActivity(VideoActivity.class, missing).setup();
        assertTrue(StandIn.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("Nie udało się odtworzyć wideo.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void galleryPagesWithACaption() {
        open(0);
        // The gallery row is found by the caption of its first photo.
        View gallery = StandIn.row(page(), rowWith("Zdjęcie 1 z 3"));
        ViewPager pager = gallery.findViewById(R.id.pager);
        // The pager reports five pages while the caption counts three photos; index 2 shows the
        // caption of the second photo.
        assertEquals(5, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        assertEquals("Zdjęcie 2 z 3", ((TextView) gallery.findViewById(R.id.caption)).getText().toString());
    }

    @Test
    public void tweetAppearsAndAFailureIsReported() {
        open(0);
        // Row stays -1 until the first row holding a tweet layout is found, which also ends the
        // loop.
        int row = -1;
        for (int i = 0; i < page().getAdapter().getItemCount() && row < 0; i++) {
            if (StandIn.row(page(), i).findViewById(R.id.tweetLayout) != null) row = i;
        }
        LinearLayout tweet = StandIn.row(page(), row).findViewById(R.id.tweetLayout);
        // The tweet is filled in later as a single child view, with author line then text.
        assertTrue(StandIn.idleUntil(() -> tweet.getChildCount() == 1));
        assertEquals(Arrays.asList("Kancelaria Sejmu @sejm_rp", "Budżet na 2027 rok przyjęty. Ustawa trafi teraz do Senatu."),
                StandIn.texts(tweet));

        // A component bound by hand with tweet id 42, outside the list, must end in the Twitter
        // failure event.
        TwitterComponent missing = new TwitterComponent(activity, new AnalyticsTracker(activity), 42L);
        missing.bindView(missing.createViewHolder(page()));
        assertTrue(StandIn.idleUntil(() -> StandIn.events().contains("Twitter / Failure Exception")));
    }
}

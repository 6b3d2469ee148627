/*
 * Checks the intro screen's version check against StandIn's data. With nothing to update, or with
 * a failed check, it goes on to the news list. Otherwise it shows an update dialog, found by
 * fragment tag, whose buttons open the store page, quit, or continue. Dialog buttons are clicked
 * and the main looper idled, so posted work has run before anything is asserted. Events are
 * compared as exact ordered lists, so any extra event also fails a test.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    /**
     * The Play Store page both update dialogs must open.
     */
    private static final Uri STORE_PAGE = Uri.parse("market://details?id=com.blogspot.prirevex.s0ft.czytnik.tvn24");

    /**
     * Runs both before and after each test, so every test begins and ends from StandIn.start().
     */
    @Before
    @After
    public void server() throws Exception {
        StandIn.start();
    }

    private static void assertNewsList(Intent next) {
        // Only the target class name is compared, not flags or extras.
        assertEquals(NewsListActivity.class.getName(), next.getComponent().getClassName());
    }

    private static AlertDialog awaitDialog(IntroActivity intro) {
        // The dialog is shown through a DialogFragment with this tag, which appears
        // asynchronously, hence the wait.
        StandIn.idleUntil(() -> intro.getSupportFragmentManager().findFragmentByTag("Application Update Available") != null);
        DialogFragment fragment = (DialogFragment) intro.getSupportFragmentManager()
                .findFragmentByTag("Application Update Available");
        return (AlertDialog) fragment.getDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs work the button's listener posted, such as starting an
        // activity or finishing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void versionCheckGoesOnToNewsListAfterASecond() throws Exception {
        long started = System.currentTimeMillis();
        IntroActivity intro = Robolectric.setupActivity(IntroActivity.class);
        // versionCheckTask is private, so it is read by reflection to learn when the check has
        // finished.
        Field task = IntroActivity.class.getDeclaredField("versionCheckTask");
        task.setAccessible(true);
        StandIn.idleUntil(() -> {
            // The looper is idled inside each poll so the task's completion callback on the main
            // thread can run.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                return ((AsyncTask<?, ?, ?>) task.get(intro)).getStatus() == AsyncTask.Status.FINISHED;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // The news list should start a second after the check. If the check ended within 900 ms,
        // nothing may have started yet; on a slower run the second may already be over, so the
        // check is skipped.
        if (System.currentTimeMillis() - started < 900) {  // else the second is over already
            assertNull(shadowOf(intro).peekNextStartedActivity());
        }
        // One second of looper time must start the news list and finish the intro.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNewsList(shadowOf(intro).getNextStartedActivity());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void failedCheckGoesOnToNewsList() throws Exception {
        // Port 0 picks a free port; the socket closes when the try block ends, so StandIn.proxyTo
        // is given a port that no longer accepts connections.
        try (ServerSocket closed = new ServerSocket(0)) {
            StandIn.proxyTo(closed.getLocalPort());
        }
        IntroActivity intro = Robolectric.setupActivity(IntroActivity.class);
        // A failed check must still lead to the news list.
        assertNewsList(StandIn.awaitStartedActivity(intro));
    }

    @Test
    public void higherMinimumForcesTheUpdate() throws Exception {
        // With minimum 151 the update is mandatory; the dialog's second text is its message.
        StandIn.useData("minimum_version_code=151\nrecommended_version_code=152");
        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class).setup();
        IntroActivity intro = controller.get();
        AlertDialog dialog = awaitDialog(intro);
        assertEquals("Ta wersja aplikacji nie jest już obsługiwana. Pobierz nową wersję.",
                StandIn.texts(dialog.getWindow().getDecorView()).get(1));

        // Download opens the store page; pausing and resuming, as on return from the store, runs
        // the check and shows the dialog again.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(STORE_PAGE, shadowOf(intro).getNextStartedActivity().getData());
        controller.pause().resume();  // back from the store, the check runs again
        click(awaitDialog(intro), DialogInterface.BUTTON_NEGATIVE);
        // Quit finishes the intro without starting anything, and exactly Download then Quit are
        // recorded.
        assertTrue(intro.isFinishing());
        assertNull(shadowOf(intro).getNextStartedActivity());
        assertEquals(Arrays.asList("Mandatory Application Update / Download",
                "Mandatory Application Update / Quit"), StandIn.events());
    }

    @Test
    public void higherRecommendedOffersTheUpdate() throws Exception {
        // Only the recommended code is raised, so the dialog offers the update instead of forcing
        // it.
        StandIn.useData("recommended_version_code=151");
        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class).setup();
        IntroActivity intro = controller.get();
        AlertDialog dialog = awaitDialog(intro);
        assertEquals("Dostępna jest nowa wersja aplikacji.", StandIn.texts(dialog.getWindow().getDecorView()).get(1));

        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(STORE_PAGE, shadowOf(intro).getNextStartedActivity().getData());
        controller.pause().resume();  // back from the store, the check runs again
        // Remind Later must still lead on to the news list.
        click(awaitDialog(intro), DialogInterface.BUTTON_NEGATIVE);
        assertNewsList(StandIn.awaitStartedActivity(intro));
        assertEquals(Arrays.asList("Optional Application Update / Download",
                "Optional Application Update / Remind Later"), StandIn.events());
    }
}

/*
 * Runs the app from IntroActivity under Robolectric. follow replaces each activity with the one it
 * starts, waits for loading through StandIn and hands the final screen to show. show prints the
 * screen's texts and renders it to a numbered PNG. launch then takes each text in the tap property
 * in turn, finds a matching view, scrolling a list if needed, clicks the nearest clickable view
 * and follows again.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a user would, with Robolectric as the device: IntroActivity first, then each
 * activity the app starts, until the screen has finished loading or a bounded wait has passed.
 * Prints what the screen shows and writes it to target/screen-N.png. With -Dtap="some text" it
 * then taps the first view showing that text, scrolling a list to it first if need be, and does
 * the same for the screen that opens; "a|b" taps a, then b on the screen after it.
 * Not part of the normal test run: mvn -B test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    /**
     * Counts screens shown in this run; pre-incremented, so the first file is screen-1.png.
     */
    private int screens;

    @Test
    public void launch() throws Exception {
        StandIn.start();
        // follow already runs IntroActivity's started activities, so the first screen printed may
        // be a later one.
        Activity activity = follow(Robolectric.setupActivity(IntroActivity.class));
        for (String tap : System.getProperty("tap", "").split("\\|")) {
            // Empty entries, such as one from a doubled separator, are skipped.
            if (tap.isEmpty()) continue;
            View root = activity.getWindow().getDecorView();
            View view = StandIn.find(root, tap);
            // Scrolling is tried only when the text is not already on screen; the row may be laid
            // out only after idling, so the search runs again once it appears.
            if (view == null && scrollTo(root, tap)) {
                StandIn.idleUntil(() -> StandIn.find(root, tap) != null);
                view = StandIn.find(root, tap);
            }
            // A text that cannot be found ends the run after a message, without failing the test.
            if (view == null) {
                System.out.println("Nothing on the screen shows \"" + tap + "\"");
                return;
            }
            System.out.println("Tapping \"" + tap + "\"");
            while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
            view.performClick();
            // The screen opened by the tap becomes the one searched for the next text.
            activity = follow(activity);
        }
    }

    /** Starts what the activity starts, as Android would, until no more come; shows the last. */
    private Activity follow(Activity activity) throws Exception {
        Intent next;
        // Each started intent becomes a fully set-up activity of the named class that replaces the
        // previous one; a null from awaitStartedActivity ends the chain.
        while ((next = StandIn.awaitStartedActivity(activity)) != null) {
            // asSubclass throws ClassCastException for a component that is not an Activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
        }
        final View root = activity.getWindow().getDecorView();
        StandIn.awaitLoaded(root);
        show(activity);
        return activity;
    }

    private void show(Activity activity) throws Exception {
        System.out.println("=== " + activity.getClass().getSimpleName());
        // Only AppCompatActivity screens with a support action bar print a toolbar line; a
        // subtitle is added after two spaces when present.
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            android.support.v7.app.ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
            System.out.println("Toolbar: " + bar.getTitle() + (bar.getSubtitle() == null ? "" : "  " + bar.getSubtitle()));
        }
        for (String line : StandIn.texts(activity.findViewById(android.R.id.content))) {
            // Newlines are flattened so each text prints on one indented line.
            System.out.println("  " + line.replace('\n', ' '));
        }

        View root = activity.getWindow().getDecorView();
        endAnimations(root);
        // Uses the decor view's laid-out size; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen-" + (++screens) + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    /** Scrolls the first list under view with a row showing the text to that row, as a user would. */
    private static boolean scrollTo(View view, String text) {
        // Rows of a RecyclerView may not exist as child views yet, so each adapter position is
        // checked through StandIn.row, and the matching row is scrolled to the top; the layout
        // manager must be a LinearLayoutManager.
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                if (StandIn.find(StandIn.row(list, i), text) != null) {
                    ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                    return true;
                }
            }
        }
        // Otherwise the search goes depth first through the children, including those of a list
        // without a match, and stops at the first list that scrolled.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (scrollTo(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Ends each view's running animation (a fade-in, say), as its time would on a device: drawing
     * here never moves Robolectric's drawing clock on, so the view would stay at its first frame.
     */
    private static void endAnimations(View view) {
        // Only views with an animation are cleared, but children are visited either way.
        if (view.getAnimation() != null) view.clearAnimation();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) endAnimations(group.getChildAt(i));
        }
    }
}

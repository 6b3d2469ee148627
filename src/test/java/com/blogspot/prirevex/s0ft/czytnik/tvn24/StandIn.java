/*
 * Lets Robolectric tests drive the app against local data. start() or useData() send the JVM's
 * http and https traffic to a StandInServer, and idleUntil() advances the main looper while
 * background work runs on real threads. The readers walk the view tree depth first and turn views
 * into text that assertions compare. Proxy and trust-store settings are JVM-wide system
 * properties, so they stay in force for later tests in the same JVM until another call replaces
 * them.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import stubserver.StandInServer;

/**
 * The host's part in tests: the stand-in server from stubs/ behind the JVM's proxy settings,
 * a bounded wait that runs the main looper while AsyncTasks work on their own threads, and
 * readers of what the screen shows.
 */
public final class StandIn {

    /**
     * This server is shared by every test in the JVM, guarded by start()'s synchronized, and never
     * stopped here.
     */
    private static StandInServer server;

    /** Starts the server on stubs/data once for the JVM, unless a proxy is set already. */
    public static synchronized void start() throws IOException {
        // If http.proxyPort is already set, from the command line or an earlier proxyTo, no server
        // is created. Since server then stays null, the later proxyTo is skipped and that earlier
        // proxy remains.
        if (server == null && System.getProperty("http.proxyPort") == null) {
            // Port 0 lets the server take any free port, which getPort reads back. The
            // standin.data property can point at another data folder.
            server = new StandInServer(Paths.get(System.getProperty("standin.data", "stubs/data"))).start(0);
        }
        if (server != null) proxyTo(server.getPort());
    }

    /** Sends http and https through the server, which the JVM trusts by its CA's store. */
    public static void proxyTo(int port) {
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", Integer.toString(port));
        }
        // The path resolves against the working directory, so tests must run from the folder that
        // holds stubs/.
        System.setProperty("javax.net.ssl.trustStore",
                Paths.get("stubs/resources/stubserver/truststore.p12").toAbsolutePath().toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
    }

    /**
     * Serves, until the next start(), a copy of stubs/data with these lines added to its
     * settings.properties (later keys win) and these rows to its articles.tsv.
     */
    public static void useData(String settings, String... articleRows) throws IOException {
        Path from = Paths.get("stubs/data");
        // Each call gets a fresh temporary directory, so changes from an earlier useData don't
        // carry over.
        Path to = Files.createTempDirectory("standin");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : files.collect(Collectors.toList())) {
                Path target = to.resolve(from.relativize(file).toString());
                // Files.walk lists a directory before its contents, so each parent exists before
                // its files are copied.
                if (Files.isDirectory(file)) Files.createDirectories(target);
                else Files.copy(file, target);
            }
        }
        // The leading newline keeps the added lines off the file's last line when it has no final
        // newline.
        Files.write(to.resolve("settings.properties"), ("\n" + settings + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.APPEND);
        // Writing a list ends every row with the line separator, after the rows already there.
        Files.write(to.resolve("articles.tsv"), Arrays.asList(articleRows), StandardCharsets.UTF_8,
                StandardOpenOption.APPEND);
        // This server is neither kept in server nor stopped, so a later start() can't return to
        // it.
        proxyTo(new StandInServer(to).start(0).getPort());
    }

    /** Runs the main looper, the clock moving on, until the condition holds or 20 s have passed. */
    public static boolean idleUntil(BooleanSupplier condition) {
        // The limit is on real time. idleFor moves only Robolectric's clock, 50 ms a round, so
        // delays on the looper pass far faster than 20 s.
        long end = System.nanoTime() + Duration.ofSeconds(20).toNanos();
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) return false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // The short real sleep gives AsyncTask threads time to post their results before
                // the next round.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller and gives up.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    /** The next activity that the given one started, waited for; null if none came. */
    public static Intent awaitStartedActivity(Activity activity) {
        // The wait's result is ignored, and after 20 s with no start getNextStartedActivity gives
        // null.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits until no swipe-refresh spinner under the view turns. */
    public static boolean awaitLoaded(View root) {
        return idleUntil(() -> !isRefreshing(root));
    }

    static boolean isRefreshing(View view) {
        // The view is checked before its children, so a refreshing layout answers at once.
        if (view instanceof SwipeRefreshLayout && ((SwipeRefreshLayout) view).isRefreshing()) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (isRefreshing(group.getChildAt(i))) return true;
            }
        }
        return false;
    }

    /** The text of each visible view that shows some, in screen order. */
    public static List<String> texts(View view) {
        List<String> lines = new ArrayList<>();
        texts(view, lines);
        return lines;
    }

    private static void texts(View view, List<String> lines) {
        // A hidden view cuts off its whole subtree, and INVISIBLE views are skipped as well as
        // GONE.
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            lines.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), lines);
        }
    }

    /** The first view under root that shows text containing the given text, or null. */
    public static View find(View view, String text) {
        // Unlike texts(), this ignores visibility and matches a substring, so hidden views can be
        // found too.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Row i of the list as its adapter builds and binds it, on screen or not. */
    @SuppressWarnings("unchecked")
    public static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Each call makes a fresh holder instead of the list's recycled views, so rows off screen
        // are read and the list need not be laid out.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The rows' texts, each row's joined by " | ". */
    public static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Example: a row showing a title and "5m" gives "Title | 5m". Empty TextViews are left
            // out, so a row with no text gives "".
            rows.add(String.join(" | ", texts(row(list, i))));
        }
        return rows;
    }

    /** The analytics stand-in's events so far in this test, as "type / item". */
    public static List<String> events() {
        // Turns "select_content content_type=article, item_id=42" into "article / 42". This relies
        // on the analytics log writing keys in sorted order, content_type before item_id; any
        // other line passes unchanged.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .map(log -> log.msg.replaceFirst("^select_content content_type=(.*), item_id=(.*)$", "$1 / $2"))
                .collect(Collectors.toList());
    }
}

package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StandInServer;

/**
 * The host's part in tests: the stand-in server from stubs/ behind the JVM's http proxy setting,
 * and a bounded wait that runs the main looper while AsyncTasks work on their own threads.
 */
public final class StandIn {

    private static StandInServer server;

    /** Starts the server on stubs/data once for the JVM, unless a proxy is set already. */
    public static synchronized void start() throws IOException {
        if (server != null || System.getProperty("http.proxyPort") != null) return;
        server = new StandInServer(Paths.get(System.getProperty("standin.data", "stubs/data"))).start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getPort()));
    }

    /** Runs the main looper, the clock moving on, until the condition holds or 20 s have passed. */
    public static boolean idleUntil(BooleanSupplier condition) {
        long end = System.nanoTime() + Duration.ofSeconds(20).toNanos();
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) return false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    /** The next activity that the given one started, waited for; null if none came. */
    public static Intent awaitStartedActivity(Activity activity) {
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}

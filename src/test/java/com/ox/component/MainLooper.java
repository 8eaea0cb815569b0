package com.ox.component;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Runs the main looper for tests whose work also goes through background threads. */
public class MainLooper {

    /**
     * Advances the main looper's clock by the given time and runs every task that falls due.
     */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the main looper and real time run until the condition holds, 10 s at most. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked before any wait, so a true condition returns at once. Each
        // later round sleeps 20 ms of real time for background threads, then idles the looper 20
        // ms for the results they posted.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.call()) {
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(20);
            idle(20);
        }
    }
}

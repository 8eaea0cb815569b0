/*
 * Two shared queues: a single background thread runs execute's tasks one at a time in order, and a
 * main-looper handler runs postDelayed's tasks on the UI thread.
 */
package com.business.scene.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {
    private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Runs the task off the main thread.
     */
    public static void execute(Runnable task) {
        // With one thread, a slow task delays every task queued after it.
        BACKGROUND.execute(task);
    }

    /**
     * Runs the task on the main thread after the delay.
     */
    public static void postDelayed(Runnable task, long delayMillis) {
        MAIN.postDelayed(task, delayMillis);
    }
}

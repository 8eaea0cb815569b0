/*
 * Runs tasks on a shared pool of two threads after a delay in milliseconds; a delay of 0 starts a
 * task as soon as a thread is free.
 */
package com.ox.component.utils.thread;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs work off the main thread.
 */
public class ThreadPool {
    private static final ScheduledExecutorService EXECUTOR = Executors.newScheduledThreadPool(2);

    public static void executeDelayed(Runnable runnable, long delayMillis) {
        EXECUTOR.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
    }
}

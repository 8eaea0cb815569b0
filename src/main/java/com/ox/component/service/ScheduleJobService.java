/*
 * Keeps the scheduled job's last run time in the private "schedule_job" preferences and defines
 * the Task contract of the job's tasks. getLastRunTime returns 0 until setLastRunTime has been
 * called once; setLastRunTime uses apply, so the value reaches disk asynchronously while reads in
 * the same process see it at once.
 */
package com.ox.component.service;

import android.content.Context;

import com.ox.component.AppContext;

/**
 * The scheduled job's tasks and the time they last ran, kept in preferences across runs.
 */
public class ScheduleJobService {

    public static long getLastRunTime() {
        return AppContext.getContext().getSharedPreferences("schedule_job", Context.MODE_PRIVATE).getLong("last_run_time", 0L);
    }

    public static void setLastRunTime(long time) {
        AppContext.getContext().getSharedPreferences("schedule_job", Context.MODE_PRIVATE).edit().putLong("last_run_time", time).apply();
    }

    /**
     * A task of the scheduled job.
     */
    public interface Task {
        boolean canRun();

        void doJob();

        /** How often it wants to run, in ms. */
        long getIntervalTime();
    }
}

/*
 * A self-rescheduling JobScheduler job: each time it fires, it cancels any pending job with id 1,
 * runs the registered tasks, and queues itself again for five to five and a half minutes later.
 * The tasks live in a static list that is shared by every instance of the service and filled
 * through addTask and removeTask. Tasks run only while the screen is on, and only once the
 * smallest task interval, capped at five minutes, has passed since the last run time kept by
 * ScheduleJobService.
 */
package com.ox.component.service;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import com.ox.component.AppContext;
import com.ox.component.log.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@TargetApi(Build.VERSION_CODES.N)
public class RecallService extends JobService {

    /**
     * Static, so tasks registered from anywhere outlive each service instance; copy-on-write lets
     * addTask and removeTask run while runTasks is iterating.
     */
    private static List<ScheduleJobService.Task> tasks = new CopyOnWriteArrayList<>();
    private JobScheduler jobScheduler;

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        boolean res = false;
        try {
            // Cancelling id 1 before scheduling it again avoids leaving an older pending copy of
            // this job next to the new one.
            cancelAllJobs();
            runTasks();
            scheduleJob();

            // The work is synchronous, so the job is finished here with no retry; the next run
            // comes only from scheduleJob, so a throw before that call leaves no next run queued
            // and false is returned.
            jobFinished(jobParameters, false);
            res = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }

    private void scheduleJob() {
        Logger.d("test", "RecallService: schedule job");
        if (jobScheduler == null)
            jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);

        // Id 1 must match the id that cancelAllJobs looks for.
        JobInfo.Builder builder = new JobInfo.Builder(1, new ComponentName(this, RecallService.class));
        // 300000 ms minimum and 330000 ms deadline, so the next run falls between 5 and 5.5
        // minutes from now.
        builder.setMinimumLatency(5 * 60 * 1000); // 5 minutes
        builder.setOverrideDeadline(5*60*1000 + 30 * 1000); // 5 minutes 30 seconds
        builder.setPersisted(true);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

        jobScheduler.schedule(builder.build());
    }

    private void cancelAllJobs() {
        Logger.d("test", "RecallService: cancel all job");
        if (jobScheduler == null)
            jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);

        List<JobInfo> jobInfos = jobScheduler.getAllPendingJobs();

        for (JobInfo jobInfo : jobInfos) {
            if (jobInfo.getId() == 1)
                jobScheduler.cancel(1);
        }
    }

    private void runTasks() {
        Logger.d("test", "JobExecutingService: handle job");
        PowerManager pm = (PowerManager) AppContext.get().getSystemService(Context.POWER_SERVICE);
        if (pm.isScreenOn()) {
            long lastTime = ScheduleJobService.getLastRunTime();
            // Example: tasks with intervals 60000 and 120000 give a minimum of 60000, so a last
            // run 70000 ms ago lets all runnable tasks go.
            if (System.currentTimeMillis() - lastTime >= getMinInterval()) {
                // The time is stored before the tasks run, so a task that throws still counts as a
                // completed run.
                ScheduleJobService.setLastRunTime(System.currentTimeMillis());
                for (ScheduleJobService.Task task : tasks) {
                    if (task.canRun()) {
                        task.doJob();
                    }
                }
            }
        }
    }

    public static void addTask(ScheduleJobService.Task task) {
        // Duplicates are rejected by equals, so adding the same task twice keeps a single entry.
        if (task != null && !tasks.contains(task))
            tasks.add(task);
    }

    public static void removeTask(ScheduleJobService.Task task) {
        if (task != null)
            tasks.remove(task);
    }

    private static long getMinInterval() {
        // With no tasks, or with every interval above five minutes, the result stays 300000.
        long interval = 5 * 60 * 1000; // default 5 min
        for (ScheduleJobService.Task task : tasks) {
            interval = task.getIntervalTime() < interval ? task.getIntervalTime() : interval;
        }
        return interval;
    }

}

/*
 * Application entry point that keeps itself in a static field, initializes AppContext, starts
 * BusinessService and, on Android N and later, schedules a RecallService job with id 1 when none
 * is pending. The three static accessors all return that same instance, so they give null until
 * onCreate has run. postDelayed runs work on the main thread through one shared handler.
 */
package com.daltarel.flashlight.app;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.business.scene.BusinessService;
import com.ox.component.AppContext;
import com.ox.component.service.RecallService;

public class AppApplication extends Application {
    private static AppApplication instance;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private boolean flashOn;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before AppContext.init and the service start, so any code they reach already finds
        // the instance.
        instance = this;
        AppContext.init(this);
        startService(new Intent(this, BusinessService.class));
        // The scheduled job runs once now, then schedules itself again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            JobScheduler scheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
            // Scheduling only when no job with id 1 is pending keeps each process start from
            // queuing a duplicate; setOverrideDeadline(0) makes the job due at once.
            if (scheduler.getPendingJob(1) == null) {
                scheduler.schedule(new JobInfo.Builder(1, new ComponentName(this, RecallService.class)).setOverrideDeadline(0).build());
            }
        }
    }

    public static AppApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    /**
     * The handler is bound to the main looper, so the runnable runs on the UI thread whichever
     * thread calls this.
     */
    public static void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    /**
     * Whether the light is on, as the service and the screen last saw it.
     */
    public void setFlashOn(boolean flashOn) {
        this.flashOn = flashOn;
    }
}

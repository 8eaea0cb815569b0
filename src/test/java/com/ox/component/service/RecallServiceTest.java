/*
 * Checks under Robolectric that job 1 is pending once the application starts, that onStartJob runs
 * no task while the screen is off and only due tasks once it is on, and that the job ends by
 * scheduling itself again and calling jobFinished. Tasks built by task() record their name in ran
 * when they run.
 */
package com.ox.component.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.PowerManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecallServiceTest {
    private final List<String> ran = new ArrayList<>();
    /**
     * Kept for tearDown: addTask is a static call, so a task left registered would stay for later
     * tests.
     */
    private final List<ScheduleJobService.Task> tasks = new ArrayList<>();

    @After
    public void tearDown() {
        for (ScheduleJobService.Task task : tasks) {
            RecallService.removeTask(task);
        }
    }

    private void task(final String name, final boolean canRun, final long interval) {
        ScheduleJobService.Task task = new ScheduleJobService.Task() {
            public boolean canRun() {
                return canRun;
            }

            public void doJob() {
                ran.add(name);
            }

            public long getIntervalTime() {
                return interval;
            }
        };
        tasks.add(task);
        RecallService.addTask(task);
    }

    @Test
    public void theAppSchedulesTheJobWhichRunsItsTasksWhenDueAndSchedulesItselfAgain() {
        Application app = RuntimeEnvironment.getApplication();
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Nothing here has scheduled a job yet, so this one comes from the application's startup.
        assertNotNull(scheduler.getPendingJob(1));

        task("ready", true, 60000);
        task("waiting", false, 60000);
        // With the screen off the job still returns true but runs nothing, not even the task whose
        // canRun is true.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        RecallService service = Robolectric.buildService(RecallService.class).create().get();
        assertTrue(service.onStartJob(null));
        assertEquals(0, ran.size());

        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(true);
        assertTrue(service.onStartJob(null));
        assertEquals("[ready]", ran.toString());
        assertTrue(ScheduleJobService.getLastRunTime() > 0);
        // Run again at once, "ready" is skipped, as its 60000 ms interval has not passed.
        service.onStartJob(null);
        assertEquals("[ready]", ran.toString());

        JobInfo next = scheduler.getPendingJob(1);
        // The next run is 300000 ms away whatever the tasks' intervals are, and the single pending
        // job shows that job 1 was replaced, not added to.
        assertEquals(300000, next.getMinLatencyMillis());
        assertEquals(1, scheduler.getAllPendingJobs().size());
        assertTrue(shadowOf(service).getIsJobFinished());
    }
}

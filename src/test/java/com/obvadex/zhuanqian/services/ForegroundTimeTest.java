/*
 * Tests that time spent with a task app in front is reported as time_task. RxJava's io scheduler
 * is replaced by a TestScheduler, and the main looper is idled in steps, so half a minute of ticks
 * passes without any real waiting. The app in front is set by usage stats entries, and the one
 * with the newest last-used time counts as the foreground app. The Config line instruments the
 * services package so that its clock follows Robolectric's.
 */
package com.obvadex.zhuanqian.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Looper;

import com.obvadex.zhuanqian.ui.activity.PageTestBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/**
 * Foreground time: the service's timer and RxCountDownTimer read UsageStats and post UpdateTimeEvent,
 * the activity reports time_task. Clock: Robolectric's for the service's package; ticks: a TestScheduler.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.obvadex.zhuanqian.services")
public class ForegroundTimeTest extends PageTestBase {
    /**
     * Installed as the io scheduler by the test; resetRx undoes this after each test so that other
     * tests get the real scheduler.
     */
    private final TestScheduler io = new TestScheduler();

    @After
    public void resetRx() {
        RxJavaPlugins.reset();
    }

    private void top(String pkg) throws InterruptedException {
        Thread.sleep(5); // the newest last use is the app in front
        long now = System.currentTimeMillis();
        // One weekly entry covering the last hour, last used now.
        shadowOf((UsageStatsManager) RuntimeEnvironment.getApplication().getSystemService(Context.USAGE_STATS_SERVICE))
                .addUsageStats(UsageStatsManager.INTERVAL_WEEKLY, UsageStatsBuilder.newBuilder().setPackageName(pkg)
                        .setFirstTimeStamp(now - 3_600_000).setLastTimeStamp(now).setLastTimeUsed(now).build());
    }

    /**
     * Moves both clocks together in six 5-second steps, 30 s in all, then runs any due actions and
     * drains the looper so the posted events and reports run.
     */
    private void halfMinute() {
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            io.advanceTimeBy(5, TimeUnit.SECONDS);
        }
        io.triggerActions();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void foregroundTimeReported() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        installTaskApp("com.task.video");
        startActivity();
        page.startApp("com.task.video", "t5", "u2", "");
        // Runs the io work startApp queued, and the 5 s idle lets the first main-thread tick pass
        // before counting starts.
        io.triggerActions();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        // no usage stats (usage access not granted): nothing counted
        halfMinute();
        // With no usage stats nothing is counted, so no report is sent.
        assertEquals(0, received("time_task").size());

        top("com.other.app");
        // Added last, so it has the newest timestamp and counts as the app in front.
        top("com.task.video");
        halfMinute();
        assertEquals(1, received("time_task").size());
        Map<String, String> report = received("time_task").get(0);
        assertEquals("t5", report.get("task_id"));
        assertEquals("u2", report.get("uid"));
        // The reported duration is the 30 s that halfMinute advanced.
        assertEquals("30", report.get("duration"));

        // another app in front: nothing counted, nothing reported
        top("com.other.app");
        halfMinute();
        // Still the single earlier report.
        assertEquals(1, received("time_task").size());
    }
}

/*
 * Tests startApp, which launches the package's launcher activity. Without a token it also posts
 * MyEvents, reports start_task and registers a "timer" subscription in RxSubscriptionManager; with
 * a token it only launches. The test registers itself with EventBus to collect the MyEvents and
 * unregisters in finally, so that later tests do not deliver events to it.
 */
package com.obvadex.zhuanqian.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvadex.zhuanqian.event.MyEvent;
import com.obvadex.zhuanqian.rx.RxSubscriptionManager;
import com.obvadex.zhuanqian.ui.activity.PageTestBase;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The page starts a task app: launched, MyEvent posted, start_task reported, the run-time timer started. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest extends PageTestBase {
    /**
     * Filled by EventBus through onMyEvent and checked right after startApp returns.
     */
    private final List<MyEvent> events = new ArrayList<MyEvent>();

    @Subscribe
    public void onMyEvent(MyEvent event) {
        events.add(event);
    }

    @Test
    public void startsReportsAndTimes() throws Exception {
        installTaskApp("com.task.game");
        installTaskApp("com.task.news");
        startActivity();
        EventBus.getDefault().register(this);
        try {
            // a token: the task already runs, so no report and no new timer
            page.startApp("com.task.news", "t1", "u1", "1700000000");
            assertEquals("com.task.news", nextStarted().getComponent().getPackageName());
            assertFalse(RxSubscriptionManager.getsInstance().contains("timer"));

            page.startApp("com.task.game", "t2", "u1", "");
            assertEquals("com.task.game.Main", nextStarted().getComponent().getClassName());
            // Two events across both calls, counted after the second one.
            assertEquals(2, events.size());
            assertTrue(RxSubscriptionManager.getsInstance().contains("timer"));
            waitUntil("start_task", () -> !received("start_task").isEmpty());
            Map<String, String> report = received("start_task").get(0);
            assertEquals("t2", report.get("task_id"));
            assertEquals("u1", report.get("uid"));
            // Exactly one start_task report, the one for t2; the call with a token sent none.
            assertEquals(1, received("start_task").size());

            // The package is not installed, so nothing can be launched and the error toast shows.
            page.startApp("com.task.gone", "t3", "u1", "");
            assertEquals("app启动异常，请删除后重试!", ShadowToast.getTextOfLatestToast());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}

/*
 * Runs ListAsyncTask and DetailAsyncTask against a local StubServer by pointing the velvilia.url
 * property at it, then checks what reaches the log. awaitLog idles the main looper so the tasks'
 * results get delivered.
 */
package com.obvadex.zhuanqian.net.mizhuan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;

import stubserver.StubServer;
import velvilia.plat.Ads;

@RunWith(RobolectricTestRunner.class)
public class ListAsyncTaskTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StubServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        // Port 0 picks any free port; the stub serves from the temporary folder.
        server = StubServer.start(0, tmp.getRoot());
        // Set before any task runs, since VelviliaUtil reads it when created.
        System.setProperty("velvilia.url", server.baseUrl() + "velvilia/");
    }

    @After
    public void stop() {
        // Cleared so later tests fall back to the default base address.
        System.clearProperty("velvilia.url");
        server.stop();
    }

    /** Runs the main looper until a message with this text is logged under tag; fails after 10 s. */
    private static void awaitLog(String tag, String text) throws InterruptedException {
        // 200 rounds of 50 ms make the 10-second limit.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
                if (item.msg.contains(text))
                    return;
            Thread.sleep(50);
        }
        fail("not logged under " + tag + ": " + text + " in " + ShadowLog.getLogs());
    }

    @Test
    public void listThenFirstAdsDetailReachTheLog() throws Exception {
        new ListAsyncTask(context).execute();
        // Both lines are expected: the first ad from the list, then its detail.
        awaitLog("bbbb", "com.example.notes-------Pocket Notes");
        awaitLog("bbbb", "Pocket Notes+++++com.example.notes");
    }

    @Test
    public void emptyListLogsTheServersMessage() throws Exception {
        Files.write(tmp.newFile("list").toPath(), "{\"code\":0,\"msg\":\"no offers\",\"data\":[]}".getBytes());
        // The list request now goes to files/list, which serves the file written above.
        System.setProperty("velvilia.url", server.baseUrl() + "files/");
        new ListAsyncTask(context).execute();
        awaitLog("bbbb", "no offers");
    }

    @Test
    public void serverErrorsReachTheLog() throws Exception {
        // An id the stub has no ad for, so its error message is expected.
        new DetailAsyncTask(context, new Ads(new JSONObject("{\"id\":999}"))).execute();
        awaitLog("bbbb", "no ad with id 999");

        server.stop(); // nobody answers: the failure is logged and told to the task
        new ListAsyncTask(context).execute();
        // VelviliaUtil logs the failure under its simple class name.
        awaitLog("VelviliaUtil", "Connection refused");
        // The exception's string form, carried in the result's msg, reaches the task's log.
        awaitLog("bbbb", "ConnectException");
    }
}

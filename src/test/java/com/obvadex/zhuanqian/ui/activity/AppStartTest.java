package com.obvadex.zhuanqian.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obvadex.zhuanqian.constant.AppConstant;
import com.obvadex.zhuanqian.net.RetrofitManager;
import com.obvadex.zhuanqian.services.CheckAppRunTimeService;
import com.tencent.sonic.sdk.SonicEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

/**
 * The app's start under Robolectric, with the stand-in server; prints what the app shows
 * (README: the start command).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startsMainPageServiceAndUpdateCheck() throws Exception {
        File data = Files.createTempDirectory("stub").toFile();
        Files.write(new File(data, "update.properties").toPath(), "version=1.5.0\napk=new.apk\nupdate_content=new tasks\n".getBytes());
        Files.write(new File(data, "new.apk").toPath(), new byte[]{1, 2, 3});
        StubServer server = StubServer.start(0, data);
        System.setProperty(RetrofitManager.BASE_URL_PROPERTY, server.baseUrl());
        try {
            CheckAppRunTimeService service = Robolectric.buildService(CheckAppRunTimeService.class).create().startCommand(0, 1).get();
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                    new ComponentName(RuntimeEnvironment.getApplication(), CheckAppRunTimeService.class), service.onBind(null));
            ActivityController<MainWebActivity> controller = Robolectric.buildActivity(MainWebActivity.class).setup();
            MainWebActivity activity = controller.get();
            System.out.println("MainWebActivity created, started, resumed: " + !activity.isFinishing() + ", title " + activity.getTitle());

            Intent started = shadowOf(activity).getNextStartedService();
            assertEquals(CheckAppRunTimeService.class.getName(), started.getComponent().getClassName());
            Notification notification = shadowOf(service).getLastForegroundNotification();
            System.out.println("CheckAppRunTimeService in the foreground: " + notification.extras.getString(Notification.EXTRA_TITLE)
                    + " / " + notification.extras.getString(Notification.EXTRA_TEXT));
            assertEquals("赚钱运行中", notification.extras.getString(Notification.EXTRA_TITLE));

            WebView web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            System.out.println("WebView loads " + shadowOf(web).getLastLoadedUrl() + " through Sonic, user agent "
                    + SonicEngine.getInstance().getRuntime().getUserAgent());
            assertEquals(AppConstant.getMainWebUrl(), shadowOf(web).getLastLoadedUrl());

            AlertDialog update = null;
            for (int i = 0; i < 100 && update == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                update = (AlertDialog) ShadowDialog.getLatestDialog();
            }
            assertNotNull("update dialog", update);
            System.out.println("update dialog: " + shadowOf(update).getTitle() + " - " + shadowOf(update).getMessage());
        } finally {
            System.clearProperty(RetrofitManager.BASE_URL_PROPERTY);
            server.stop();
        }
    }
}

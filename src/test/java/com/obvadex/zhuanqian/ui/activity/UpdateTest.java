/*
 * Tests the update check the app runs at start. update.properties in the served directory gives
 * the version, the APK, the text and whether the update is forced. The dialog's positive button
 * downloads the APK to APK_DOWNLOADPATH under the app's own package name and then starts the
 * installer. A MockWebServer that only fails counts the tries of a failed check and the record it
 * leaves.
 */
package com.obvadex.zhuanqian.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.obvadex.zhuanqian.constant.AppConstant;
import com.obvadex.zhuanqian.net.RetrofitManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** At start the app asks for a newer version; the dialog downloads and installs it. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends PageTestBase {
    /**
     * Writes the properties, starts the activity, waits for the dialog titled with that version,
     * then checks its message.
     */
    private AlertDialog updateDialog(String version, boolean forced) throws Exception {
        String props = "version=" + version + "\napk=new.apk\nupdate_content=more tasks\nforce_update=" + forced + "\n";
        Files.write(new File(data, "update.properties").toPath(), props.getBytes());
        startActivity();
        waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() != null
                && ("发现新版本 " + version).equals(shadowOf(ShadowDialog.getLatestDialog()).getTitle()));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("more tasks", shadowOf(dialog).getMessage());
        return dialog;
    }

    @Test
    public void newerVersionDownloadedAndInstalled() throws Exception {
        byte[] apk = new byte[200_000];
        Arrays.fill(apk, (byte) 7);
        Files.write(new File(data, "new.apk").toPath(), apk);
        // The app asks with version 1.4.0, and "1.10.0" still counts as newer, so the versions are
        // compared part by part as numbers (10 > 4) and not as text.
        AlertDialog dialog = updateDialog("1.10.0", false);
        assertTrue(shadowOf(dialog).isCancelable());
        // Not forced: the dialog can be cancelled and the decline button shows.
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent install = nextStarted();
        File file = new File(AppConstant.APK_DOWNLOADPATH + "com.obvadex.zhuanqian.apk");
        assertEquals(Uri.fromFile(file), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The saved file matches the served 200 000 bytes exactly.
        assertEquals(md5(apk), md5(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void forcedUpdateCannotBeDeclined() throws Exception {
        Files.write(new File(data, "new.apk").toPath(), new byte[]{9});
        AlertDialog dialog = updateDialog("2.0", true);
        assertFalse(shadowOf(dialog).isCancelable());
        // Forced: the dialog cannot be cancelled and the decline button is hidden.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void failedChecksRetriedThreeTimesThenRecorded() throws Exception {
        // a server that only fails, counting the app's tries
        MockWebServer failing = new MockWebServer();
        // Five failures are queued, but only four are used.
        for (int i = 0; i < 5; i++) failing.enqueue(new MockResponse().setResponseCode(500));
        failing.start(InetAddress.getLoopbackAddress(), 0);
        System.setProperty(RetrofitManager.BASE_URL_PROPERTY, failing.url("/").toString());
        try {
            startActivity();
            waitUntil("the record", () -> recordLog().contains("state: 版本更新\nresult: 版本更新检查失败"));
            // Four requests: the first try plus three retries.
            assertEquals(4, failing.getRequestCount());
            // takeRequest returns the first request, which carries the source and the app's
            // version.
            assertTrue(failing.takeRequest().getPath().startsWith("/api?source=check_update&version=1.4.0"));
            // The failed check leaves one record, not one per try.
            assertEquals(1, count(recordLog(), "\nid: "));
        } finally {
            failing.shutdown();
        }
    }
}

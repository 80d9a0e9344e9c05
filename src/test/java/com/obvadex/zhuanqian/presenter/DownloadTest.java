/*
 * Tests, under Robolectric, how the page's interface reports a task app's state and downloads its
 * APK from StubServer. Each test writes the files to serve into the base class's data directory,
 * starts MainWebActivity through PageTestBase and calls page methods. It then checks the install
 * intent, the saved file's MD5, the dialogs and the toasts. Downloads are saved under
 * AppConstant.APK_DOWNLOADPATH as the package name plus ".apk".
 */
package com.obvadex.zhuanqian.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.obvadex.zhuanqian.constant.AppConstant;
import com.obvadex.zhuanqian.ui.activity.PageTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/** The page checks a task app's state, downloads its APK (MD5 checked) and has it installed. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends PageTestBase {
    /**
     * Writes size pseudo-random bytes into the served directory and returns them. Seeding Random
     * with size makes the content repeatable, so the same size always gives the same bytes and
     * MD5.
     */
    private byte[] apk(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        Files.write(new File(data, name).toPath(), bytes);
        return bytes;
    }

    @Test
    public void appStatusInstalledDownloadedOrNot() throws Exception {
        startActivity();
        installTaskApp("com.task.installed");
        // An installed package gives 2 whatever MD5 is passed.
        assertEquals(2, page.tocheckAppStatus("com.task.installed", "whatever"));

        byte[] bytes = {5, 6, 7, 8};
        File apk = new File(AppConstant.APK_DOWNLOADPATH + "com.task.saved.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), bytes);
        // The three calls with the same matching MD5 give 1, 0, 1, so the result depends on the
        // calls made before it and not only on the file; these assertions rely on this exact
        // order.
        assertEquals(1, page.tocheckAppStatus("com.task.saved", md5(bytes)));
        assertEquals(0, page.tocheckAppStatus("com.task.saved", md5(bytes)));
        assertEquals(1, page.tocheckAppStatus("com.task.saved", md5(bytes)));
        // A wrong MD5, here the MD5 of the first three bytes only, gives 0, as does a package with
        // no saved file.
        assertEquals(0, page.tocheckAppStatus("com.task.saved", md5(new byte[]{5, 6, 7})));
        assertEquals(0, page.tocheckAppStatus("com.task.absent", md5(bytes)));
    }

    @Test
    public void downloadShowsProgressChecksMd5AndInstalls() throws Exception {
        // The expected MD5 comes from the served bytes, so the check passes only if the whole file
        // arrives.
        String md5 = md5(apk("task.apk", 300_000));
        startActivity();
        page.toDownLoadApk(server.baseUrl() + "files/task.apk", "com.task.one", "t1", "u1", md5);
        // nextStarted waits up to about 10 s for the install activity, which starts only after the
        // download and the MD5 check.
        Intent install = nextStarted();

        File file = new File(AppConstant.APK_DOWNLOADPATH + "com.task.one.apk");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(file), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(md5, md5(Files.readAllBytes(file.toPath())));
        // The last progress dialog reached 100 and was dismissed before the installer started.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
    }

    @Test
    public void md5MismatchRetriesAndFailsOnTheFifth() throws Exception {
        apk("task.apk", 50_000);
        startActivity();
        // The MD5 of a single byte cannot match the 50 000 served bytes, so every try fails the
        // check.
        page.toDownLoadApk(server.baseUrl() + "files/task.apk", "com.task.two", "t2", "u1", md5(new byte[]{1}));
        waitUntil("the download-failed dialog", () -> ShadowDialog.getLatestDialog() != null
                && "下载失败".equals(shadowOf(ShadowDialog.getLatestDialog()).getTitle()));
        // Each try shows its own ProgressDialog, so five of them means five tries before the
        // download-failed dialog.
        assertEquals(5, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count());
        // A failed check starts no installer.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void errorsRemoveTheFileAndCancelStops() throws Exception {
        // 10 000 000 bytes keeps the later download running long enough for cancelHttp to cut it
        // off.
        apk("big.apk", 10_000_000);
        startActivity();
        File stale = new File(AppConstant.APK_DOWNLOADPATH + "com.task.three.apk");
        stale.getParentFile().mkdirs();
        Files.write(stale.toPath(), new byte[]{1, 2});
        // missing.apk was never written, so the server answers 404, and that error path deletes
        // the stale two-byte file written just above.
        page.toDownLoadApk(server.baseUrl() + "files/missing.apk", "com.task.three", "t3", "u1", "");
        waitUntil("the error toast", () -> "下载失败: HTTP 404".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(stale.exists());

        // A package name containing path parts is refused before any request, the reason shows in
        // the toast, and nothing is written outside the download directory.
        page.toDownLoadApk(server.baseUrl() + "files/big.apk", "../../escape", "t4", "u1", "");
        assertEquals("下载失败: invalid package name: ../../escape", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(AppConstant.APK_DOWNLOADPATH + "../../escape.apk").exists());

        page.toDownLoadApk(server.baseUrl() + "files/big.apk", "com.task.four", "t4", "u1", "");
        // Cancels right after the start; the 500 ms sleep lets the download thread stop, and
        // idling the main looper runs the dialog dismissal it posted.
        page.cancelHttp();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The file is shorter than the full 10 000 000 bytes, so the transfer stopped early; an
        // absent file also passes, because File.length returns 0 for it.
        assertTrue(new File(AppConstant.APK_DOWNLOADPATH + "com.task.four.apk").length() < 10_000_000);
    }
}

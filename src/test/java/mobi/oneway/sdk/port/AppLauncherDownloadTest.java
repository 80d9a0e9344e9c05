/*
 * Drives AppLauncher.startDownloadFromJson through bridges() and checks the DownloadManager
 * requests, toasts, events and intents it produces. The first request skips confirmation, and
 * repeating the same JSON is answered true but only shows a toast, with no second request.
 * Completion is simulated by marking the shadow request successful and broadcasting
 * ACTION_DOWNLOAD_COMPLETE, which yields a FINISH event and an install intent. A request that
 * omits isNeedConfirm shows a dialog and enqueues only after its positive button.
 */
package mobi.oneway.sdk.port;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import mobi.oneway.sdk.OnewayPage;
import mobi.oneway.sdk.data.SdkStrings;

/** The page's apk downloads through DownloadManager, with and without its confirm dialog, and the install prompt. */
@RunWith(RobolectricTestRunner.class)
public class AppLauncherDownloadTest {
    @Test
    public void downloadsWithAndWithoutConfirmThenInstallPrompt() throws Exception {
        OnewayPage page = OnewayPage.bridges();
        DownloadManager manager = (DownloadManager) page.activity.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager downloads = shadowOf(manager);
        JSONObject now = new JSONObject().put("apkUrl", "http://127.0.0.1/files/game.apk").put("apkFileName", "game.apk")
                .put("sessionId", "s1").put("campaignId", "c1").put("isNeedConfirm", false);
        // The call answers [true] at once, and the START event carries the session and campaign
        // ids.
        assertEquals(true, page.ok("AppLauncher", "startDownloadFromJson", now).get(0));
        assertEquals("[\"s1\",\"c1\"]", page.event("BUFFER", "DOWNLOAD_APK_START", "s1").toString());
        assertEquals(1, downloads.getRequestCount());
        assertEquals(SdkStrings.get().downloadingTip, ShadowToast.getTextOfLatestToast());
        // Starting a download also opens the system downloads view.
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(page.activity).getNextStartedActivity().getAction());
        // The same apk again while it is still downloading: answered true, with a different toast
        // and no new request.
        assertEquals(true, page.ok("AppLauncher", "startDownloadFromJson", now).get(0));
        assertEquals(SdkStrings.get().alreadyDownloadingTip, ShadowToast.getTextOfLatestToast());
        assertEquals(1, downloads.getRequestCount());

        // The only request is the first row of the query; its id links the broadcast to the
        // download.
        Cursor cursor = manager.query(new DownloadManager.Query());
        cursor.moveToFirst();
        long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        shadowOf(downloads.getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        page.activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        page.event("BUFFER", "DOWNLOAD_APK_FINISH", "s1");
        Intent install = shadowOf(page.activity).getNextStartedActivity();
        // The install intent views the file with the apk MIME type, at a file URI ending in
        // apkFileName.
        assertEquals(Intent.ACTION_VIEW + " application/vnd.android.package-archive", install.getAction() + " " + install.getType());
        assertTrue(install.getDataString(), install.getDataString().startsWith("file:///") && install.getDataString().endsWith("/game.apk"));

        JSONObject ask = new JSONObject().put("apkUrl", "http://127.0.0.1/files/other.apk").put("sessionId", "s2").put("caseName", "Other");
        assertEquals(true, page.ok("AppLauncher", "startDownloadFromJson", ask).get(0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm message includes caseName, and nothing is enqueued until the user agrees.
        assertEquals("确定下载 Other?", shadowOf(dialog).getMessage().toString());
        assertEquals(1, downloads.getRequestCount());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        page.event("BUFFER", "DOWNLOAD_APK_START", "s2");
        assertEquals(2, downloads.getRequestCount());
        // Unregisters AppLauncher's download receiver at the end of the test.
        AppLauncher.unregisterReceiver();
    }
}

/*
 * Builds, but does not enqueue, an Android DownloadManager request for an apk file.
 */
package mobi.oneway.sdk.util;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Environment;

import mobi.oneway.sdk.core.AppContext;

public class DownloadRequests {
    /**
     * A DownloadManager request saving the apk in the app's own external Download folder, notifying when done.
     */
    public static DownloadManager.Request build(String url, String title, String description, String apkName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.setDescription(description);
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file lands in the Download folder under the app's external files directory, named
        // apkName; AppContext must already hold a context when this runs.
        request.setDestinationInExternalFilesDir(AppContext.getContext(), Environment.DIRECTORY_DOWNLOADS, apkName);
        return request;
    }
}

/*
 * Streams one HTTP response into a file on a ThreadPoolManager thread. It reports start, progress
 * in whole percents, completion or an error to the listener through a main-thread Handler. One
 * volatile paused flag is shared by the worker, the main thread and pause(). Each downLoadFile
 * call resets it, so a new download on the same instance clears an earlier pause. The flag is
 * checked in the read loop and again on the main thread before each callback.
 */
package com.obvadex.zhuanqian.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file on a pool thread; the listener hears on the main thread.
 */
public class FileDownloadUtil {
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * pause() writes it from the caller's thread, and the worker and the main thread read it;
     * volatile makes the change visible to both.
     */
    private volatile boolean paused;

    public interface OnDownLoadListener {
        void progress(int progress);

        void completed();

        void error(Throwable e);

        void start();
    }

    public void downLoadFile(final String url, final String path, final OnDownLoadListener listener) {
        // Cleared before the task is queued, so an earlier pause does not stop this download.
        paused = false;
        ThreadPoolManager.newInstance().addExecuteTask(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    // start is posted before the connection opens, so the listener hears it even
                    // when connecting then fails.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.start();
                        }
                    });
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // Any status other than 200 becomes an IOException and reaches the listener as
                    // error.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + conn.getResponseCode());
                    }
                    // This is -1 when the server sends no length; progress then stays at 0 for the
                    // whole download.
                    long total = conn.getContentLengthLong();
                    File file = new File(path);
                    // path must have a parent directory, because getParentFile returns null for a
                    // bare file name.
                    file.getParentFile().mkdirs();
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int len;
                        // Starts at -1 so the first chunk always posts a progress value, even 0.
                        int last = -1;
                        while ((len = in.read(buffer)) != -1) {
                            if (paused) {
                                // Returning here skips completed; the streams still close and
                                // finally disconnects.
                                return;
                            }
                            out.write(buffer, 0, len);
                            done += len;
                            // Example: 3,000,000 of 12,000,000 bytes gives 300,000,000 /
                            // 12,000,000 = 25. Long arithmetic keeps the multiply from overflowing
                            // on large files.
                            final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                            // Posts only when the whole percent changes, so a download makes at
                            // most 101 progress callbacks.
                            if (percent != last) {
                                last = percent;
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.progress(percent);
                                    }
                                });
                            }
                        }
                    }
                    // Reached only after the streams have closed, so the file is fully written
                    // when completed is heard.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.completed();
                        }
                    });
                } catch (final Exception e) {
                    // Any exception, including a malformed URL or a failed write, reaches the
                    // listener as error unless the download is paused.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.error(e);
                        }
                    });
                } finally {
                    if (conn != null) {
                        // Runs on every exit, including the early return after a pause.
                        conn.disconnect();
                    }
                }
            }
        });
    }

    private void post(final Runnable runnable) {
        // Checked again on the main thread: what was posted before pause() is not heard after it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!paused) {
                    runnable.run();
                }
            }
        });
    }

    /**
     * Stops the download; its listener hears nothing more.
     */
    public void pause() {
        // The worker stops after its current read returns; callbacks already queued are then
        // dropped by post's check.
        paused = true;
    }
}

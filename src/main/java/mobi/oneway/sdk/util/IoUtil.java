/*
 * Null-tolerant helpers for closing streams and dropping HTTP connections.
 */
package mobi.oneway.sdk.util;

import java.io.Closeable;
import java.net.HttpURLConnection;

public class IoUtil {
    public static void closeQuietly(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            try {
                // Null entries are skipped and a failing close is swallowed, so the remaining
                // closeables still get closed.
                if (closeable != null) closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static void disconnect(HttpURLConnection connection) {
        if (connection != null) connection.disconnect();
    }
}

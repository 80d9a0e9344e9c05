package mobi.oneway.sdk.util;

import android.content.Context;

import java.io.File;

public class FileUtil {
    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static boolean delete(File file) {
        // listFiles gives null for a plain file, which ends the recursion. Children go first
        // because a folder must be empty to be deleted.
        File[] children = file == null ? null : file.listFiles();
        if (children != null) {
            for (File child : children) {
                // A child's failure is not reported here; the folder's own delete then fails and
                // returns false.
                delete(child);
            }
        }
        return file != null && file.delete();
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    /**
     * The app's cache folder, or its sub-folder name (made if missing) when name is not null.
     */
    public static File getCacheDir(Context context, String name) {
        File dir = name == null ? context.getCacheDir() : new File(context.getCacheDir(), name);
        // The mkdirs result is ignored. An existing folder is fine, and a failure shows only when
        // the folder is used.
        dir.mkdirs();
        return dir;
    }
}

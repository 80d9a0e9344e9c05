/*
 * Deletes the named file in the directory only if it is a regular file; directories and missing
 * names are left alone, and the result of delete is ignored.
 */
package com.obvadex.zhuanqian.utils;

import java.io.File;

public class FileUtils {
    public static void deleteFile(String dir, String name) {
        File file = new File(dir, name);
        if (file.isFile()) {
            file.delete();
        }
    }
}

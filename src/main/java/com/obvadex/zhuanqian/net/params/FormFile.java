/*
 * Holds files to upload, keyed by form field name; adding the same key again replaces the earlier
 * file.
 */
package com.obvadex.zhuanqian.net.params;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FormFile {
    public Map<String, File> inputStreamValueList = new HashMap<String, File>();

    public void addFormFile(String key, File value) {
        inputStreamValueList.put(key, value);
    }
}

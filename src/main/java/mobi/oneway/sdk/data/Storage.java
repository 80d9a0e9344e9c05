package mobi.oneway.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import mobi.oneway.sdk.util.IoUtil;
import mobi.oneway.sdk.util.Logger;

/**
 * A named key-value store for the ad page, kept as one JSON object; save writes it to its file, from which
 * it is read back when the storage is first opened.
 */
public class Storage {
    private final File file;
    /**
     * Replaced by clear(), and read and written only under the lock outside the constructor.
     */
    private JSONObject values = new JSONObject();

    Storage(File file) {
        this.file = file;
        if (file.exists()) {
            InputStream in = null;
            try {
                in = new FileInputStream(file);
                // The whole file is read into one buffer of its length.
                byte[] bytes = new byte[(int) file.length()];
                new DataInputStream(in).readFully(bytes);
                values = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                Logger.logError("could not read storage " + file, e);
            } finally {
                IoUtil.closeQuietly(in);
            }
        }
    }

    public synchronized Object getValue(String key) {
        return values.opt(key);
    }

    public synchronized boolean put(String key, Object value) {
        try {
            // Fails for a null key or a non-finite number. The storage is then unchanged and false
            // is returned.
            values.put(key, value);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public synchronized boolean remove(String key) {
        // False when the key was absent.
        return values.remove(key) != null;
    }

    /**
     * The values (as text) of the keys matching the regular expression.
     */
    public synchronized List<String> getValues(String keyPattern, Boolean caseSensitive) {
        // A null caseSensitive means case-insensitive. matches() must cover the whole key: "ad.*"
        // matches "adId" but not "myAdId".
        Pattern pattern = Pattern.compile(keyPattern, Boolean.TRUE.equals(caseSensitive) ? 0 : Pattern.CASE_INSENSITIVE);
        List<String> found = new ArrayList<>();
        for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Nested objects and arrays come back as their JSON text.
            if (pattern.matcher(key).matches()) found.add(String.valueOf(values.opt(key)));
        }
        return found;
    }

    public synchronized boolean save() throws IOException {
        // Opening the stream truncates the file before the new contents are written.
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(values.toString().getBytes(StandardCharsets.UTF_8));
            return true;
        } finally {
            IoUtil.closeQuietly(out);
        }
    }

    /**
     * Writes the storage to its file, logging a failure.
     */
    public void flush() {
        try {
            save();
        } catch (IOException e) {
            Logger.logError("could not write storage " + file, e);
        }
    }

    /**
     * Empties the storage and deletes its file.
     */
    public synchronized boolean clear() {
        // The values are emptied even when the delete fails and false is returned. With no file at
        // all, the result is true.
        values = new JSONObject();
        return !file.exists() || file.delete();
    }
}

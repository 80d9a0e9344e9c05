package mobi.oneway.sdk.data;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import mobi.oneway.sdk.core.SdkStorage;

/**
 * The page's storages, "public" and "private", each in its own file in the SDK's folder.
 */
public class StorageManager {
    private static final Map<String, Storage> storages = new HashMap<>();

    /**
     * Only "public" and "private" are accepted; any other name, null included, gives null. One
     * Storage per file path is kept for the life of the process, so callers share it.
     */
    public static synchronized Storage get(String name) {
        if (!"public".equals(name) && !"private".equals(name)) {
            return null;
        }
        File file = SdkStorage.getFile("storage-" + name + ".json");
        Storage storage = storages.get(file.getPath());
        if (storage == null) {
            storage = new Storage(file);
            storages.put(file.getPath(), storage);
        }
        return storage;
    }
}

/*
 * Exposes named key-value storages from StorageManager as bridge methods. Every method first
 * resolves the storage by name through getStorage. When none is found it returns
 * COULDNT_GET_STORAGE, echoing the name and, for some methods, the key or value. Otherwise it
 * performs one operation on that Storage and maps its boolean or value result to a BridgeResult.
 * The typed setters differ only in parameter type and all share setValue.
 */
package mobi.oneway.sdk.port;

import java.io.IOException;
import java.util.List;

import mobi.oneway.sdk.bridge.BridgeMethod;
import mobi.oneway.sdk.bridge.BridgeResult;
import mobi.oneway.sdk.constants.StorageError;
import mobi.oneway.sdk.data.Storage;
import mobi.oneway.sdk.data.StorageManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class StorageBridge {

    @BridgeMethod
    public static BridgeResult flushStorage(String name) {
        Storage storage = getStorage(name);
        if (storage == null) {
            return BridgeResult.error(StorageError.COULDNT_GET_STORAGE, name);
        } else {
            storage.flush();
            return BridgeResult.success(name);
        }
    }

    @BridgeMethod
    public static BridgeResult getValue(String name, String key) {
        Storage storage = getStorage(name);
        if (storage == null) {
            return BridgeResult.error(StorageError.COULDNT_GET_STORAGE, name, key);
        } else {
            // A null value from the storage is reported as COULDNT_GET_VALUE carrying only the
            // key, not the storage name.
            Object object = storage.getValue(key);

            if (object != null) {
                return BridgeResult.success(object);
            } else {
                return BridgeResult.error(StorageError.COULDNT_GET_VALUE, key);
            }
        }
    }

    @BridgeMethod
    public static BridgeResult setArrayValue(String name, String key, JSONArray value) {
        // Each typed setter only fixes the parameter type seen by the bridge; all of them pass the
        // value to setValue unchanged as an Object.
        return setValue(name, key, value);
    }

    @BridgeMethod
    public static BridgeResult setBooleanValue(String name, String key, Boolean value) {
        return setValue(name, key, value);
    }

    @BridgeMethod
    public static BridgeResult setDoubleValue(String name, String key, Double value) {
        return setValue(name, key, value);
    }

    @BridgeMethod
    public static BridgeResult setIntegerValue(String name, String key, Integer value) {
        return setValue(name, key, value);
    }

    @BridgeMethod
    public static BridgeResult setLongValue(String name, String key, Long value) {
        return setValue(name, key, value);
    }

    @BridgeMethod
    public static BridgeResult setObjectValue(String name, String key, JSONObject value) {
        return setValue(name, key, value);
    }

    @BridgeMethod
    public static BridgeResult setStringValue(String name, String key, String value) {
        return setValue(name, key, value);
    }

    @BridgeMethod
    public static BridgeResult saveStorage(String name) {
        Storage storage = getStorage(name);
        if (storage == null) {
            return BridgeResult.error(StorageError.COULDNT_GET_STORAGE, name);
        } else {
            boolean result = false;
            try {
                // An IOException from save is printed and then treated like a false return, so
                // both cases produce COULDNT_WRITE_STORAGE_TO_CACHE with the storage name.
                result = storage.save();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (result) {
                return BridgeResult.success(name);
            } else {
                return BridgeResult.error(StorageError.COULDNT_WRITE_STORAGE_TO_CACHE, name);
            }
        }
    }

    @BridgeMethod
    public static BridgeResult removeValue(String name, String key) {
        Storage storage = getStorage(name);
        if (storage == null) {
            return BridgeResult.error(StorageError.COULDNT_GET_STORAGE, name);
        } else {
            // A false return from remove is reported as COULDNT_DELETE_VALUE carrying the storage
            // name, not the key.
            boolean removed = storage.remove(key);
            if (removed) {
                return BridgeResult.success(name);
            } else {
                return BridgeResult.error(StorageError.COULDNT_DELETE_VALUE, name);
            }
        }
    }

    @BridgeMethod
    public static BridgeResult getValues(String storageName, String keyPattern, Boolean isCaseSensitive) {
        Storage storage = getStorage(storageName);
        if (storage == null) {
            return BridgeResult.error(StorageError.COULDNT_GET_STORAGE, storageName, keyPattern);
        } else {
            // keyPattern and isCaseSensitive go to the Storage unchanged. A null list becomes an
            // empty JSONArray, so a successful result always holds an array.
            List<String> values = storage.getValues(keyPattern, isCaseSensitive);
            final JSONArray array;
            if (values == null) {
                array = new JSONArray();
            } else {
                array = new JSONArray(values);
            }
            return BridgeResult.success(array);
        }
    }

    @BridgeMethod
    public static BridgeResult clearStorage(String name) {
        Storage storage = getStorage(name);
        if (storage == null) {
            return BridgeResult.error(StorageError.COULDNT_GET_STORAGE, name);
        } else if (storage.clear()) {
            return BridgeResult.success(name);
        } else {
            return BridgeResult.error(StorageError.COULDNT_CLEAR_STORAGE, name);
        }
    }

    /**
     * Single lookup point for every bridge method here; a null return is what makes each caller
     * answer with COULDNT_GET_STORAGE.
     */
    private static Storage getStorage(String storageName) {
        return StorageManager.get(storageName);
    }

    /**
     * On success the result carries the key and value as given. A failed put returns
     * COULDNT_SET_VALUE, which also carries the key and value but not the storage name.
     */
    private static BridgeResult setValue(String name, String key, Object value) {
        final Storage storage = getStorage(name);
        if (storage == null) {
            return BridgeResult.error(StorageError.COULDNT_GET_STORAGE, name, key, value);
        } else {

            if (storage.put(key, value)) {
                return BridgeResult.success(key, value);
            } else {
                return BridgeResult.error(StorageError.COULDNT_SET_VALUE, key, value);
            }
        }
    }

}

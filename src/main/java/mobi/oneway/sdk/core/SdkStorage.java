package mobi.oneway.sdk.core;

import java.io.File;

public class SdkStorage {
    /**
     * A file in the SDK's folder, files/oneway.
     */
    public static File getFile(String name) {
        File dir = new File(AppContext.getContext().getFilesDir(), "oneway");
        // The result is ignored; mkdirs also returns false when the folder already exists.
        dir.mkdirs();
        return new File(dir, name);
    }
}

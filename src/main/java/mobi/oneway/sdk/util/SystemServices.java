/*
 * Looks up a system service by name through AppContext's context.
 */
package mobi.oneway.sdk.util;

import mobi.oneway.sdk.core.AppContext;

public class SystemServices {
    public static Object get(String name) {
        return AppContext.getContext().getSystemService(name);
    }
}

/*
 * Joins values with ", ": {1, null} gives "1, null".
 */
package mobi.oneway.sdk.util;

public class ArrayUtil {
    public static String format(Object[] values) {
        return StringUtil.join(", ", values);
    }
}

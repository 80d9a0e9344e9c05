package mobi.oneway.sdk.util;

public class StringUtil {
    public static String join(String separator, Object... parts) {
        StringBuilder builder = new StringBuilder();
        // A null parts array gives "", and null elements print as "null": join("-", "a", null)
        // gives "a-null".
        for (int i = 0; parts != null && i < parts.length; i++) {
            if (i > 0) builder.append(separator);
            builder.append(parts[i]);
        }
        return builder.toString();
    }

    /**
     * A class name without its package: "mobi.oneway.sdk.port.KitBridge" gives "KitBridge".
     */
    public static String abbreviate(String name) {
        // A name with no dot keeps its whole text, since lastIndexOf returns -1 and substring then
        // starts at 0.
        return name == null ? null : name.substring(name.lastIndexOf('.') + 1);
    }
}

/*
 * Every public method funnels into log, which either drops the line or prints it under one tag,
 * with the stack trace appended when a throwable is given.
 */
package mobi.oneway.sdk.util;

import android.util.Log;

import mobi.oneway.sdk.core.SdkProperties;

/**
 * The SDK's log, tag "OnewaySdk". Debug and info lines appear only in debug mode (OnewaySdk.setDebugMode);
 * nothing below SdkProperties' log level appears.
 */
public class Logger {
    private static final String TAG = "OnewaySdk";
    /**
     * Volatile, so a change from setDebug is seen by logging calls on other threads.
     */
    private static volatile boolean debug;

    public static void setDebug(boolean debug) {
        Logger.debug = debug;
    }

    public static boolean isDebugEnabled() {
        return debug;
    }

    public static void debug(Object... parts) {
        log(Log.DEBUG, null, parts);
    }

    public static void info(Object... parts) {
        log(Log.INFO, null, parts);
    }

    public static void warn(Object... parts) {
        log(Log.WARN, null, parts);
    }

    public static void logError(String message) {
        log(Log.ERROR, null, message);
    }

    public static void logError(String message, Throwable throwable) {
        log(Log.ERROR, throwable, message);
    }

    public static void exception(String message, Throwable throwable) {
        log(Log.ERROR, throwable, message);
    }

    private static void log(int level, Throwable throwable, Object... parts) {
        // Android levels run from DEBUG 3 to ERROR 6: with debug off, debug and info return here;
        // with a log level of 5, only warn and error lines print, even in debug mode.
        if (level < SdkProperties.getLogLevel() || (level < Log.WARN && !debug)) {
            return;
        }
        String message = StringUtil.join("", parts);
        // The parts are concatenated with no separator: debug("x=", 3) prints "x=3".
        Log.println(level, TAG, throwable == null ? message : message + '\n' + Log.getStackTraceString(throwable));
    }
}

/*
 * Android logging helpers keyed by a class's simple name.
 */
package velvilia.plat.util;

import android.util.Log;

/**
 * 日志工具
 */
public final class Logger {

	public static String getTag(Class<?> cls) {
		return cls.getSimpleName();
	}

	public static void logException(String tag, String message, Exception e) {
		// A null message is logged as "null".
		Log.e(tag, String.valueOf(message), e);
	}
}

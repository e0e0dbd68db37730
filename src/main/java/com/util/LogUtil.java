/*
 * Wraps android.util.Log so every message is tagged with the calling class, method and line, read
 * from the stack at call time. Each public method checks isDebug, builds the tag through
 * generateTag and forwards the message to the matching Log level. customTagPrefix is shared static
 * state that every later call reads.
 */
package com.util;

import android.text.TextUtils;
import android.util.Log;

public class LogUtil {
	private LogUtil() { /* cannot be instantiated */
	}

	/**
	 * Fixed to true, so every call logs. Setting it to false turns all methods into no-ops.
	 */
	private static final boolean isDebug = true;
	public static String customTagPrefix = "wy_log";

	private static String generateTag() {
		String tag = "%s.%s(L:%d)";
		StackTraceElement caller = new Throwable().getStackTrace()[2];
		String callerClazzName = caller.getClassName();
		callerClazzName = callerClazzName.substring(callerClazzName
				.lastIndexOf(".") + 1);
		tag = String.format(tag, callerClazzName, caller.getMethodName(),
				caller.getLineNumber());
		tag = TextUtils.isEmpty(customTagPrefix) ? tag : customTagPrefix + ":"
				+ tag;
		return tag;
	}

	public static void d(String content) {
		if (!isDebug)
			return;
		String tag = generateTag();

		Log.d(tag, content);
	}

	public static void d(String content, Throwable tr) {
		if (!isDebug)
			return;
		String tag = generateTag();

		Log.d(tag, content, tr);
	}

	public static void e(String content) {
		if (!isDebug)
			return;
		String tag = generateTag();

		Log.e(tag, content);
	}

	public static void e(String content, Throwable tr) {
		if (!isDebug)
			return;
		String tag = generateTag();

		Log.e(tag, content, tr);
	}

	public static void i(String content) {
		if (!isDebug)
			return;
		String tag = generateTag();

		Log.i(tag, content);
	}

	public static void i(String tag, String content) {
		if (!isDebug)
			return;
		String tag2 = generateTag();

		Log.i(tag2, content);
	}

	public static void i(String content, Throwable tr) {
		if (!isDebug)
			return;
		String tag = generateTag();

		Log.i(tag, content, tr);
	}

	public static void v(String content) {
		if (!isDebug)
			return;
		String tag = generateTag();

		Log.v(tag, content);
	}

	public static void v(String content, Throwable tr) {
		if (!isDebug)
			return;
		String tag = generateTag();

		Log.v(tag, content, tr);
	}

	public static void w(String content) {
		if (!isDebug)
			return;
		String tag = generateTag();

		Log.w(tag, content);
	}

	public static void w(String content, Throwable tr) {
		if (!isDebug)
			return;
		String tag = generateTag();

		Log.w(tag, content, tr);
	}

	public static void w(Throwable tr) {
		if (!isDebug)
			return;
		String tag = generateTag();

		Log.w(tag, tr);
	}

	public static void wtf(String content) {
		if (!isDebug)
			return;
		String tag = generateTag();

		Log.wtf(tag, content);
	}

	public static void wtf(String content, Throwable tr) {
		if (!isDebug)
			return;
		String tag = generateTag();

		Log.wtf(tag, content, tr);
	}

	public static void wtf(Throwable tr) {
		if (!isDebug)
			return;
		String tag = generateTag();

		Log.wtf(tag, tr);
	}

}

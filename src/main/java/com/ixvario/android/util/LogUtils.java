/*
 * Each method passes tag and message to the Log call of the same level; String.valueOf turns a
 * null message into "null", so Log always gets a string.
 */
package com.ixvario.android.util;

import android.util.Log;

/**
 * android.util.Log, with a null message logged as "null".
 */
public class LogUtils {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}

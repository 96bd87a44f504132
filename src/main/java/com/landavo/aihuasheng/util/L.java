package com.landavo.aihuasheng.util;

import android.util.Log;

/**
 * Logs, with a switch; messages may be null.
 */
public class L {

	/**
	 * Public and not final, so it can be switched off to drop every message.
	 */
	public static boolean isDebug = true;

	public static void i(String tag, Object msg) {
		if (isDebug) {
			// String.valueOf turns a null message into "null" instead of throwing.
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, Object msg) {
		if (isDebug) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}

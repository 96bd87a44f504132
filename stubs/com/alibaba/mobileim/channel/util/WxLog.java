/*
 * Stand-in for the Alibaba IM SDK, written from the app's calls: logs through android.util.Log.
 */
package com.alibaba.mobileim.channel.util;

import android.util.Log;

public class WxLog {

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}
}

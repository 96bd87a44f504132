/*
 * Stand-in for the Alibaba IM SDK, written from the app's calls: stores a string in the SDK's
 * SharedPreferences file.
 */
package com.alibaba.mobileim.utility;

import android.content.Context;

public class IMPrefsTools {

	public static void setStringPrefs(Context context, String key, String value) {
		context.getSharedPreferences("IMPrefsTools", Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}
}

package com.landavo.aihuasheng.util;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

public class ApkTools {

	/** The installed versionName. */
	public static String getLocalVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			// Returns empty when the lookup fails.
			return "";
		}
	}
}

package com.landavo.aihuasheng.util;

import android.os.Environment;

public class SdcardUtil {

	public static boolean isSDCardAvailable() {
		// True only when mounted read-write; a read-only card gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}

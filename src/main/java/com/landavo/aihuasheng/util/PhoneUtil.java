package com.landavo.aihuasheng.util;

import android.content.Context;

/**
 * Screen sizes and dp conversion, in pixels.
 */
public class PhoneUtil {

	public static int getScreenWidth(Context context) {
		// Sizes follow the current configuration, so they change with rotation.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int Dp2Px(Context context, float dp) {
		// The 0.5 rounds to nearest: 10 dp at density 1.5 gives 15, and 3 dp gives 4.5, which
		// becomes 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}

package com.landavo.aihuasheng.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts, shown on the main thread whichever thread asks.
 */
public class T {

	/**
	 * Built on the main looper, so its posts run on the main thread whichever thread first loads
	 * this class.
	 */
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public static void showShort(Context context, CharSequence message) {
		show(context, message, Toast.LENGTH_SHORT);
	}

	public static void showLong(Context context, CharSequence message) {
		show(context, message, Toast.LENGTH_LONG);
	}

	private static void show(final Context context, final CharSequence message, final int duration) {
		// On the main thread the toast shows at once; from any other thread it is posted and shows
		// later.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, message, duration).show();
		} else {
			MAIN.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, message, duration).show();
				}
			});
		}
	}
}

package com.landavo.aihuasheng.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

public class Utils {

	/**
	 * The server's "yyyy-MM-dd HH:mm:ss" as the lists show it: how long ago, or the day for
	 * anything older than a month.
	 */
	public static String isTimeConversion(String time) {
		Date date;
		try {
			// Parsed in the device's time zone; text that does not match the pattern is returned
			// unchanged.
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time);
		} catch (ParseException e) {
			return time;
		}
		// Example: 150 minutes ago gives 2小时前; a future time gives a negative count, so it shows
		// as 刚刚.
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 60 * 24) {
			return minutes / 60 + "小时前";
		} else if (minutes < 60 * 24 * 30) {
			return minutes / (60 * 24) + "天前";
		}
		// The first ten characters are the yyyy-MM-dd part.
		return time.substring(0, 10);
	}

	/**
	 * Sets the view's height to its tallest item, so that a horizontal list inside a scrolling
	 * page shows its items.
	 */
	public static void setListViewHeightBasedOnChildren(AdapterView<?> view) {
		Adapter adapter = view.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Every item is built again without a convertView and measured at its natural size.
			View item = adapter.getView(i, null, view);
			item.measure(0, 0);
			height = Math.max(height, item.getMeasuredHeight());
		}
		// The view must already have layout params, which it gets once it is in a layout.
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.height = height + view.getPaddingTop() + view.getPaddingBottom();
		view.setLayoutParams(params);
	}
}

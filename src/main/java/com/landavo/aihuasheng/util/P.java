package com.landavo.aihuasheng.util;

import java.io.File;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Image loading through Picasso, with a placeholder shown until the image comes and if it fails.
 */
public class P {

	public static void loadImage(Context context, String url, ImageView view, int placeholder) {
		// An empty url shows the placeholder directly, as Picasso rejects an empty path.
		if (url == null || url.length() == 0) {
			view.setImageResource(placeholder);
			return;
		}
		Picasso.with(context).load(url).placeholder(placeholder).error(placeholder).into(view);
	}

	public static void loadResizeImage(Context context, String url, ImageView view, int w, int h,
			int placeholder) {
		if (url == null || url.length() == 0) {
			view.setImageResource(placeholder);
			return;
		}
		// centerCrop needs resize: the image fills w by h and the overflow is cropped.
		Picasso.with(context).load(url).resize(w, h).centerCrop().placeholder(placeholder)
				.error(placeholder).into(view);
	}

	public static void loadResizeImage(Context context, File file, ImageView view, int w, int h,
			int placeholder) {
		Picasso.with(context).load(file).resize(w, h).centerCrop().placeholder(placeholder)
				.error(placeholder).into(view);
	}
}

/*
 * Stand-in for ShareSDK 2.x, written from the app's calls: the QZone platform.
 */
package cn.sharesdk.tencent.qzone;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {

	public static final String NAME = "QZone";

	public QZone(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}

	public static class ShareParams extends Platform.ShareParams {
		public String title;
		public String titleUrl;
		public String text;
		public String imageUrl;
		public String site;
		public String siteUrl;
	}
}

/*
 * Stand-in for ShareSDK 2.x, written from the app's calls: the QQ platform.
 */
package cn.sharesdk.tencent.qq;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

	public static final String NAME = "QQ";

	public QQ(Context context) {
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
	}
}

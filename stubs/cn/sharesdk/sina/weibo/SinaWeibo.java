/*
 * Stand-in for ShareSDK 2.x, written from the app's calls: the Sina Weibo platform.
 */
package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

	public static final String NAME = "SinaWeibo";

	public SinaWeibo(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}

	public static class ShareParams extends Platform.ShareParams {
		public String imageUrl;
		public String text;
	}
}

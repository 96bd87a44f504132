/*
 * Stand-in for ShareSDK 2.x, written from the app's calls: platforms by name. Initialisation and
 * timeouts are accepted; nothing goes over the network.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static void setConnTimeout(int timeout) {
	}

	public static void setReadTimeout(int timeout) {
	}

	/** The platform called name (QQ.NAME, QZone.NAME, SinaWeibo.NAME), or null. */
	public static Platform getPlatform(Context context, String name) {
		if (QQ.NAME.equals(name)) {
			return new QQ(context);
		}
		if (QZone.NAME.equals(name)) {
			return new QZone(context);
		}
		if (SinaWeibo.NAME.equals(name)) {
			return new SinaWeibo(context);
		}
		return null;
	}
}

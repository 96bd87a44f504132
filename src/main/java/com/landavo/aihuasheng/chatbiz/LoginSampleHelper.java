package com.landavo.aihuasheng.chatbiz;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;

/**
 * 聊天登录帮助类: holds the app's one IM kit and logs it in and out.
 */
public class LoginSampleHelper {

	private static LoginSampleHelper sInstance;
	/**
	 * Made once with the helper, so every caller of getIMKit shares this kit.
	 */
	private final YWIMKit mIMKit = new YWIMKit();

	/**
	 * Synchronized so two threads asking at once get the same instance.
	 */
	public static synchronized LoginSampleHelper getInstance() {
		if (sInstance == null) {
			sInstance = new LoginSampleHelper();
		}
		return sInstance;
	}

	public YWIMKit getIMKit() {
		return mIMKit;
	}

	/** 登录; the result reaches callback on the main thread. */
	public void login_Sample(String userId, String password, IWxCallback callback) {
		mIMKit.getIMCore().login(userId, password, callback);
	}

	/** 登出 */
	public void loginOut_Sample() {
		mIMKit.getIMCore().logout();
	}
}

/*
 * Stand-in for the Alibaba IM SDK, written from the app's calls: a kit's login state and the user
 * it is logged in as. Callbacks report on the main looper, as a reply from the network would.
 */
package com.alibaba.mobileim;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.login.YWLoginState;

public class YWIMCore {

	private String userId;
	private YWLoginState state = YWLoginState.idle;
	private final IYWConversationService conversationService = new IYWConversationService(this);

	public YWLoginState getLoginState() {
		return state;
	}

	/** The user this kit is logged in as, null when logged out. */
	public String getLoginUserId() {
		return userId;
	}

	public IYWConversationService getConversationService() {
		return conversationService;
	}

	/**
	 * Logs in as userId. The password is the one the app's backend hands out; this stand-in keeps
	 * no accounts of its own, so any password is taken. An empty user id fails with code 1.
	 */
	public void login(String userId, String password, final IWxCallback callback) {
		Handler main = new Handler(Looper.getMainLooper());
		if (TextUtils.isEmpty(userId)) {
			main.post(() -> callback.onError(1, "empty user id"));
			return;
		}
		this.userId = userId;
		state = YWLoginState.success;
		main.post(() -> callback.onSuccess());
	}

	public void logout() {
		userId = null;
		state = YWLoginState.idle;
	}
}

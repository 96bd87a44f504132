/*
 * Stand-in for the Alibaba IM SDK (com.alibaba.mobileim), which no registry serves, written from the
 * app's calls. A kit is one chat client: new YWIMKit(), then getIMCore().login(userId, password, cb);
 * it then sees that user's p2p conversations. Several kits may live in one JVM, each logged in as
 * another user, and message each other. Everything is kept in memory.
 */
package com.alibaba.mobileim;

import com.alibaba.mobileim.conversation.IYWConversationService;

public class YWIMKit {

	private final YWIMCore core = new YWIMCore();

	public YWIMCore getIMCore() {
		return core;
	}

	public IYWConversationService getConversationService() {
		return core.getConversationService();
	}
}

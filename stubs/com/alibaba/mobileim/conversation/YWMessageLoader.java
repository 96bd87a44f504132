/*
 * Stand-in for the Alibaba IM SDK, written from the app's calls: loads one conversation's history.
 * On success result[0] is a List<YWMessage> of the latest count messages, oldest first.
 */
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.channel.event.IWxCallback;

public interface YWMessageLoader {

	void loadMessage(int count, IWxCallback callback);
}

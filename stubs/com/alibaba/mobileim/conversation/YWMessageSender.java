/*
 * Stand-in for the Alibaba IM SDK, written from the app's calls: sends into one conversation. On
 * success result[0] is the sent YWMessage.
 */
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.channel.event.IWxCallback;

public interface YWMessageSender {

	void sendMessage(YWMessage message, long timeout, IWxCallback callback);
}

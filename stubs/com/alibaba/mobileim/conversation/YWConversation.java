/*
 * Stand-in for the Alibaba IM SDK, written from the app's calls: one user's p2p conversation with
 * another user. Its id is the other user's id. It holds the message history in memory.
 */
package com.alibaba.mobileim.conversation;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.event.IWxCallback;

import java.util.ArrayList;
import java.util.List;

public class YWConversation {

	/** The user whose conversation this is. */
	final String userId;
	private final String conversationId;
	final List<YWMessage> messages = new ArrayList<>();

	private final YWMessageSender sender = new YWMessageSender() {
		@Override
		public void sendMessage(YWMessage message, long timeout, IWxCallback callback) {
			// Delivery is in memory and immediate, so the timeout never runs out.
			IYWConversationService.send(YWConversation.this, message, callback);
		}
	};

	private final YWMessageLoader loader = new YWMessageLoader() {
		@Override
		public void loadMessage(int count, final IWxCallback callback) {
			final List<YWMessage> latest = new ArrayList<>(messages.subList(Math.max(0, messages.size() - count), messages.size()));
			new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(latest));
		}
	};

	YWConversation(String userId, String conversationId) {
		this.userId = userId;
		this.conversationId = conversationId;
	}

	public String getConversationId() {
		return conversationId;
	}

	public YWMessageSender getMessageSender() {
		return sender;
	}

	public YWMessageLoader getMessageLoader() {
		return loader;
	}

	/** The text of the latest message, "" while there is none. */
	public String getLatestContent() {
		return messages.isEmpty() ? "" : messages.get(messages.size() - 1).getMessageBody().getContent();
	}

	long getLatestTime() {
		return messages.isEmpty() ? 0 : messages.get(messages.size() - 1).time;
	}
}

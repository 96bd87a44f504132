/*
 * Stand-in for the Alibaba IM SDK, written from the app's calls: one text message. Author,
 * conversation and time are set when it is sent; each user's conversation holds its own copy, whose
 * conversation id is the other user's id.
 */
package com.alibaba.mobileim.conversation;

public class YWMessage {

	private final YWMessageBody body;
	String conversationId;
	String authorUserId;
	long time;

	YWMessage(YWMessageBody body) {
		this.body = body;
	}

	public YWMessageBody getMessageBody() {
		return body;
	}

	public String getConversationId() {
		return conversationId;
	}

	public String getAuthorUserId() {
		return authorUserId;
	}

	public long getTimeInMillisecond() {
		return time;
	}
}

/*
 * Stand-in for the Alibaba IM SDK, written from the app's calls: builds messages to send.
 */
package com.alibaba.mobileim.conversation;

public class YWMessageChannel {

	public static YWMessage createTextMessage(String text) {
		return new YWMessage(new YWMessageBody(text));
	}
}

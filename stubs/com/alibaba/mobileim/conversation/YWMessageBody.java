/*
 * Stand-in for the Alibaba IM SDK, written from the app's calls: the text of a message.
 */
package com.alibaba.mobileim.conversation;

public class YWMessageBody {

	private final String content;

	YWMessageBody(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}

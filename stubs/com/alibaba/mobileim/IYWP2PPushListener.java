/*
 * Stand-in for the Alibaba IM SDK, written from the app's calls: told of each message another user
 * sends to the logged-in user (LiaoTianActivity's anonymous listener).
 */
package com.alibaba.mobileim;

import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWMessage;

public interface IYWP2PPushListener {

	void onPushMessage(IYWContact contact, YWMessage message);
}

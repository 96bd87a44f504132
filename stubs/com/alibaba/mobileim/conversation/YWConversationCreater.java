/*
 * Stand-in for the Alibaba IM SDK, written from the app's calls: makes conversations. These four
 * methods are the ones LiaoTianActivity's anonymous implementation overrides.
 */
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.contact.IYWContact;

public interface YWConversationCreater {

	YWConversation createTribeConversation(long tribeId);

	YWConversation createConversationIfNotExist(IYWContact contact);

	YWConversation createConversationIfNotExist(String userId);

	YWConversation createConversation(EServiceContact contact);
}

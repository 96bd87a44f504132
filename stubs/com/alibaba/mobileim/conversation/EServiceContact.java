/*
 * Stand-in for the Alibaba IM SDK, written from the app's calls: a customer-service contact. The app
 * names it only as a parameter type of YWConversationCreater; the stand-in has no such service.
 */
package com.alibaba.mobileim.conversation;

public class EServiceContact {
}

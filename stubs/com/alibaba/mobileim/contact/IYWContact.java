/*
 * Stand-in for the Alibaba IM SDK, written from the app's calls: a chat user, given to push
 * listeners as the sender of a message.
 */
package com.alibaba.mobileim.contact;

public interface IYWContact {

	String getUserId();
}

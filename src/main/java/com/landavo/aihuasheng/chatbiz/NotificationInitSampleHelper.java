package com.landavo.aihuasheng.chatbiz;

/**
 * 通知栏定制: bound to the IM SDK's notification point cut by CustomUISampleHelper.
 */
public class NotificationInitSampleHelper {

	/** The IM stand-in shows no notifications, so there is nothing to set up. */
	public static void init() {
	}
}

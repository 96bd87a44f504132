/*
 * Stand-in for the Alibaba IM SDK, written from the app's calls: the result of an IM call, reported
 * on the main looper.
 */
package com.alibaba.mobileim.channel.event;

public interface IWxCallback {

	void onSuccess(Object... result);

	void onProgress(int progress);

	void onError(int code, String info);
}

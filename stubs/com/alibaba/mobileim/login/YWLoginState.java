/*
 * Stand-in for the Alibaba IM SDK, written from the app's calls: a kit's login state.
 */
package com.alibaba.mobileim.login;

public enum YWLoginState {
	idle, success
}

/*
 * Stand-in for the Alibaba IM SDK, written from the app's calls: the places a customisation class
 * can be bound to.
 */
package com.alibaba.mobileim.aop;

public enum PointCutEnum {
	NOTIFICATION_POINTCUT
}

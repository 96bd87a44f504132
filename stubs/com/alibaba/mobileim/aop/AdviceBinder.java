/*
 * Stand-in for the Alibaba IM SDK, written from the app's calls: binds a customisation class to a
 * point cut ("blindAdvice" is the name the app calls). The stand-in has no UI of its own to
 * customise, so the binding is only remembered.
 */
package com.alibaba.mobileim.aop;

import java.util.EnumMap;
import java.util.Map;

public class AdviceBinder {

	private static final Map<PointCutEnum, Class<?>> ADVICES = new EnumMap<>(PointCutEnum.class);

	public static void blindAdvice(PointCutEnum pointCut, Class<?> advice) {
		ADVICES.put(pointCut, advice);
	}
}

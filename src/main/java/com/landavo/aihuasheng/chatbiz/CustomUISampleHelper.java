package com.landavo.aihuasheng.chatbiz;

import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;

/**
 * 定制化示例类
 *
 */

public class CustomUISampleHelper {
	
	/**
	 * 定制化
	 */
	public static void initCustomUI() {
		// 开启通知定制示例
		AdviceBinder.blindAdvice(
				PointCutEnum.NOTIFICATION_POINTCUT,
				NotificationInitSampleHelper.class);
	}

}

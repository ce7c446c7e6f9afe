/*
 * Throttles taps across the app: a call within 800 ms of the last accepted call counts as fast.
 */
package com.zenretix.likeStudy.util;

public class ClickUtil {

	// 上次点击的时间
	private static long lastClickTime;

	/**
	 * 是否快速点击
	 *
	 * @return boolean
	 */
	public static synchronized boolean isFastClick() {
		boolean flag;
		long currentClickTime = System.currentTimeMillis();
		if ((currentClickTime - lastClickTime) < 800) {
			flag = true;
		} else {
			// Only accepted calls move the window; taps every 500 ms go accepted, fast, accepted.
			lastClickTime = currentClickTime;
			flag = false;
		}
		return flag;
	}
}

package com.zenretix.likeStudy.util;

import android.util.Log;

/**
 * Log wrapper with one tag; DEBUG false silences it.
 */
public class MyLog {
	public static boolean DEBUG = true;
	private static final String TAG = "likeStudy";

	public static void i(String msg) {
		if (DEBUG)
			Log.i(TAG, msg);
	}

	public static void d(String msg) {
		if (DEBUG)
			Log.d(TAG, msg);
	}

	public static void e(String msg) {
		if (DEBUG)
			Log.e(TAG, msg);
	}
}

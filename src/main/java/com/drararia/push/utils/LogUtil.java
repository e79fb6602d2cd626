/*
 * Writes error-level messages to the Android log under the tag "push".
 */
package com.drararia.push.utils;

import android.util.Log;

public class LogUtil {
	private static final String TAG = "push";

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}

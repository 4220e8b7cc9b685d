/*
 * Writes debug messages to the Android log under the given tag.
 */
package com.prinobex.music;

import android.util.Log;

public class Utils {

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}
}

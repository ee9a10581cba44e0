/*
 * Thin wrappers over android.util.Log under a shared default tag. log always writes at error level
 * and turns a null message into "null". The v, d, i, w and e variants write only while isDebug is
 * true, and they use the default tag when the given tag is null or empty.
 */
package com.fennovel.app.common;

import android.util.Log;

public class LogUtil {
	private static final String TAG = "AppLog";
	/**
	 * Starts false and nothing here sets it, so only log produces output.
	 */
	private static boolean isDebug = false;

	    public  static void log(String str){
			Log.e(TAG, str == null ? "null" : str);
	    }
	
		public static void v(String tag, String msg) {
			if (isDebug) {
				Log.v(isStrEmpty(tag) ? TAG : tag, msg == null ? "null" : msg);
			}
		}

		public static void v(String msg) {
			v(TAG, msg == null ? "null" : msg);
		}

		public static void d(String tag, String msg) {
			if (isDebug) {
				// Unlike the other levels, the two-argument d passes a null message on unchanged.
				Log.d(isStrEmpty(tag) ? TAG : tag, msg);
			}
		}

		public static void d(String msg) {
			d(TAG,msg == null ? "null" : msg);
		}

		public static void i(String tag, String msg) {
			if (isDebug) {
				Log.i(isStrEmpty(tag) ? TAG : tag, msg == null ? "null" : msg);
			}
		}

		public static void i(String msg) {
			i(TAG,msg == null ? "null" : msg);
		}

		public static void w(String tag, String msg) {
			if (isDebug) {
				Log.w(isStrEmpty(tag) ? TAG : tag, msg == null ? "null" : msg);
			}
		}

		public static void w(String msg) {
			w(TAG,msg == null ? "null" : msg);
		}

		public static void e(String tag, String msg) {
			if (isDebug) {
				Log.e(isStrEmpty(tag) ? TAG : tag, msg == null ? "null" : msg);
			}
		}

		public static void e(String msg) {
			e(TAG,msg == null ? "null" : msg);
		}

		private static boolean isStrEmpty(String tag){
			return tag == null || tag.equals("");
		}
}

/*
 * Gates Android logging under one fixed tag by a compile-time threshold. Each method logs only
 * when LEVEL is at or below its own level, so with LEVEL = NOTHING (6) every call is skipped.
 */
package com.drasafen.wzkn.utils;

import android.util.Log;

public class LogUtil {
	private static final String TAG = "aquarius";
	/**
	 * VERBOSE: 1
	 * */
	public static final int VERBOSE = 1;
	/**
	 * DEBUG: 2
	 * */
	public static final int DEBUG = 2;

	/**
	 * INFO: 3
	 * */
	public static final int INFO = 3;

	/**
	 * WARN: 4
	 * */
	public static final int WARN = 4;

	/**
	 * ERROR: 5
	 * */
	public static final int ERROR = 5;

	/**
	 * NOTHING: 6
	 * */
	public static final int NOTHING = 6;

	/**
	 * Change this line to enable or disable logging
	 * */
	public static final int LEVEL = NOTHING;

	/**
	 * With LEVEL set to DEBUG (2) this check fails, since 2 <= 1 is false, while d, i, w and e
	 * still log.
	 */
	public static void v(String msg) {
		if (LEVEL <= VERBOSE) {
			Log.v(TAG, msg);
		}
	}

	public static void d(String msg) {
		if (LEVEL <= DEBUG) {
			Log.d(TAG, msg);
		}
	}

	public static void i(String msg) {
		if (LEVEL <= INFO) {
			Log.i(TAG, msg);
		}
	}

	public static void w(String msg) {
		if (LEVEL <= WARN) {
			Log.w(TAG, msg);
		}
	}

	public static void e(String msg) {
		if (LEVEL <= ERROR) {
			Log.e(TAG, msg);
		}
	}
}

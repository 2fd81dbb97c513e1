/*
 * Reads and writes boolean settings in one private preferences file named by NAME.
 */
package com.drasafen.wzkn.utils;

import android.content.Context;

/**
 * 保存简单设置项
 */
public class SharedPreferenceHelper {
	private static final String NAME = "settings";

	public static boolean getSharedPreferenceBoolean(Context context, String key, boolean defValue) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean(key, defValue);
	}

	public static void setSharedPreferenceBoolean(Context context, String key, boolean value) {
		// apply changes the in-memory value at once and writes it to disk later, so a read right
		// after this call sees the new value.
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
	}
}

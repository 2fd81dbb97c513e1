/*
 * Keeps activities in a static list until finishAll finishes those not already finishing and
 * empties the list.
 */
package com.drasafen.wzkn.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录注册、找回密码流程中的页面，流程完成时一起关闭
 */
public class ActivityCollector {
	private static List<Activity> activities = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static void finishAll() {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Cleared after the loop, so the same activities are not finished again on a later call.
		activities.clear();
	}
}

/*
 * Keeps a static list of registered activities so exitApp can finish all of them, and opens the
 * system wireless settings. Both list methods are synchronized on the class, so calls from
 * different threads never touch the list at the same time.
 */
package com.torlenor.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的界面，用于退出程序；打开网络设置。
 */
public class ActivityHelper {

	private static final List<Activity> activities = new ArrayList<Activity>();

	/** 登记一个界面（已结束的界面顺便移除） */
	public static synchronized void register(Context context) {
		// Finishing activities are pruned first, walking backwards so that removing by index does
		// not skip the next entry.
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (activities.get(i).isFinishing()) {
				activities.remove(i);
			}
		}
		// Contexts that are not activities are ignored, and an activity already in the list is not
		// added twice.
		if (context instanceof Activity && !activities.contains(context)) {
			activities.add((Activity) context);
		}
	}

	/** 退出程序：结束所有登记的界面 */
	public static synchronized void exitApp(Context context) {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
		// The calling activity is finished too, even when it was never registered.
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			((Activity) context).finish();
		}
	}

	/** 打开系统的网络设置 */
	public static void openNetworkSettings(Context context) {
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		// Starting an activity from a context that is not an activity needs
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}

package com.elberex.plugin;

import android.os.Handler;
import android.os.Looper;

/**
 * Helpers shared by the ads, payment and share plug-ins.
 */
public class PluginWrapper {

	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Posts the runnable to the main thread, where Android views and SDK calls must run.
	 */
	public static void runOnMainThread(Runnable runnable) {
		sMainHandler.post(runnable);
	}
}

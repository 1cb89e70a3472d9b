/*
 * Keeps the application context and a main-looper Handler in static fields for global use. init
 * must run first, because before it the getters return null and runOnMain throws.
 */
package com.lanrero.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanrero.framework.network.NetworkStateReceiver;

/**
 * 全局上下文
 *
 */
public class AppContext {

	private static Context appContext;
	private static Handler mainHandler;

	public static void init(Context context) {
		appContext = context.getApplicationContext();
		mainHandler = new Handler(Looper.getMainLooper());
		NetworkStateReceiver.getInstance();
	}

	public static Context getContext() {
		return appContext;
	}

	public static Handler getHandler() {
		return mainHandler;
	}

	public static void runOnMain(Runnable task) {
		// The task is queued even when already on the main thread, so it never runs inline.
		mainHandler.post(task);
	}
}

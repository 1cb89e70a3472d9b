package com.lanrero.framework;

/**
 * 主线程执行
 */
public class MainThread {

	/**
	 * Posts the task to the main thread through AppContext's handler, even when called from the
	 * main thread itself.
	 */
	public static void runOnMain(Runnable task) {
		AppContext.runOnMain(task);
	}
}

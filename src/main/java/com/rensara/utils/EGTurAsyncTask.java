/*
 * Hands runnables to one shared cached pool, which reuses idle threads and creates new ones when
 * none is free. The threads are daemons, so pending work never keeps the JVM alive, and no queue
 * limits how much can be submitted.
 */
package com.rensara.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's network requests off the main thread; callbacks come back on that worker thread.
 */
public class EGTurAsyncTask {
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
		Thread thread = new Thread(runnable, "EGTurAsyncTask");
		thread.setDaemon(true);
		return thread;
	});

	public static void runAsyncParallel(Runnable runnable) {
		EXECUTOR.execute(runnable);
	}
}

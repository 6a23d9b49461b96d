package com.welberex.f2p.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the helpers' network work off the calling (main) thread.
 */
public class BackgroundExecutor {

	private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

	public static void execute(Runnable aRunnable) {
		sExecutor.execute(aRunnable);
	}

}

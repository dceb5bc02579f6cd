package com.opentok.runtime;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * The library's shared scheduler, for short and periodic background work such as the QoS reports.
 * Its threads are daemons, so it never keeps the process alive.
 */
public class Workers {

	private static ScheduledExecutorService scheduledExecutorService;

	public static synchronized ScheduledExecutorService getScheduledExecutorService() {
		if (scheduledExecutorService == null) {
			scheduledExecutorService = Executors.newScheduledThreadPool(2, new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, "opentok-worker");
					thread.setDaemon(true);
					return thread;
				}
			});
		}
		return scheduledExecutorService;
	}
}

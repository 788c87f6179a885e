package com.dorlenor.im.event;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The one daemon thread that runs the clients' packet processing, resends and keep-alives. It is
 * made on first use and shut down when the last client leaves.
 */
public class SingleExecutor {
	private ScheduledExecutorService executor;
	private int clients;

	private synchronized ScheduledExecutorService get() {
		if (executor == null) {
			executor = Executors.newSingleThreadScheduledExecutor(r -> {
				Thread t = new Thread(r, "SingleExecutor");
				t.setDaemon(true);
				return t;
			});
		}
		return executor;
	}

	public synchronized void increaseClient() {
		clients++;
	}

	public synchronized void decreaseClient() {
		if (--clients <= 0 && executor != null) {
			executor.shutdownNow();
			executor = null;
			clients = 0;
		}
	}

	public <T> ScheduledFuture<T> schedule(Callable<T> task, long delay, TimeUnit unit) {
		return get().schedule(task, delay, unit);
	}

	public <T> Future<T> submit(Callable<T> task) {
		return get().submit(task);
	}

	public ScheduledFuture<?> scheduleWithFixedDelay(Runnable task, long initialDelay, long delay, TimeUnit unit) {
		return get().scheduleWithFixedDelay(task, initialDelay, delay, unit);
	}
}

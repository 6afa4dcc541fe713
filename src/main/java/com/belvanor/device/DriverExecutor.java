/*
 * Runs every driver task on one shared worker thread and makes callers wait for the result, so
 * device access is serialized. A caller already on that thread runs the task inline, because
 * submitting and waiting there would block the single thread on itself. Failures mark the given
 * driver as faulted, which DeviceManager.refresh later acts on; a null driver, as refresh itself
 * passes, skips the marking.
 */
package com.belvanor.device;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class DriverExecutor {
	/**
	 * Pool fixed at one thread with an unbounded queue, so tasks run strictly in submission order;
	 * afterExecute logs and rethrows any throwable reported for a finished task.
	 */
	private static final ExecutorService executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>()) {
		@Override protected void afterExecute(Runnable r, Throwable t) {
			super.afterExecute(r, t);
			if (t != null) {
				System.out.println(t.toString());
				t.printStackTrace();
				throw Exceptions.toRuntime(t);
			}
		}
	};

	/**
	 * Compared with the current thread's id to detect calls made from inside a driver task.
	 */
	private static final long driverThreadId;

	// 드라이버 스레드에서 호출되면 작업을 바로 실행하고,
	// 그렇지 않으면 드라이버 스레드에 제출하고 끝날 때까지 기다립니다.
	static <T> T callOnDriverThread(Driver driver, Callable<T> task) {
		T result;
		if (Thread.currentThread().getId() == driverThreadId) {
			try {
				result = task.call();
			} catch (Exception e) {
				System.out.println(e.toString());
				e.printStackTrace();
				// Inline failures are logged here, since no Future carries them back.
				if (driver != null)
					driver.faulted = true;
				throw Exceptions.toRuntime(e);
			}
		} else {
			try {
				Future<T> future = executor.submit(task);
				// get wraps task failures in ExecutionException. That and interruption both mark
				// the driver as faulted, and a task's failure is rethrown as the task threw it.
				result = future.get();
			} catch (Exception e) {
				if (driver != null)
					driver.faulted = true;
				throw Exceptions.toRuntime(e instanceof ExecutionException ? e.getCause() : e);
			}
		}
		return result;
	}

	static void runOnDriverThread(Driver driver, Runnable task) {
		if (Thread.currentThread().getId() == driverThreadId) {
			try {
				task.run();
			} catch (Exception e) {
				System.out.println(e.toString());
				e.printStackTrace();
				if (driver != null)
					driver.faulted = true;
				throw Exceptions.toRuntime(e);
			}
		} else {
			try {
				Future<?> future = executor.submit(task);
				// Blocks until the task ends; a Runnable's result is discarded, only its failure
				// matters.
				future.get();
			} catch (Exception e) {
				if (driver != null)
					driver.faulted = true;
				throw Exceptions.toRuntime(e instanceof ExecutionException ? e.getCause() : e);
			}
		}
	}

	// 드라이버 스레드의 ID를 기록합니다.
	static {
		// Submits a probe task and waits for it, so the worker thread exists and its id is known
		// before any other method can run.
		try {
			driverThreadId = executor.submit(new Callable<Long>() {
				@Override public Long call() {
					return Thread.currentThread().getId();
				}
			}).get();
		} catch (InterruptedException | ExecutionException e) {
			throw Exceptions.toRuntime(e);
		}
	}
}

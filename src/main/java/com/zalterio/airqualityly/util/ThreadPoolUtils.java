/*
 * All tasks share five worker threads. Extra tasks wait in order in the pool's unbounded queue.
 */
package com.zalterio.airqualityly.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池: 网络请求在固定大小的线程池里执行
 */
public class ThreadPoolUtils {

	private static final ExecutorService pool = Executors.newFixedThreadPool(5);

	public static void execute(Runnable runnable) {
		pool.execute(runnable);
	}
}

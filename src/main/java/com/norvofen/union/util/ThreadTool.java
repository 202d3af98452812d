/*
 * Runs a ThreadPram task either on the main looper through a posted Handler message, or on a
 * shared cached thread pool.
 */
package com.norvofen.union.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @Description: 主线程与后台线程执行工具
 */
public class ThreadTool {

	/**
	 * Creates threads on demand and reuses idle ones; it is never shut down here.
	 */
	private static final ExecutorService mCachedPool = Executors.newCachedThreadPool();// 缓存线程池

	// 要执行的任务
	public static abstract class ThreadPram {
		public abstract void Function();
	}

	// 在主线程执行
	public static void RunInMainThread(final ThreadPram pram) {
		// post always queues the task, so even a call made on the main thread runs it later, not
		// inline.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				pram.Function();
			}
		});
	}

	// 在缓存线程池中执行
	public static void RunInCachedThread(final ThreadPram pram) {
		mCachedPool.execute(new Runnable() {
			@Override
			public void run() {
				pram.Function();
			}
		});
	}
}

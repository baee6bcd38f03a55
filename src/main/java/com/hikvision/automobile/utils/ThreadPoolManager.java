/*
 * Holds one eagerly built instance with two executors. executeSingle queues work on a single
 * thread, so tasks run one at a time in submission order, while executePooled runs up to three
 * tasks at once and queues the rest. A rejection or a null runnable at submission is logged and
 * dropped, so callers get no signal that a task did not run.
 */
package com.hikvision.automobile.utils;

import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * 统一管理项目中的线程池类
 * 
 */
public final class ThreadPoolManager {
	private static final String TAG = ThreadPoolManager.class.getSimpleName();

	private static ThreadPoolManager instance = new ThreadPoolManager();

	/**
	 * 固定单个线程的线程池，用来执行普通的异步线程
	 */
	private Executor singleThreadExecutor = Executors.newSingleThreadExecutor();
	/**
	 * 固定3个线程的线程池，用来执行复杂任务的异步线程
	 */
	private Executor fixedThreadPool = Executors.newFixedThreadPool(3);

	private ThreadPoolManager() {
	}

	public static ThreadPoolManager getInstance() {
		return instance;
	}

	/**
	 * 执行单个异步任务<br>
	 * <br>
	 * 注：此任务线程为单独线程，不适合耗时的操作
	 * 
	 * @param runnable
	 */
	public void executeSingle(Runnable runnable) {
		try {
			singleThreadExecutor.execute(runnable);
		} catch (RejectedExecutionException e) {
			Log.e(TAG, e.toString());
		} catch (NullPointerException e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * 执行多个异步任务
	 * 
	 * @param runnable
	 */
	public void executePooled(Runnable runnable) {
		try {
			fixedThreadPool.execute(runnable);
		} catch (RejectedExecutionException e) {
			Log.e(TAG, e.toString());
		} catch (NullPointerException e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * 执行新的任务在主线程
	 * 
	 * @param runnable
	 */
	public void postToMainThread(Runnable runnable) {
		// Unlike the two execute methods, this catches nothing, so any exception from UiHandler
		// reaches the caller.
		UiHandler.getInstance().post(runnable);
	}

}

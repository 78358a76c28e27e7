/*
 * Holds a context and a task name for background work, defines integer state codes and an all-bits
 * flag, and starts its worker thread when asked.
 */
package com.android.comicsisland.task;

import android.content.Context;

public class BackgroundTask {

	/**
	 * Task states
	 */
	final static public int
		STATE_IDLE = 0,
		STATE_LOADING = 1,
		STATE_READY = 2,
		STATE_ERROR = 7,
		STATE_CANCELLED = 8;

	/**
	 * 0xFF is 255, which sets all eight low bits, so this mask matches any one-byte flag.
	 */
	final static public int
		FLAG_ALL = 0xFF;

	/**
	 * Context definition
	 */
	private Context context = null;

	/**
	 * Worker thread and the task name
	 */
	private Thread workerThread = null;
	private String taskName = null;

	// ========================================
	// Constructor
	// ========================================

	public BackgroundTask(Context context, String taskName) {
		this.context = context;
		this.taskName = taskName;
	}

	void startThread() {
		workerThread.start();
	}

}

/*
 * Runs this task on a Timer with the given delay and period and, on the first tick, posts a
 * message whose handler passes this timer to listener.schedule on the thread that built this
 * object. The running flag keeps later ticks from notifying again unless it is cleared.
 */
package com.peltario.txtreaderlib.viewer.timer;

import android.os.Handler;
import android.os.Message;

import com.peltario.txtreaderlib.viewer.TaskScheduler;
import com.peltario.txtreaderlib.viewer.TextViewer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 计时到达后通知调度器（只通知一次）
 *
 */
public class PeriodicTimer extends TimerTask {

	public TextViewer reader = null;
	public Boolean running = false;

	private Timer timer = null;
	private TaskScheduler listener = null;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (listener != null) {
					listener.schedule(PeriodicTimer.this);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	public PeriodicTimer(TextViewer reader, TaskScheduler listener) {
		this.reader = reader;
		this.listener = listener;
	}

	public void start(long delay, long period) {
		if (timer == null) {
			timer = new Timer();
			timer.schedule(this, delay, period);
		}
	}

	public void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public boolean cancel() {
		stop();
		return true;
	}

	public void run() {
		synchronized (this) {
			if (!running) {
				running = true;
				handler.sendEmptyMessage(1);
			}
		}
	}
}

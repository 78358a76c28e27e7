/*
 * Every 30 seconds the Timer thread posts a message, and the handler, on the thread that built
 * this object, calls reader.syncSettings(true, true) when the footer is shown and the engine is
 * not a busy type-1 engine. stop() cancels the timer and drops pending messages so no sync follows
 * it.
 */
package com.peltario.txtreaderlib.viewer.timer;

import android.os.Handler;
import android.os.Message;

import com.peltario.txtreaderlib.viewer.TextViewer;
import com.peltario.txtreaderlib.viewer.cache.ReaderController2;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 每 30 秒检查一次，需要时同步阅读器设置
 *
 */
public class IdleTimer extends TimerTask {

	private TextViewer reader = null;
	private Timer timer = null;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (IdleTimer.this.reader.settings.cursor.showFooter) {
					// The cast to ReaderController2 is reached only when the engine type is 1.
					if (IdleTimer.this.reader.getEngineType() != 1 || !((ReaderController2) IdleTimer.this.reader.engine).isBusy()) {
						IdleTimer.this.reader.syncSettings(true, true);
					}
				}
			}
			super.handleMessage(msg);
		}
	};

	public IdleTimer(TextViewer reader) {
		this.reader = reader;
	}

	public void start() {
		if (timer == null && this.reader != null) {
			timer = new Timer();
			timer.schedule(this, 30000L, 30000L);
		}
	}

	public void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
			handler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void run() {
		synchronized (this) {
			handler.sendEmptyMessage(1);
		}
	}
}

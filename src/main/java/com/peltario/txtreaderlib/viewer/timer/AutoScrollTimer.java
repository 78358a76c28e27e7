/*
 * Drives automatic scrolling: start() derives a tick period from the reader's selection settings
 * and runs a java.util.Timer, and each tick calls run(), which posts a message so that the
 * handler, bound to the thread that built this object, calls controller.hasPage(0). stop() cancels
 * and drops the timer so a later start() builds a new one.
 */
package com.peltario.txtreaderlib.viewer.timer;

import android.os.Handler;
import android.os.Message;

import com.peltario.txtreaderlib.viewer.TextViewer;
import com.peltario.txtreaderlib.viewer.cache.LayoutReader;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 自动滚屏计时
 *
 */
public class AutoScrollTimer extends TimerTask {

	private TextViewer reader = null;
	private LayoutReader controller = null;
	private Timer timer = null;
	public Boolean running = false;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				AutoScrollTimer.this.controller.hasPage(0);
				break;
			}
			super.handleMessage(msg);
		}
	};

	public AutoScrollTimer(LayoutReader controller) {
		this.controller = controller;
		this.reader = this.controller.getHost();
	}

	public void start() {
		if (timer == null && reader != null && reader.hasEngine()) {
			// Period in milliseconds: with secondary 4 this is 200 ms, or 4*5+20 = 40 ms when
			// smooth scrolling is on.
			long duration = reader.settings.selection.animState.secondary * 50;
			if (reader.settings.selection.isSmoothScroll()) {
				duration = reader.settings.selection.animState.secondary * 5 + 20;
			}

			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					AutoScrollTimer.this.run();
				}
			}, duration, duration);
		}
	}

	public void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void run() {
		synchronized (this) {
			// A tick posts only while running is false and sets it, so once set, later ticks send
			// nothing.
			if (!running) {
				running = true;
				handler.sendEmptyMessage(1);
			}
		}
	}
}

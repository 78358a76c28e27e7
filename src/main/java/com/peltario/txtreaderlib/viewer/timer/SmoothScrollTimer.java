/*
 * Simulates a fling scroll: the constructor starts a FadeAnimation from the velocity and friction,
 * start() ticks every 30 ms on a Timer, and each tick posts a message whose handler moves the
 * controller by the animation's next value or ends the scroll. stop() cancels the timer and nulls
 * the animation, which makes isActive() false so messages still queued do nothing.
 */
package com.peltario.txtreaderlib.viewer.timer;

import android.os.Handler;
import android.os.Message;

import com.peltario.txtreaderlib.viewer.FadeAnimation;
import com.peltario.txtreaderlib.viewer.TextViewer;
import com.peltario.txtreaderlib.viewer.cache.LayoutReader;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 模拟惯性触摸滚动
 *
 */
public class SmoothScrollTimer extends TimerTask {

	private TextViewer reader = null;
	private LayoutReader controller = null;
	private Timer timer = null;
	public Boolean running = false;
	public FadeAnimation scroller = new FadeAnimation();

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (SmoothScrollTimer.this.isActive() && reader.hasEngine()) {
				boolean stop = scroller.isFinished();
				if (stop == false) {
					// A non-negative amplitude checks hasPrevPage and a negative one hasNextPage;
					// a true result ends the scroll just as a finished animation does.
					if (scroller.getAmplitude() >= 0) {
						stop = controller.hasPrevPage();
					} else {
						stop = controller.hasNextPage();
					}
				}

				if (stop == false) {
					float pos = scroller.nextValue();
					controller.hasPage((int) pos);
				} else {
					controller.isAtEnd();
				}
			}
			synchronized (SmoothScrollTimer.this) {
				// Cleared after every message, even one that did nothing, so the next tick can
				// post again.
				running = false;
			}
			super.handleMessage(msg);
		}
	};

	public SmoothScrollTimer(LayoutReader controller, float velocity, int friction) {
		this.controller = controller;
		this.reader = this.controller.getHost();
		this.scroller.start(velocity, friction);
	}

	synchronized public void start() {
		if (timer == null && reader != null && reader.hasEngine()) {
			timer = new Timer();
			timer.schedule(this, 30, 30);
		}
	}

	synchronized public void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
			scroller = null;
		}
	}

	synchronized public boolean isActive() {
		return (timer != null && scroller != null);
	}

	@Override
	public void run() {
		synchronized (this) {
			// A tick posts a message only after the previous message has been handled.
			if (!running) {
				running = true;
				handler.sendEmptyMessage(1);
			}
		}
	}
}

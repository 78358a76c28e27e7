/*
 * Turns pages on a fixed interval: start() schedules this task on a Timer using the autoPage
 * interval, each tick in run() posts a message, and the handler, on the thread that built this
 * object, sends command 116 to the host viewer. stop() cancels the timer.
 */
package com.peltario.txtreaderlib.viewer.timer;

import android.os.Handler;
import android.os.Message;

import com.peltario.txtreaderlib.viewer.TextViewer;
import com.peltario.txtreaderlib.viewer.cache.PagedReader;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 自动翻页计时
 *
 */
public class PageTurnTimer extends TimerTask {

    private TextViewer reader = null;
    private PagedReader component = null;
    private Timer timer = null;
    public Boolean running = false;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    PageTurnTimer.this.component.getHost().handleCommand(116);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public PageTurnTimer(PagedReader controller) {
        this.component = controller;
        this.reader = this.component.getHost();
    }

    public void start() {
        if (timer == null && reader != null && reader.hasEngine()) {
            // 间隔设置以秒为单位
            long duration = reader.settings.autoPage.interval * 1000;
            timer = new Timer();
            timer.schedule(this, duration, duration);
        }
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void run() {
        synchronized (this) {
            // A tick posts only while running is false and sets it, so later ticks send nothing
            // until running is cleared.
            if (!running) {
                running = true;
                handler.sendMessage(handler.obtainMessage(1));
            }
        }
    }
}

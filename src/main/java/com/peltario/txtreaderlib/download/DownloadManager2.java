package com.peltario.txtreaderlib.download;

import android.os.Handler;

/**
 * Limits concurrent downloads by counting live threads in a shared thread group.
 */
public class DownloadManager2 {
    public static final int DEFAULT_MAX_TASKS = 5;

    private int maxTasks;
    public ThreadGroup threadGroup = new ThreadGroup("KingReader Downloads");

    public DownloadManager2(int maxTasks) {
        this.maxTasks = maxTasks;
    }

    public DownloadManager2() {
        this(DEFAULT_MAX_TASKS);
    }

    /**
     * activeCount is an estimate, so two quick calls may both see a free slot and exceed the
     * limit.
     */
    public boolean hasFreeSlot() {
        int count = this.threadGroup.activeCount();
        return count < this.maxTasks;
    }

    /**
     * Starts a new worker only for waiting, paused or errored tasks when a slot is free and no
     * worker of the task is still alive; otherwise returns false and starts nothing.
     */
    public boolean startTask(DownloadTask info, Handler handler) {
        if (info != null && this.hasFreeSlot() && !this.isRunning(info) && (info.isWaiting()
                || info.isPaused() || info.isError())) {
            DownloadTask2 task = new DownloadTask2(info, handler, threadGroup);
            task.start();
            return true;
        } else {
            return false;
        }
    }

    /**
     * A task keeps its waiting state until its worker has the server's reply, so a live worker is
     * found by its thread, which is named after the task's URL.
     */
    private boolean isRunning(DownloadTask info) {
        Thread[] threads = new Thread[this.threadGroup.activeCount()];
        this.threadGroup.enumerate(threads);
        for (int i = 0; i < threads.length; i++) {
            if (threads[i] != null && threads[i].getName().equals(info.url)) {
                return true;
            }
        }
        return false;
    }

    public boolean pauseTask(DownloadTask info) {
        if (info != null && info.isDownloading()) {
            // The worker sees this flag on its next read and stops.
            info.pause();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only threads that are no longer alive are joined, so this never waits for a running
     * download.
     */
    public void waitForTasks() {
        Thread[] threads = new Thread[this.threadGroup.activeCount()];
        this.threadGroup.enumerate(threads);
        for (int i = 0; i < threads.length; i++) {
            if (!threads[i].isAlive()) {
                try {
                    threads[i].join();
                } catch (InterruptedException e) {
                }
            }
        }
    }

}

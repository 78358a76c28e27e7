/*
 * A `Runnable` that captures a chapter id and index when it is made and hands both to
 * `onScrollRestore` when it runs, so a task posted for later still reports the chapter it was made
 * for.
 */
package com.android.comicsisland.listener;

/**
 * A delayed task for one chapter of the reader: when it runs it hands over the chapter's id and
 * index.
 */
public abstract class PageHandler implements Runnable {
    private final String chapterId;
    private final int chapterIndex;

    public PageHandler(String chapterId, int chapterIndex) {
        this.chapterId = chapterId;
        this.chapterIndex = chapterIndex;
    }

    public abstract void onScrollRestore(String chapterId, int chapterIndex);

    @Override
    public void run() {
        onScrollRestore(chapterId, chapterIndex);
    }
}

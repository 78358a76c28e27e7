// Stand-in for com.zenririo.comicsreader.listener.IComicsReaderListener (comic page reader library):
// what the reader view reports: taps, chapter edges reached, page changes, page load states, and
// the extra (TYPE_OTHER) pages it asks the listener to create and bind.
package com.zenririo.comicsreader.listener;

import android.view.MotionEvent;
import android.view.ViewGroup;

import com.zenririo.comicsreader.reader.setting.ChapterMode;
import com.zenririo.comicsreader.reader.setting.PagerMode;
import com.zenririo.comicsreader.reader.setting.PagerType;
import com.zenririo.comicsreader.reader.setting.Status;

public interface IComicsReaderListener {

    boolean onSingleTapUp(MotionEvent e);

    /** A chapter edge was reached: the chapter at that edge. */
    void onChapterChanged(ChapterMode mode, String chapterId, int chapterIndex);

    void onPagerChanged(PagerMode mode, String chapterId, String chapterName, int chapterIndex, String pagerId,
                        int pagerIndex, int totalPager);

    void onPagerLoadingStatus(Status status, String chapterId, String pagerId, int pagerIndex);

    void onQualityChanged(String chapterId, String pagerId, int pagerIndex);

    /** Makes the view (a View or a ReaderViewHolder) of an extra page. */
    Object onCreateExtraView(PagerType type, ViewGroup parent);

    void onBindingView(PagerType type, Object extraView, String chapterId, int chapterIndex, int pagerIndex);
}

// Stand-in for com.zenririo.comicsreader.manager.ComicsReaderManager (comic page reader library):
// owns the one reader view and drives it: start with a setting, a chapter and a listener, add
// chapters, move between pages; release() drops the view so the next getComicsReaderView() makes a
// new one.
package com.zenririo.comicsreader.manager;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.zenririo.comicsreader.bean.ChapterBean;
import com.zenririo.comicsreader.bean.PagerBean;
import com.zenririo.comicsreader.listener.IComicsReaderListener;
import com.zenririo.comicsreader.reader.setting.ChapterMode;
import com.zenririo.comicsreader.reader.setting.Setting;
import com.zenririo.comicsreader.reader.view.ComicsReaderView;

public class ComicsReaderManager {

    private static ComicsReaderManager instance;

    private final Context context;
    private ComicsReaderView readerView;
    private Setting setting;

    private ComicsReaderManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized ComicsReaderManager getInstance(Context context) {
        if (instance == null) {
            instance = new ComicsReaderManager(context);
        }
        return instance;
    }

    public ComicsReaderView getComicsReaderView() {
        if (readerView == null) {
            readerView = new ComicsReaderView(context);
            if (setting != null) {
                readerView.setSetting(setting);
            }
        }
        return readerView;
    }

    public Setting getSetting() {
        return setting;
    }

    public void startReader(Setting setting, ChapterBean chapter, IComicsReaderListener listener, int pagerIndex) {
        this.setting = setting;
        ComicsReaderView view = getComicsReaderView();
        view.setReaderListener(listener);
        view.setSetting(setting);
        view.setChapter(chapter, pagerIndex);
    }

    public void setChapter(ChapterBean chapter, int pagerIndex) {
        getComicsReaderView().setChapter(chapter, pagerIndex);
    }

    public void changeChapter(ChapterBean chapter, ChapterMode mode) {
        changeChapter(chapter, mode, false);
    }

    public void changeChapter(ChapterBean chapter, ChapterMode mode, boolean moveTo) {
        getComicsReaderView().changeChapter(chapter, mode, moveTo);
    }

    public void onNextPager() {
        if (readerView != null) {
            readerView.onNextPager();
        }
    }

    public void onPreviousPager() {
        if (readerView != null) {
            readerView.onPreviousPager();
        }
    }

    public void setCurrentPager(int pagerIndex) {
        if (readerView != null) {
            readerView.setCurrentPager(pagerIndex);
        }
    }

    public PagerBean getCurrentPagerBean() {
        return readerView == null ? null : readerView.getCurrentPagerBean();
    }

    public void reloadImage(String chapterId, String pagerId, int pagerIndex, String url) {
        if (readerView != null) {
            readerView.reloadImage(chapterId, pagerId, pagerIndex, url);
        }
    }

    public Object getItemView(String chapterId, int pagerIndex) {
        return readerView == null ? null : readerView.getItemView(chapterId, pagerIndex);
    }

    /** Detaches and drops the reader view and forgets the chapters and the listener. */
    public void release() {
        if (readerView != null) {
            readerView.setReaderListener(null);
            readerView.clear();
            ViewParent parent = readerView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(readerView);
            }
            readerView = null;
        }
    }
}

/*
 * Turns pages, crosses chapter boundaries and adjusts screen and background state in response to
 * viewer events. It holds the ReadPageController and branches on its engine type. For type 1
 * engines it checks the format: EPUB2, ZIP and RAR go through ReaderController2, and KOC goes
 * through page commands, with nextPage sending 121 and previousPage 122. Type 2 engines are cast
 * to ReaderController for chapter jumps. Deferred work is posted to the handler made at
 * construction; release empties and nulls that handler and sets destroyed, which stops late
 * ReadConfig results from acting.
 */
package com.peltario.txtreaderlib.viewer.event;

import android.content.Context;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.peltario.txtreaderlib.R;
import com.peltario.txtreaderlib.file.koc.model.ChapterData;
import com.peltario.txtreaderlib.file.book.model.PageLayout;
import com.peltario.txtreaderlib.composite.KocReader;
import com.peltario.txtreaderlib.net.ReadConfig;
import com.peltario.txtreaderlib.util.ByteArrayUtils;
import com.peltario.txtreaderlib.util.ChapterFiles;
import com.peltario.txtreaderlib.util.StatUtils;
import com.peltario.comic.commonlib.util.ToastUtils;
import com.peltario.txtreaderlib.viewer.AppContext;
import com.peltario.txtreaderlib.viewer.ReadPageController;
import com.peltario.txtreaderlib.viewer.cache.ReaderController;
import com.peltario.txtreaderlib.viewer.cache.ReaderController2;
import com.peltario.txtreaderlib.viewer.gesture.DeviceUtil;
import com.peltario.txtreaderlib.viewer.model.BookUrl;
import com.peltario.txtreaderlib.widget.LoadingDialog;

public class PageTurnController extends ReaderListenerAdapter {
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this controller.
     * createCallback checks it for null because release clears it.
     */
    private Handler handler = new Handler();
    private boolean active = true;
    /**
     * Set by release; results from createCallback's ReadConfig check it and do nothing once it is
     * set.
     */
    private boolean destroyed;
    private LoadingDialog loadingDialog;
    protected ReadPageController reader;

    public PageTurnController(ReadPageController readPageController) {
        this.reader = readPageController;
        this.destroyed = false;
    }

    @Override
    public void onAutoScroll(ViewerEvent viewerEvent) {
        // Posted rather than run inline, so the screen and toast calls run on the handler's
        // thread.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                // When canGoBack is true, screen policy is set with zeros, and for engine type 1
                // only a tip toast shows for 1000 ms. Otherwise keep-screen-on is set to 1 when
                // settings report a bookmark and to 0 when they do not.
                if (PageTurnController.this.reader.canGoBack()) {
                    DeviceUtil.setScreenPolicy(PageTurnController.this.reader.getActivity(), 0, 0);
                    if (PageTurnController.this.reader.getEngineType() == 1) {
                        ToastUtils.showToast(PageTurnController.this.reader.getActivity(), R.string.tips_auto_scroll, 1000);
                        return;
                    }
                    return;
                }
                DeviceUtil.setKeepScreenOn(PageTurnController.this.reader.getActivity(), PageTurnController.this.reader.settings.isBookmarked() ? 1 : 0);
            }
        });
    }

    @Override
    public void onStart(ViewerEvent viewerEvent) {
        // Syncs settings, then reapplies the background through onPageFlip; the null event works
        // because onPageFlip ignores its argument.
        this.reader.syncSettings(true, true);
        onPageFlip((ViewerEvent) null);
    }

    @Override
    public void onTap(ViewerEvent viewerEvent) {
    }

    @Override
    public void onPageEnd(ViewerEvent viewerEvent) {
        // Example: a type 1 EPUB2 book with a next chapter returns at once; without one it leaves
        // the switch for the cursor check below. A type 1 KOC book always advances with command
        // 121. A type 2 engine never reaches the cursor check: it either jumps chapter or shows
        // the end tip. Other engine types go straight to the cursor check.
        switch (this.reader.getEngineType()) {
            case 1:
                if (this.reader.isFormat("EPUB2") || this.reader.isFormat("ZIP") || this.reader.isFormat("RAR")) {
                    if (((ReaderController2) this.reader.engine).hasNextChapter()) {
                        return;
                    }
                } else if (this.reader.isFormat("KOC")) {
                    nextPage();
                    return;
                }
                break;
            case 2:
                if (!((ReaderController) this.reader.engine).jumpToNextChapter()) {
                    ToastUtils.showToast(this.reader.getActivity(), R.string.tips_end_of_file, 3000);
                    showEnd(this.reader.getActivity());
                    return;
                }
                return;
        }
        if (this.reader.settings.cursor.enabled) {
            // With the cursor enabled, the end is handled by a command instead of the end tip: 121
            // for CHM books, 106 otherwise.
            this.reader.handleCommand(this.reader.isChm() ? 121 : 106);
        } else {
            ToastUtils.showToast(this.reader.getActivity(), R.string.tips_end_of_file, 3000);
            showEnd(this.reader.getActivity());
        }
    }

    public void nextPage() {
        this.reader.handleCommand(121);
    }

    public void previousPage() {
        this.reader.handleCommand(122);
    }

    private void prepareTurn(ReaderController2 reader, PageLayout layout, ChapterData chapter, boolean next, boolean user) {
    }

    private void startTurn(Context context, PageLayout layout, ReaderController2 reader, ChapterData chapter, boolean next, boolean user) {
        finishTurn(context, layout, reader, chapter, next, user);
    }

    private void finishTurn(Context context, PageLayout layout, ReaderController2 reader, ChapterData chapter, boolean next, boolean user) {
    }

    /**
     * Returns false while the reader is loading or cancelled, or when ByteArrayUtils finds the
     * current chapter empty. Otherwise it asks ChapterFiles whether the range from the current
     * index to its neighbour is missing. Example: index 5 with next true checks 5 to 6, next false
     * checks 5 to 4, and index 0 with next false checks 0 to -1.
     */
    private boolean canLoadNeighbor(Context context, KocReader reader2, PageLayout layout, boolean next) {
        boolean result;
        if (!reader2.isLoading() && !reader2.isCancelled()) {
            ChapterData anchorChapter = (ChapterData) reader2.getCurrentChapter();
            if (ByteArrayUtils.isEmptyData(anchorChapter)) {
                result = false;
            } else {
                String root = AppContext.getRootPath();
                int start = anchorChapter.index;
                int end = next ? start + 1 : start - 1;
                result = ChapterFiles.isChapterRangeMissing(context, root, layout.bookId, layout.bookName, start, end);
            }
        } else {
            result = false;
        }
        return result;
    }

    private void showEnd(Context context) {
    }

    public void dismissLoading() {
        // Nulling the field after dismissing makes a second call do nothing.
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }
    }

    public void release() {
        // Sets destroyed first so pending ReadConfig results bail out. Passing null to
        // removeCallbacksAndMessages then drops every queued callback and message.
        this.destroyed = true;
        this.handler.removeCallbacksAndMessages((Object) null);
        this.handler = null;
    }

    @Override
    public void onPageBegin(ViewerEvent viewerEvent) {
        // Example: a type 2 engine whose jumpToPrevChapter succeeds returns here. If that call
        // fails or the engine is null, the format checks run as for type 1. Any path that does not
        // return ends with the begin-of-file toast.
        switch (this.reader.getEngineType()) {
            case 2: {
                ReaderController concrete = (ReaderController) this.reader.engine;
                if (concrete != null && concrete.jumpToPrevChapter()) {
                    return;
                }
            }
            // falls through to the format checks
            case 1:
                if (this.reader.isFormat("EPUB2") || this.reader.isFormat("ZIP") || this.reader.isFormat("RAR")) {
                    if (((ReaderController2) this.reader.engine).gotoPrevPage()) {
                        return;
                    }
                } else if (this.reader.isFormat("KOC")) {
                    previousPage();
                    return;
                }
                break;
        }
        ToastUtils.showToast(this.reader.getActivity(), R.string.tips_begin_of_file);
    }

    @Override
    public void onTextChanged(TextEvent textEvent) {
        // Same settings sync and background refresh as onStart, then reports the file as open
        // through notifyOpenFileStatus(true).
        this.reader.syncSettings(true, true);
        onPageFlip((ViewerEvent) null);
        refreshReader();
    }

    private void refreshReader() {
        this.reader.notifyOpenFileStatus(true);
    }

    @Override
    public void onNavigateFailed(ViewerEvent viewerEvent) {
        // Loads the shake animation afresh on each failure, starts it on the active view and shows
        // a failure tip.
        Animation shakeAnim = AnimationUtils.loadAnimation(this.reader.getActivity(), R.anim.shake);
        this.reader.getActiveView().startAnimation(shakeAnim);
        ToastUtils.showToast(this.reader.getActivity(), R.string.tips_navigation_failed);
    }

    @Override
    public void onPageFlip(ViewerEvent viewerEvent) {
        // Ignores its event, which lets onStart and onTextChanged call it with null.
        this.reader.applyBackground(this.reader.getActiveView(), true);
    }

    /**
     * Builds a ReadConfig whose result is ignored after release. Otherwise the result clears
     * AppContext.initialized, and a String result containing "money" builds a BookUrl from the
     * engine's title and bookmark and refreshes its last-read date. A logging step is then posted
     * that calls hasNextChapter when next is true and gotoPrevPage when it is false.
     */
    private ReadConfig createCallback(final ReaderController2 reader, final boolean next) {
        return new ReadConfig() {
            @Override
            public void onResult(Object obj) {
                if (!PageTurnController.this.destroyed) {
                    AppContext.initialized = false;
                    // The negated test passes only when obj is a String containing "money"; null
                    // and non-String results skip the block.
                    if (!(obj == null || !(obj instanceof String) || ((String) obj).indexOf("money") <= -1)) {
                        String bookName = (String) PageTurnController.this.reader.engine.getTitle();
                        BookUrl bookUrl = new BookUrl(bookName);
                        bookUrl.content = PageTurnController.this.reader.engine.getBookmark();
                        bookUrl.refreshLastReadDate();
                    }
                    if (PageTurnController.this.handler != null) {
                        PageTurnController.this.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                StatUtils.log("chargingJudgment");
                                if (next) {
                                    reader.hasNextChapter();
                                } else {
                                    reader.gotoPrevPage();
                                }
                            }
                        });
                    }
                }
            }
        };
    }
}

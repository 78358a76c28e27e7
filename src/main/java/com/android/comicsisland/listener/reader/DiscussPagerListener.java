/*
 * Connects the comics reader library's callbacks to the app's ComicsReaderListener. Taps are
 * mapped to a previous page, next page or menu toggle according to screen region and reader mode.
 * Chapter and page events are reversed for left-habit viewpager reading, and page tips fire at
 * fixed offsets. The reader's TYPE_OTHER page is built and filled with chapter discussion data:
 * likes, a comment list, a "more" link and a WeChat entry. Nearly every action is forwarded to a
 * listener held through a SoftReference, so calls do nothing (or return false/null) once it is
 * cleared. onCreateExtraView must produce what onBindingView expects for the current mode: a
 * DiscussViewHolder in list modes, a plain View in viewpager mode.
 */
package com.android.comicsisland.listener.reader;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.activity.WechatActivity;
import com.android.comicsisland.adapter.BlogListAdapter;
import com.android.comicsisland.adapter.DiscussListAdapter;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.ChapterDiscussBean;
import com.android.comicsisland.utils.ReaderHelper;
import com.comics.hotoon.oversea.R;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;
import com.zenririo.comicsreader.listener.IComicsReaderListener;
import com.zenririo.comicsreader.manager.ComicsReaderManager;
import com.zenririo.comicsreader.reader.setting.ChapterMode;
import com.zenririo.comicsreader.reader.setting.Habit;
import com.zenririo.comicsreader.reader.setting.PagerMode;
import com.zenririo.comicsreader.reader.setting.PagerType;
import com.zenririo.comicsreader.reader.setting.ReaderMode;
import com.zenririo.comicsreader.reader.setting.Setting;
import com.zenririo.comicsreader.reader.setting.Status;
import com.zenririo.comicsreader.reader.view.ReaderViewHolder;
import com.zenririo.comicsreader.utils.ScreenUtils;

import java.lang.ref.SoftReference;

public class DiscussPagerListener implements ComicsReaderListener, IComicsReaderListener {
    /**
     * Holds the application context, so keeping this object does not keep an Activity alive.
     */
    private Context                    appContext;
    /**
     * The Setting is read from this manager on every event, so reader-mode and habit changes take
     * effect at once.
     */
    private ComicsReaderManager        readerManager;
    /**
     * The soft reference can be cleared under memory pressure, which is why every forwarding call
     * checks get() for null first.
     */
    private SoftReference<ComicsReaderListener> listenerRef;

    /**
     * appContext must not be null, because getApplicationContext is called on it directly.
     */
    public DiscussPagerListener(Context appContext, ComicsReaderManager manager, ComicsReaderListener listener) {
        this.appContext = appContext.getApplicationContext();
        this.readerManager = manager;
        this.listenerRef = new SoftReference<ComicsReaderListener>(listener);
    }

    /**
     * Raw screen coordinates are used because the region handlers compare them with the full
     * screen size. The method returns false whatever action was taken, and reader modes other than
     * the three handled are ignored.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (e != null) {
            float x = e.getRawX();
            float y = e.getRawY();
            Setting setting = (readerManager != null ? readerManager.getSetting() : null);
            if (setting != null) {
                switch (setting.getReaderMode()) {
                    case MODE_LAND_LIST:
                        handleLandTap(x, y);
                        break;

                    case MODE_PORTRAIT_LIST:
                        handlePortraitTap(x, y);
                        break;

                    case MODE_VIEWPAGER:
                        handleViewPagerTap(x, y);
                        break;
                }
            }
        }
        return false;
    }

    /**
     * With LEFT_HABIT in viewpager mode, pages run in mirrored order, so NEXT_CHAPTER opens the
     * previous chapter and PREV_CHAPTER the next. Every other combination keeps the direction. The
     * third argument is passed on unchanged.
     */
    @Override
    public void onChapterChanged(ChapterMode mode, String bookId, int screenWidth) {
        if (readerManager != null && readerManager.getSetting() != null) {
            Setting setting = readerManager.getSetting();
            if (mode == ChapterMode.NEXT_CHAPTER) {
                if (setting.getHabit() == Habit.LEFT_HABIT && setting.getReaderMode() == ReaderMode.MODE_VIEWPAGER) {
                    prevChapter(bookId, screenWidth);
                } else {
                    nextChapter(bookId, screenWidth);
                }
            } else if (mode == ChapterMode.PREV_CHAPTER) {
                if (setting.getHabit() == Habit.LEFT_HABIT && setting.getReaderMode() == ReaderMode.MODE_VIEWPAGER) {
                    nextChapter(bookId, screenWidth);
                } else {
                    prevChapter(bookId, screenWidth);
                }
            }
        }
    }

    /**
     * The change is forwarded before any tip check, so the listener is notified even when no
     * Setting exists. The tips fire only on exact equality. For example, with qulity 20, a
     * NEXT_PAGER event at progress 17 (20 - 17 == 3) shows the last-page tip, and a PREV_PAGER
     * event at progress 3 shows the first-page tip. Left-habit viewpager mode swaps which tip each
     * direction checks, and nowpos is passed to the tip methods.
     */
    @Override
    public void onPagerChanged(PagerMode mode, String bookId, String fileName, int nowpos, String size, int progress, int qulity) {
        notifyPagerChanged(bookId, fileName, nowpos, size, progress, qulity);
        if (readerManager != null && readerManager.getSetting() != null) {
            Setting setting = readerManager.getSetting();
            switch (mode) {
                case NEXT_PAGER:
                    if (setting.getHabit() == Habit.LEFT_HABIT && setting.getReaderMode() == ReaderMode.MODE_VIEWPAGER) {
                        if (progress - 3 == 0) {
                            showFirstPageTip(bookId, nowpos);
                        }
                    } else {
                        if (qulity - progress == 3) {
                            showLastPageTip(bookId, nowpos);
                        }
                    }
                    break;

                case PREV_PAGER:
                    if (setting.getHabit() == Habit.LEFT_HABIT && setting.getReaderMode() == ReaderMode.MODE_VIEWPAGER) {
                        if (qulity - progress == 3) {
                            showLastPageTip(bookId, nowpos);
                        }
                    } else {
                        if (progress - 3 == 0) {
                            showFirstPageTip(bookId, nowpos);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onPagerLoadingStatus(Status status, String bookId, String fileName, int nowpos) {
        notifyPagerLoading(status, bookId, fileName, nowpos);
    }

    @Override
    public void onQualityChanged(String cacheStr, String cacheSizeStr, int percent) {
        notifyQualityChanged(cacheStr, cacheSizeStr, percent);
    }

    /**
     * Splits the screen into a top third, which goes back, and a lower band cut into thirds
     * across. With integer division on 1080x1920, y < 640 goes back, x < 360 or x > 720 goes
     * forward, and 360 < x < 720 toggles the menu. Taps exactly on a boundary, such as y == 640 or
     * x == 360, match no branch and do nothing.
     */
    private void handleLandTap(float x, float y) {
        if (appContext != null && listenerRef != null && listenerRef.get() != null) {
            int screenWidth = ScreenUtils.getScreenWidth(appContext);
            int screenHeight = ScreenUtils.getScreenHeight(appContext);
            if (y < screenHeight / 3) {
                listenerRef.get().prevPage();
            } else if (y > screenHeight / 3 && (x < screenWidth / 3 || x > (screenWidth / 3 * 2))) {
                listenerRef.get().nextPage();
            } else if (y > screenHeight / 3 && x > (screenWidth / 3) && x < (screenWidth / 3 * 2)) {
                listenerRef.get().toggleMenu();
            }
        }
    }

    /**
     * Only y matters here, in three horizontal bands. On a 1920-pixel screen, y < 640 goes back,
     * 640 < y < 1280 toggles the menu and y > 1280 goes forward; y exactly 640 or 1280 does
     * nothing.
     */
    private void handlePortraitTap(float x, float y) {
        if (appContext != null && listenerRef != null && listenerRef.get() != null) {
            int screenHeight = ScreenUtils.getScreenHeight(appContext);
            if (y < screenHeight / 3) {
                listenerRef.get().prevPage();
            } else if (y > screenHeight / 3 && y < (screenHeight / 3 * 2)) {
                listenerRef.get().toggleMenu();
            } else if (y > (screenHeight / 3 * 2)) {
                listenerRef.get().nextPage();
            }
        }
    }

    /**
     * The first branch wins where zones overlap. The back zone is the left third plus the top
     * quarter left of two thirds. The menu is the centre third between one quarter and three
     * quarters of the height. The forward zone is the right third plus the bottom quarter right of
     * one third. On 1080x1920, (500, 300) has 500 < 720 and 300 < 480, so it is a back tap. That
     * gives prevPage normally and nextPage under LEFT_HABIT, which swaps both side zones.
     */
    private void handleViewPagerTap(float x, float y) {
        if (appContext != null && listenerRef != null && listenerRef.get() != null
                && readerManager != null && readerManager.getSetting() != null) {
            int screenWidth = ScreenUtils.getScreenWidth(appContext);
            int screenHeight = ScreenUtils.getScreenHeight(appContext);
            Setting setting = readerManager.getSetting();
            if ((x < (screenWidth / 3 * 2) && y < screenHeight / 4) || x < (screenWidth / 3)) {
                if (setting.getHabit() == Habit.LEFT_HABIT) {
                    listenerRef.get().nextPage();
                } else {
                    listenerRef.get().prevPage();
                }
            } else if (x > (screenWidth / 3) && x < (screenWidth / 3 * 2) && y > (screenHeight / 4) && y < (screenHeight / 4 * 3)) {
                listenerRef.get().toggleMenu();
            } else if ((x > screenWidth / 3 && y > screenHeight / 4 * 3) || x > (screenWidth / 3 * 2)) {
                if (setting.getHabit() == Habit.LEFT_HABIT) {
                    listenerRef.get().prevPage();
                } else {
                    listenerRef.get().nextPage();
                }
            }
        }
    }

    @Override
    public void nextPage() {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().nextPage();
        }
    }

    @Override
    public void prevPage() {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().prevPage();
        }
    }

    @Override
    public void toggleMenu() {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().toggleMenu();
        }
    }

    /**
     * Returns false when the listener has been cleared, so callers cannot tell a refused tip from
     * a missing listener.
     */
    @Override
    public boolean showLastPageTip(String bookId, int screenWidth) {
        return listenerRef != null && listenerRef.get() != null && listenerRef.get().showLastPageTip(bookId, screenWidth);
    }

    @Override
    public boolean showFirstPageTip(String bookId, int screenWidth) {
        return listenerRef != null && listenerRef.get() != null && listenerRef.get().showFirstPageTip(bookId, screenWidth);
    }

    @Override
    public boolean prevChapter(String bookId, int qulity) {
        return listenerRef != null && listenerRef.get() != null && listenerRef.get().prevChapter(bookId, qulity);
    }

    @Override
    public boolean nextChapter(String bookId, int qulity) {
        return listenerRef != null && listenerRef.get() != null && listenerRef.get().nextChapter(bookId, qulity);
    }

    /**
     * Arguments are forwarded by position; onQualityChanged supplies the cache string, cache-size
     * string and percent in these slots.
     */
    @Override
    public void notifyQualityChanged(String bookId, String fileName, int nowpos) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().notifyQualityChanged(bookId, fileName, nowpos);
        }
    }

    @Override
    public void notifyPagerChanged(String cacheStr, String cacheSizeStr, int percent, String size, int progress, int qulity) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().notifyPagerChanged(cacheStr, cacheSizeStr, percent, size, progress, qulity);
        }
    }

    @Override
    public void notifyPagerLoading(Status status, String cacheStr, String cacheSizeStr, int percent) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().notifyPagerLoading(status, cacheStr, cacheSizeStr, percent);
        }
    }

    @Override
    public void notifyBindingView(PagerType type, Object extra, String bookId, int nowpos, int quality) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().notifyBindingView(type, extra, bookId, nowpos, quality);
        }
    }

    /**
     * Only TYPE_OTHER pages get an extra view; every other type, or a missing Setting, yields null
     * and the reader adds nothing.
     */
    @Override
    public Object onCreateExtraView(PagerType type, ViewGroup parent) {
        if (readerManager != null && readerManager.getSetting() != null) {
            Setting setting = readerManager.getSetting();
            if (type == PagerType.TYPE_OTHER) {
                Object extra = null;
                // List modes wrap the list layout in a DiscussViewHolder, inflated against the
                // parent without attaching, and remove the empty tip's compound drawables.
                if (setting.getReaderMode() != ReaderMode.MODE_VIEWPAGER) {
                    extra = new DiscussViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_comicread_discuss_list, parent, false));
                    DiscussViewHolder holder = (DiscussViewHolder) extra;
                    holder.emptyTip.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                } else {
                    // In viewpager mode, the page layout is inflated without a parent. Its empty
                    // area gets a minimum height of screen height minus the top bar's declared
                    // height, so an empty page still fills the screen; for example, 1920 - 150
                    // gives 1770.
                    extra = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_comicread_discuss_page, null, false);
                    if (extra != null) {
                        int height = ScreenUtils.getScreenHeight(parent.getContext());
                        int topHeight = ((View) extra).findViewById(R.id.comicread_discuss_top).getLayoutParams().height;
                        ((View) extra).findViewById(R.id.comicread_discuss_emptyLine).setVisibility(View.GONE);
                        ((View) extra).findViewById(R.id.comicread_discuss_emptyLay).setMinimumHeight(height - topHeight);
                    }
                }
                return extra;
            }
        }
        return null;
    }

    /**
     * The bind event is forwarded first. The view is then filled according to the current reader
     * mode, so the mode must not have changed since onCreateExtraView, or the instanceof checks
     * skip the binding.
     */
    @Override
    public void onBindingView(PagerType type, Object extraView, final String bookId, int nowpos, int quality) {
        notifyBindingView(type, extraView, bookId, nowpos, quality);
        if (readerManager != null && readerManager.getSetting() != null) {
            Setting setting = (readerManager != null ? readerManager.getSetting() : null);
            if (setting.getReaderMode() == ReaderMode.MODE_VIEWPAGER) {
                // In viewpager mode, child views are looked up on each bind because no holder
                // caches them.
                if (extraView != null && extraView instanceof View) {
                    boolean hasItems = false;
                    View discussView = (View) extraView;
                    final ImageView likeIcon          = (ImageView)discussView.findViewById(R.id.comicread_discuss_likeIcon);
                    final TextView likeNumber         = (TextView)discussView.findViewById(R.id.comicread_discuss_likeNumber);
                    TextView writeLikeView = (TextView)discussView.findViewById(R.id.comicread_discuss_writeLike);
                    RecyclerView discussList  = (RecyclerView)discussView.findViewById(R.id.comicread_discuss_list);
                    TextView moreView         = (TextView)discussView.findViewById(R.id.comicread_discuss_more);
                    View weChatView           = discussView.findViewById(R.id.comicread_discuss_weChatHao);
                    View listLayout = discussView.findViewById(R.id.comicread_discuss_listLay);
                    View emptyLayout = discussView.findViewById(R.id.comicread_discuss_emptyLay);
                    hasItems = bindDiscussViews(bookId, likeIcon, likeNumber, discussList, moreView);
                    // Exactly one of the list and empty layouts is shown, chosen by whether a
                    // discussion list exists.
                    listLayout.setVisibility(hasItems ? View.VISIBLE : View.GONE);
                    emptyLayout.setVisibility(hasItems ? View.GONE : View.VISIBLE);
                    // Click listeners are reassigned on every bind, replacing earlier ones, so a
                    // reused view always acts on the current bookId.
                    writeLikeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showWriteComment(bookId);
                        }
                    });
                    weChatView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openWechatPage(view);
                        }
                    });
                }
            } else {
                if (extraView != null && extraView instanceof DiscussViewHolder) {
                    final DiscussViewHolder holder = (DiscussViewHolder)extraView;
                    boolean hasItems = bindDiscussViews(bookId, holder.likeIcon, holder.likeNumber, holder.discussList, holder.moreView);
                    holder.listLayout.setVisibility(hasItems ? View.VISIBLE : View.GONE);
                    holder.emptyLayout.setVisibility(hasItems ? View.GONE : View.VISIBLE);
                    // The bottom line is made visible only in list modes; viewpager pages leave it
                    // as inflated.
                    holder.bottomLine.setVisibility(View.VISIBLE);
                    holder.writeLikeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showWriteComment(bookId);
                        }
                    });
                    holder.weChatView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openWechatPage(view);
                        }
                    });
                }
            }
        }
    }

    /**
     * Looks up the discussion list's child views once per inflated view, so repeated binds in list
     * modes reuse the references.
     */
    public static class DiscussViewHolder extends ReaderViewHolder {
        public ImageView likeIcon;
        public TextView  likeNumber;
        public TextView  writeLikeView;
        public RecyclerView discussList;
        public TextView  moreView;
        public View      weChatView;
        public View      listLayout;
        public View      emptyLayout;
        public View      bottomLine;
        public TextView  emptyTip;

        public DiscussViewHolder(View itemView) {
            super(itemView);
            likeIcon       = (ImageView)itemView.findViewById(R.id.comicread_discuss_likeIcon);
            likeNumber     = (TextView)itemView.findViewById(R.id.comicread_discuss_likeNumber);
            writeLikeView  = (TextView)itemView.findViewById(R.id.comicread_discuss_writeLike);
            discussList    = (RecyclerView)itemView.findViewById(R.id.comicread_discuss_list);
            moreView       = (TextView)itemView.findViewById(R.id.comicread_discuss_more);
            weChatView     = itemView.findViewById(R.id.comicread_discuss_weChatHao);
            listLayout     = itemView.findViewById(R.id.comicread_discuss_listLay);
            emptyLayout    = itemView.findViewById(R.id.comicread_discuss_emptyLay);
            bottomLine     = itemView.findViewById(R.id.comicread_discuss_bottomLine);
            emptyTip       = (TextView)itemView.findViewById(R.id.comicread_discuss_emptyTip);
        }
    }

    /**
     * Returns null when the listener is gone; bindDiscussViews then binds nothing and reports no
     * items.
     */
    @Override
    public ChapterDiscussBean getChapterDiscuss(String bookId) {
        return listenerRef != null && listenerRef.get() != null ? listenerRef.get().getChapterDiscuss(bookId) : null;
    }

    @Override
    public void showWriteComment(String bookId) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().showWriteComment(bookId);
        }
    }

    @Override
    public void updateDiscuss(String bookId, String name) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().updateDiscuss(bookId, name);
        }
    }

    @Override
    public void showBlogDetail(String bookId, BlogListBean bean) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().showBlogDetail(bookId, bean);
        }
    }

    @Override
    public boolean setLiked(String bookId, boolean isLiked) {
        return listenerRef != null && listenerRef.get() != null && listenerRef.get().setLiked(bookId, isLiked);
    }

    @Override
    public boolean isBlogLiked(String bookId, BlogListBean bean) {
        // Without a listener, this falls back to the bean's own liked flag, and to false for a
        // null bean.
        return listenerRef != null && listenerRef.get() != null ? listenerRef.get().isBlogLiked(bookId, bean) : bean != null && bean.isLiked();
    }

    @Override
    public boolean toggleBlogLike(String bookId, BlogListBean bean) {
        return listenerRef != null && listenerRef.get() != null && listenerRef.get().toggleBlogLike(bookId, bean);
    }

    @Override
    public void openMoreDiscuss(String bookId) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().openMoreDiscuss(bookId);
        }
    }

    /**
     * The NEW_TASK flag lets the start succeed even when the view's context is not an Activity.
     */
    public void openWechatPage(View view) {
        Context context = view.getContext();
        Intent intent = new Intent(context, WechatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Returns true when a discussion exists and its list is non-null, including an empty list. It
     * returns false when there is no discussion, and then leaves every view untouched.
     */
    public boolean bindDiscussViews(final String bookId, ImageView likeIcon, final TextView likeNumber,
                                    RecyclerView discussList, TextView moreView) {
        boolean hasItems = false;
        final ChapterDiscussBean discuss = getChapterDiscuss(bookId);
        if (discuss != null) {
            if (likeIcon != null && likeNumber != null) {
                ReaderHelper.updateLikeView(likeIcon, likeNumber, discuss.isLiked(), discuss.likedCount());
                // On a click, the current liked state goes to setLiked, and the state it returns
                // updates the bean's count. The bean captured at bind time is then redrawn, so
                // repeated clicks act on that same bean object.
                likeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean isLiked = setLiked(bookId, discuss.isLiked());
                        int count = discuss.updateLikeStateCount(isLiked);
                        ReaderHelper.updateLikeView((ImageView)view, likeNumber, discuss.isLiked(), count);
                    }
                });
            }
            if (moreView != null) {
                // The "more" text always shows totalCommitSize, but the link is visible only when
                // hasMoreDiscuss is true.
                moreView.setText(String.format(moreView.getResources().getString(R.string.more_page_all_discuss), String.valueOf(discuss.totalCommitSize)));
                moreView.setVisibility(discuss.hasMoreDiscuss() ? View.VISIBLE : View.GONE);
                moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openMoreDiscuss(bookId);
                    }
                });
            }
            hasItems = discuss.discussList != null;
            if (discussList != null && hasItems) {
                // A new adapter and layout manager are built on every bind. Nested scrolling is
                // disabled and auto-measure enabled so the list sizes to its content inside the
                // page. The item click handler is BlogListAdapter's own nested class, not the one
                // declared in this file.
                BlogListAdapter adapter = new BlogListAdapter(R.layout.layout_chapter_commit, discuss.bigBookName, bookId, listenerRef);
                LinearLayoutManager manager = new LinearLayoutManager(discussList.getContext());
                manager.setAutoMeasureEnabled(true);
                discussList.setAdapter(adapter);
                discussList.setLayoutManager(manager);
                discussList.setNestedScrollingEnabled(false);
                adapter.setOnItemClickListener(new BlogListAdapter.BlogItemClickListener(bookId, adapter, listenerRef));
                adapter.setItems(discuss.discussList);
            }
        }
        return hasItems;
    }

    /**
     * Static, so discussion data can be pushed into a page without an instance of this class. It
     * does nothing unless the view, discussion, its list and the listener are all present, and it
     * does not touch the like views.
     */
    public static void bindDiscussPage(View view, final String bookId, final ChapterDiscussBean discuss,
                                       ComicsReaderListener listener) {
        if (view != null && discuss != null && discuss.discussList != null && listener != null) {
            // Any exception, such as a missing child id, is caught and printed, which can leave
            // the page partly bound rather than crashing.
            try {
                // A fresh soft reference is made here because the static method has no field to
                // reuse.
                final SoftReference<ComicsReaderListener> listenerRef = new SoftReference<ComicsReaderListener>(listener);
                view.findViewById(R.id.comicread_discuss_listLay).setVisibility(View.VISIBLE);
                view.findViewById(R.id.comicread_discuss_emptyLay).setVisibility(View.GONE);
                TextView moreView = (TextView)view.findViewById(R.id.comicread_discuss_more);
                moreView.setText(String.format(moreView.getResources().getString(R.string.more_page_all_discuss), String.valueOf(discuss.totalCommitSize)));
                moreView.setVisibility(discuss.hasMoreDiscuss() ? View.VISIBLE : View.GONE);
                moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listenerRef != null && listenerRef.get() != null) {
                            listenerRef.get().openMoreDiscuss(bookId);
                        }
                    }
                });
                RecyclerView discussList = (RecyclerView)view.findViewById(R.id.comicread_discuss_list);
                RecyclerView.Adapter adp = discussList.getAdapter();
                // An existing BlogListAdapter is reused by replacing its items; otherwise a new
                // adapter is set up exactly as in bindDiscussViews.
                if (adp != null && adp instanceof BlogListAdapter) {
                    ((BlogListAdapter) adp).setItems(discuss.discussList);
                } else {
                    BlogListAdapter adapter = new BlogListAdapter(R.layout.layout_chapter_commit, discuss.bigBookName, bookId, listenerRef);
                    LinearLayoutManager manager = new LinearLayoutManager(discussList.getContext());
                    manager.setAutoMeasureEnabled(true);
                    discussList.setAdapter(adapter);
                    discussList.setLayoutManager(manager);
                    discussList.setNestedScrollingEnabled(false);
                    adapter.setOnItemClickListener(new BlogListAdapter.BlogItemClickListener(bookId, adapter, listenerRef));
                    adapter.setItems(discuss.discussList);
                }
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
        }
    }

    /**
     * Holds both the adapter and the listener softly; a click does nothing if either has been
     * cleared.
     */
    public static class BlogItemClickListener implements RecyclerItemListeners.OnItemClickListener {
        private SoftReference<DiscussListAdapter> adapterRef;
        private SoftReference<ComicsReaderListener> listenerRef;
        private String bookId;

        public BlogItemClickListener(String id, DiscussListAdapter adapter, SoftReference<ComicsReaderListener> ref) {
            bookId = id;
            adapterRef = new SoftReference<DiscussListAdapter>(adapter);
            listenerRef = ref;
        }

        @Override
        public void OnItemClick(View view, int position) {
            if (listenerRef != null && listenerRef.get() != null && adapterRef != null && adapterRef.get() != null) {
                DiscussListAdapter adapter = adapterRef.get();
                // The clicked position is first passed through the adapter's getItemAt, and the
                // result goes to getItemData; no detail opens when no bean comes back.
                BlogListBean bean = adapter.getItemData(adapter.getItemAt(position));
                if (bean != null) {
                    listenerRef.get().showBlogDetail(bookId, bean);
                }
            }
        }
    }
}

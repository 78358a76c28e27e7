// Stand-in for com.zenririo.comicsreader.reader.view.ComicsReaderView (comic page reader library):
// shows the pages of the loaded chapters, images through Universal Image Loader, either as a
// vertical scrolling list (MODE_PORTRAIT_LIST / MODE_LAND_LIST) or one page at a time in a pager
// (MODE_VIEWPAGER; LEFT_HABIT lays the pages out right to left). It reports taps, page changes,
// chapter edges and image load states to its IComicsReaderListener, and shows the listener's extra
// pages (TYPE_OTHER).
package com.zenririo.comicsreader.reader.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.zenririo.comicsreader.bean.ChapterBean;
import com.zenririo.comicsreader.bean.PagerBean;
import com.zenririo.comicsreader.listener.IComicsReaderListener;
import com.zenririo.comicsreader.reader.setting.ChapterMode;
import com.zenririo.comicsreader.reader.setting.Habit;
import com.zenririo.comicsreader.reader.setting.LoadingStatus;
import com.zenririo.comicsreader.reader.setting.PagerMode;
import com.zenririo.comicsreader.reader.setting.PagerType;
import com.zenririo.comicsreader.reader.setting.ReaderMode;
import com.zenririo.comicsreader.reader.setting.ScaleType;
import com.zenririo.comicsreader.reader.setting.Setting;
import com.zenririo.comicsreader.reader.setting.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComicsReaderView extends FrameLayout implements Setting.OnChangeListener {

    private static final int VIEW_IMAGE = 0;
    private static final int VIEW_OTHER = 1;

    /** All loaded pages in story order. */
    private final List<PagerBean> pages = new ArrayList<>();
    /** Extra page views / holders and image views by chapterId_pagerIndex. */
    private final Map<String, Object> itemViews = new HashMap<>();

    private Setting setting = new Setting.Builder().build();
    private IComicsReaderListener listener;
    private final GestureDetector gestureDetector;
    private final DisplayImageOptions imageOptions;

    private RecyclerView recyclerView;
    private ListAdapter listAdapter;
    private ViewPager viewPager;
    private PageAdapter pageAdapter;
    private ReaderMode shownMode;
    private Habit shownHabit;

    private int currentStory = -1;
    private boolean edgeReported;
    private boolean userDragging;
    private int dragStartItem;

    public ComicsReaderView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return listener != null && listener.onSingleTapUp(e);
            }
        });
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    // ---------------------------------------------------------------- configuration

    public void setSetting(Setting setting) {
        if (this.setting != null) {
            this.setting.setOnChangeListener(null);
        }
        this.setting = setting != null ? setting : new Setting.Builder().build();
        this.setting.setOnChangeListener(this);
        applyLayout();
    }

    public Setting getSetting() {
        return setting;
    }

    public void setReaderListener(IComicsReaderListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSettingChanged(Setting s) {
        int story = currentStory;
        applyLayout();
        if (story >= 0) {
            showStoryIndex(story, false);
        }
        refresh();
    }

    private boolean reversed() {
        return setting.getReaderMode() == ReaderMode.MODE_VIEWPAGER && setting.getHabit() == Habit.LEFT_HABIT;
    }

    private int toLayout(int story) {
        return reversed() ? pages.size() - 1 - story : story;
    }

    private int toStory(int layout) {
        return reversed() ? pages.size() - 1 - layout : layout;
    }

    /** Builds the list or the pager for the current mode (again when mode or habit changed). */
    private void applyLayout() {
        ReaderMode mode = setting.getReaderMode();
        if (mode == shownMode && setting.getHabit() == shownHabit && (recyclerView != null || viewPager != null)) {
            return;
        }
        shownMode = mode;
        shownHabit = setting.getHabit();
        removeAllViews();
        itemViews.clear();
        recyclerView = null;
        viewPager = null;
        if (mode == ReaderMode.MODE_VIEWPAGER) {
            viewPager = new ViewPager(getContext());
            viewPager.setId(View.generateViewId());
            pageAdapter = new PageAdapter();
            viewPager.setAdapter(pageAdapter);
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    onCurrentChanged(toStory(position));
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                        userDragging = true;
                        dragStartItem = viewPager.getCurrentItem();
                    } else if (state == ViewPager.SCROLL_STATE_IDLE && userDragging) {
                        userDragging = false;
                        int item = viewPager.getCurrentItem();
                        if (item == dragStartItem) {
                            if (item == 0) {
                                reportEdge(true);
                            } else if (item == pageAdapter.getCount() - 1) {
                                reportEdge(false);
                            }
                        }
                    }
                }
            });
            addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            recyclerView = new RecyclerView(getContext());
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            listAdapter = new ListAdapter();
            recyclerView.setAdapter(listAdapter);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView rv, int dx, int dy) {
                    LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
                    int first = lm.findFirstVisibleItemPosition();
                    if (first != RecyclerView.NO_POSITION) {
                        onCurrentChanged(toStory(first));
                    }
                    if (dy != 0 && rv.canScrollVertically(1) && rv.canScrollVertically(-1)) {
                        edgeReported = false;
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView rv, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        userDragging = true;
                    } else if (newState == RecyclerView.SCROLL_STATE_IDLE && userDragging) {
                        userDragging = false;
                        if (!rv.canScrollVertically(1)) {
                            reportEdge(false);
                        } else if (!rv.canScrollVertically(-1)) {
                            reportEdge(true);
                        }
                    }
                }
            });
            addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /** startEdge: the layout's first page; reported as PREV_CHAPTER, the end edge as NEXT_CHAPTER. */
    private void reportEdge(boolean startEdge) {
        if (listener == null || pages.isEmpty() || edgeReported) {
            return;
        }
        edgeReported = true;
        PagerBean edge = pages.get(toStory(startEdge ? 0 : pages.size() - 1));
        listener.onChapterChanged(startEdge ? ChapterMode.PREV_CHAPTER : ChapterMode.NEXT_CHAPTER,
                edge.chapterId, edge.chapterIndex);
    }

    private void onCurrentChanged(int story) {
        if (story < 0 || story >= pages.size() || story == currentStory) {
            return;
        }
        boolean forward = toLayout(story) > (currentStory < 0 ? -1 : toLayout(currentStory));
        currentStory = story;
        PagerBean p = pages.get(story);
        if (listener != null) {
            listener.onPagerChanged(forward ? PagerMode.NEXT_PAGER : PagerMode.PREV_PAGER, p.chapterId, p.chapterName,
                    p.chapterIndex, p.pagerid, p.pagerIndex, p.totalPager);
        }
    }

    // ---------------------------------------------------------------- chapters

    private static List<PagerBean> pagesOf(ChapterBean chapter) {
        List<PagerBean> list = new ArrayList<>();
        if (chapter == null || chapter.pagerList == null) {
            return list;
        }
        int total = chapter.pagerList.size();
        for (int n = 0; n < total; n++) {
            PagerBean p = chapter.pagerList.get(n);
            if (p == null) {
                continue;
            }
            p.chapterId = chapter.chapterId;
            p.chapterName = chapter.chapterName;
            p.chapterIndex = chapter.chapterIndex;
            p.pagerIndex = n;
            p.totalPager = total;
            list.add(p);
        }
        return list;
    }

    /** Shows only this chapter, at pagerIndex. */
    public void setChapter(ChapterBean chapter, int pagerIndex) {
        applyLayout();
        pages.clear();
        itemViews.clear();
        pages.addAll(pagesOf(chapter));
        currentStory = -1;
        edgeReported = false;
        refresh();
        showStoryIndex(Math.max(0, Math.min(pagerIndex, pages.size() - 1)), true);
    }

    /**
     * Adds a chapter after (NEXT_CHAPTER) or before (PREV_CHAPTER) the loaded pages in layout order;
     * with moveTo the reader goes to its first page (in reading order).
     */
    public void changeChapter(ChapterBean chapter, ChapterMode mode, boolean moveTo) {
        applyLayout();
        List<PagerBean> added = pagesOf(chapter);
        if (added.isEmpty()) {
            return;
        }
        boolean appendInStory = (mode == ChapterMode.NEXT_CHAPTER) != reversed();
        int keep = currentStory;
        if (appendInStory) {
            pages.addAll(added);
        } else {
            pages.addAll(0, added);
            if (keep >= 0) {
                keep += added.size();
            }
        }
        edgeReported = false;
        currentStory = -1;
        refresh();
        if (moveTo) {
            int target = appendInStory ? pages.size() - added.size() : 0;
            showStoryIndex(target, true);
        } else if (keep >= 0) {
            showStoryIndex(keep, false);
            currentStory = keep;
        }
    }

    public void setCurrentPager(int pagerIndex) {
        PagerBean current = getCurrentPagerBean();
        if (current == null) {
            return;
        }
        for (int n = 0; n < pages.size(); n++) {
            PagerBean p = pages.get(n);
            if (eq(p.chapterId, current.chapterId) && p.pagerIndex == pagerIndex) {
                showStoryIndex(n, true);
                return;
            }
        }
    }

    public void onNextPager() {
        movePage(1);
    }

    public void onPreviousPager() {
        movePage(-1);
    }

    private void movePage(int delta) {
        if (pages.isEmpty()) {
            return;
        }
        if (viewPager != null) {
            int target = viewPager.getCurrentItem() + delta;
            if (target >= 0 && target < pages.size()) {
                viewPager.setCurrentItem(target, true);
            } else {
                reportEdge(target < 0);
            }
        } else if (recyclerView != null) {
            int step = (int) (recyclerView.getHeight() * 0.8f) * delta;
            if ((delta > 0 && !recyclerView.canScrollVertically(1)) || (delta < 0 && !recyclerView.canScrollVertically(-1))) {
                reportEdge(delta < 0);
            } else {
                recyclerView.smoothScrollBy(0, step);
            }
        }
    }

    private void showStoryIndex(int story, boolean notify) {
        if (story < 0 || story >= pages.size()) {
            return;
        }
        int layout = toLayout(story);
        if (viewPager != null) {
            viewPager.setCurrentItem(layout, false);
        } else if (recyclerView != null) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(layout, 0);
        }
        if (notify) {
            currentStory = -1;
            onCurrentChanged(story);
        } else {
            currentStory = story;
        }
    }

    public PagerBean getCurrentPagerBean() {
        if (currentStory >= 0 && currentStory < pages.size()) {
            return pages.get(currentStory);
        }
        return pages.isEmpty() ? null : pages.get(0);
    }

    /** Loads a page again from another url. */
    public void reloadImage(String chapterId, String pagerId, int pagerIndex, String url) {
        for (int n = 0; n < pages.size(); n++) {
            PagerBean p = pages.get(n);
            if (eq(p.chapterId, chapterId) && p.pagerIndex == pagerIndex) {
                p.imgurl = url;
                Object view = itemViews.get(key(p));
                if (view instanceof ImageView) {
                    loadImage((ImageView) view, p);
                } else {
                    refresh();
                }
                return;
            }
        }
    }

    /** The view (image view, extra View or ReaderViewHolder) shown for a page, if it is bound. */
    public Object getItemView(String chapterId, int pagerIndex) {
        return itemViews.get(chapterId + "_" + pagerIndex);
    }

    public void clear() {
        pages.clear();
        itemViews.clear();
        currentStory = -1;
        refresh();
    }

    private void refresh() {
        if (listAdapter != null && recyclerView != null) {
            listAdapter.notifyDataSetChanged();
        }
        if (pageAdapter != null && viewPager != null) {
            pageAdapter.notifyDataSetChanged();
        }
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private static String key(PagerBean p) {
        return p.chapterId + "_" + p.pagerIndex;
    }

    // ---------------------------------------------------------------- page views

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    private ImageView newImageView(boolean listMode) {
        ImageView image = new ImageView(getContext());
        if (listMode) {
            image.setAdjustViewBounds(true);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            image.setScaleType(setting.getScaleType() == ScaleType.FIT_XY ? ImageView.ScaleType.FIT_XY
                    : ImageView.ScaleType.FIT_CENTER);
        }
        return image;
    }

    private void sizeListImage(ImageView image, PagerBean p) {
        // The page takes the list's width; its height follows the page's own proportions (from
        // the page's size, or, when that is unknown, as an offline page's, from the picture).
        int width = recyclerView.getWidth() > 0 ? recyclerView.getWidth()
                : getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int height = p.width > 0 && p.height > 0 ? (int) ((long) width * p.height / p.width)
                : ViewGroup.LayoutParams.WRAP_CONTENT;
        ViewGroup.LayoutParams lp = image.getLayoutParams();
        if (lp == null) {
            lp = new RecyclerView.LayoutParams(width, height);
        }
        lp.width = width;
        lp.height = height;
        image.setLayoutParams(lp);
    }

    private void loadImage(final ImageView image, final PagerBean p) {
        itemViews.put(key(p), image);
        String url = p.imgurl;
        if (url != null && url.startsWith("/")) {
            url = "file://" + url;
        }
        if (!ImageLoader.getInstance().isInited()) {
            return;
        }
        ImageLoader.getInstance().displayImage(url, image, imageOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                report(p, new Status(LoadingStatus.STATUS_LOADING, null));
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                report(p, new Status(LoadingStatus.STATUS_LOADING_FAIL, failReason == null ? null : failReason.getCause()));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                report(p, new Status(LoadingStatus.STATUS_LOADING_SUCCESS, null));
            }
        });
    }

    private void report(PagerBean p, Status status) {
        if (listener != null) {
            listener.onPagerLoadingStatus(status, p.chapterId, p.pagerid, p.pagerIndex);
        }
    }

    private Object createExtra(ViewGroup parent) {
        return listener == null ? null : listener.onCreateExtraView(PagerType.TYPE_OTHER, parent);
    }

    private void bindExtra(Object extra, PagerBean p) {
        itemViews.put(key(p), extra);
        if (listener != null) {
            listener.onBindingView(PagerType.TYPE_OTHER, extra, p.chapterId, p.chapterIndex, p.pagerIndex);
        }
    }

    private static View viewOf(Object extra, Context context) {
        if (extra instanceof RecyclerView.ViewHolder) {
            return ((RecyclerView.ViewHolder) extra).itemView;
        }
        if (extra instanceof View) {
            return (View) extra;
        }
        return new View(context);
    }

    private class ListHolder extends RecyclerView.ViewHolder {
        final Object extra;

        ListHolder(View itemView, Object extra) {
            super(itemView);
            this.extra = extra;
        }
    }

    private class ListAdapter extends RecyclerView.Adapter<ListHolder> {

        @Override
        public int getItemCount() {
            return pages.size();
        }

        @Override
        public int getItemViewType(int position) {
            return pages.get(toStory(position)).pagerType == PagerType.TYPE_OTHER ? VIEW_OTHER : VIEW_IMAGE;
        }

        @Override
        public ListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_OTHER) {
                Object extra = createExtra(parent);
                View view = viewOf(extra, parent.getContext());
                if (view.getLayoutParams() == null) {
                    view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                return new ListHolder(view, extra);
            }
            ImageView image = newImageView(true);
            image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ListHolder(image, null);
        }

        @Override
        public void onBindViewHolder(ListHolder holder, int position) {
            PagerBean p = pages.get(toStory(position));
            if (holder.itemView instanceof ImageView && holder.extra == null) {
                sizeListImage((ImageView) holder.itemView, p);
                loadImage((ImageView) holder.itemView, p);
            } else {
                bindExtra(holder.extra != null ? holder.extra : holder.itemView, p);
            }
        }
    }

    private class PageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PagerBean p = pages.get(toStory(position));
            View view;
            if (p.pagerType == PagerType.TYPE_OTHER) {
                Object extra = createExtra(container);
                view = viewOf(extra, container.getContext());
                bindExtra(extra != null ? extra : view, p);
            } else {
                ImageView image = newImageView(false);
                loadImage(image, p);
                view = image;
            }
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
